package gudusoft.gsqlparser;

import gudusoft.gsqlparser.nodes.TParseTreeNode;

/**
 * Stand-in for the SQL parser library's statement: its kind, dialect and text.
 */
public class TCustomSqlStatement extends TParseTreeNode {
	public ESqlStatementType sqlstatementtype;
	public EDbVendor dbvendor;

	public TCustomSqlStatement(String text, ESqlStatementType sqlstatementtype, EDbVendor dbvendor) {
		super(text);
		this.sqlstatementtype = sqlstatementtype;
		this.dbvendor = dbvendor;
	}
}
