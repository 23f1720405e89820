package gudusoft.gsqlparser.nodes;

/**
 * Stand-in for the SQL parser library's select-list column: its expression and alias.
 */
public class TResultColumn extends TParseTreeNode {
	private final TExpression expr;
	private final TAliasClause alias;

	public TResultColumn(String text, String expr, String alias) {
		super(text);
		this.expr = addChild(new TExpression(expr));
		this.alias = alias == null ? null : addChild(new TAliasClause(alias));
	}

	public TExpression getExpr() {
		return expr;
	}

	public TAliasClause getAliasClause() {
		return alias;
	}
}
