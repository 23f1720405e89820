package gudusoft.gsqlparser.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SQL parser library's parse tree node: its SQL text and child nodes, walked by a
 * TParseTreeVisitor.
 */
public class TParseTreeNode {
	protected String text;
	protected final List<TParseTreeNode> children = new ArrayList<TParseTreeNode>();

	public TParseTreeNode(String text) {
		this.text = text;
	}

	protected <N extends TParseTreeNode> N addChild(N child) {
		if (child != null) {
			children.add(child);
		}
		return child;
	}

	public void accept(TParseTreeVisitor visitor) {
		visitor.preVisit(this);
		for (TParseTreeNode child : children) {
			child.accept(visitor);
		}
		visitor.postVisit(this);
	}

	public String toString() {
		return text;
	}
}
