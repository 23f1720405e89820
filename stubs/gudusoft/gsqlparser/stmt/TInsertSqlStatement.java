package gudusoft.gsqlparser.stmt;

import gudusoft.gsqlparser.EDbVendor;
import gudusoft.gsqlparser.ESqlStatementType;
import gudusoft.gsqlparser.TCustomSqlStatement;
import gudusoft.gsqlparser.nodes.TObjectName;
import gudusoft.gsqlparser.nodes.TObjectNameList;
import gudusoft.gsqlparser.nodes.TTable;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Values;

/**
 * Stand-in for the SQL parser library's INSERT statement: the target table, its column list and
 * the query whose rows go in (null for VALUES).
 */
public class TInsertSqlStatement extends TCustomSqlStatement {
	private final TTable targetTable;
	private final TObjectNameList columnList = new TObjectNameList();
	private TSelectSqlStatement subQuery;

	/**
	 * The target, columns and query are read from a JSqlParser Insert when the statement is built.
	 * The library's statement is instead made with just a vendor and filled by its own parser.
	 */
	public TInsertSqlStatement(Insert insert, EDbVendor dbvendor) {
		super(insert.toString(), ESqlStatementType.sstinsert, dbvendor);
		targetTable = addChild(new TTable(insert.getTable().toString(), insert.getTable().getFullyQualifiedName(), null, null));
		if (insert.getColumns() != null) {
			for (Column column : insert.getColumns()) {
				columnList.add(addChild(new TObjectName(column.getColumnName())));
			}
		}
		if (insert.getSelect() != null && !(insert.getSelect() instanceof Values)) {
			subQuery = addChild(new TSelectSqlStatement(insert.getSelect(), dbvendor));
		}
	}

	public TTable getTargetTable() {
		return targetTable;
	}

	public TObjectNameList getColumnList() {
		return columnList;
	}

	public TSelectSqlStatement getSubQuery() {
		return subQuery;
	}
}
