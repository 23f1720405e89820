package gudusoft.gsqlparser.nodes;

/**
 * Stand-in for the SQL parser library's WHERE clause.
 */
public class TWhereClause extends TParseTreeNode {
	private final TExpression condition;

	public TWhereClause(String condition) {
		super("where " + condition);
		this.condition = addChild(new TExpression(condition));
	}

	public TExpression getCondition() {
		return condition;
	}
}
