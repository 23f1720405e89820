package gudusoft.gsqlparser.stmt;

import gudusoft.gsqlparser.EDbVendor;
import gudusoft.gsqlparser.ESqlStatementType;
import gudusoft.gsqlparser.TCustomSqlStatement;
import gudusoft.gsqlparser.nodes.TObjectName;

import net.sf.jsqlparser.statement.create.view.CreateView;

/**
 * Stand-in for the SQL parser library's CREATE VIEW statement: the view's name and query.
 */
public class TCreateViewSqlStatement extends TCustomSqlStatement {
	private final TObjectName viewName;
	private final TSelectSqlStatement subquery;

	/**
	 * The fields are filled here from a JSqlParser CreateView. The library's statement is instead
	 * made with just a vendor and filled when its own parser runs.
	 */
	public TCreateViewSqlStatement(CreateView view, EDbVendor dbvendor) {
		super(view.toString(), ESqlStatementType.sstcreateview, dbvendor);
		viewName = addChild(new TObjectName(view.getView().getFullyQualifiedName()));
		subquery = addChild(new TSelectSqlStatement(view.getSelect(), dbvendor));
	}

	public TObjectName getViewName() {
		return viewName;
	}

	public TSelectSqlStatement getSubquery() {
		return subquery;
	}
}
