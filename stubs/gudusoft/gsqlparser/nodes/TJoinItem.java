package gudusoft.gsqlparser.nodes;

/**
 * Stand-in for the SQL parser library's joined table: the join kind (2 inner, 3 full, 4 left,
 * 5 right) and its ON condition.
 */
public class TJoinItem extends TParseTreeNode {
	private final int joinType;
	private final TExpression onCondition;

	public TJoinItem(String text, int joinType, String onCondition) {
		super(text);
		this.joinType = joinType;
		this.onCondition = addChild(new TExpression(onCondition));
	}

	public int getJoinType() {
		return joinType;
	}

	public TExpression getOnCondition() {
		return onCondition;
	}
}
