package gudusoft.gsqlparser.nodes;

import gudusoft.gsqlparser.stmt.TSelectSqlStatement;

/**
 * Stand-in for the SQL parser library's FROM-clause table: a named table (a WITH name too) or a
 * subquery, with its alias and the columns the query block takes from it.
 */
public class TTable extends TParseTreeNode {
	public TSelectSqlStatement subquery;
	private final String fullName;
	private final TAliasClause alias;
	private final TObjectNameList objectNameReferences = new TObjectNameList();

	public TTable(String text, String fullName, String alias, TSelectSqlStatement subquery) {
		super(text);
		this.fullName = fullName;
		this.alias = alias == null ? null : addChild(new TAliasClause(alias));
		this.subquery = addChild(subquery);
	}

	public boolean isBaseTable() {
		return subquery == null && fullName != null;
	}

	public String getFullName() {
		return fullName;
	}

	public TAliasClause getAliasClause() {
		return alias;
	}

	public TObjectNameList getObjectNameReferences() {
		return objectNameReferences;
	}
}
