package gudusoft.gsqlparser.nodes;

import gudusoft.gsqlparser.stmt.TSelectSqlStatement;

/**
 * Stand-in for the SQL parser library's WITH entry: its name and query.
 */
public class TCTE extends TParseTreeNode {
	private final TObjectName tableName;
	private final TSelectSqlStatement subquery;

	public TCTE(String text, String name, TSelectSqlStatement subquery) {
		super(text);
		this.tableName = new TObjectName(name);
		this.subquery = addChild(subquery);
	}

	public TObjectName getTableName() {
		return tableName;
	}

	public TSelectSqlStatement getSubquery() {
		return subquery;
	}
}
