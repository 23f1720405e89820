package gudusoft.gsqlparser.nodes;

/**
 * Stand-in for the SQL parser library's tree visitor: called before and after each node's
 * children are visited.
 */
public class TParseTreeVisitor {

	/**
	 * Only these generic hooks exist here, unlike the library's visitor, which also has a preVisit
	 * and postVisit for each node type.
	 */
	public void preVisit(TParseTreeNode node) {
	}

	public void postVisit(TParseTreeNode node) {
	}
}
