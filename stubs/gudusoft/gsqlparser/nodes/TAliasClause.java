package gudusoft.gsqlparser.nodes;

/**
 * Stand-in for the SQL parser library's alias clause; its text is the alias name.
 */
public class TAliasClause extends TParseTreeNode {

	public TAliasClause(String alias) {
		super(alias);
	}
}
