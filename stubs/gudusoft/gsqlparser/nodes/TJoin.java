package gudusoft.gsqlparser.nodes;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser library's join: the first table of a FROM item and the tables
 * joined to it.
 */
public class TJoin extends TParseTreeNode {
	private final TJoinItemList joinItems = new TJoinItemList();

	public TJoin(String text) {
		super(text);
	}

	public void addJoinItem(TJoinItem item) {
		joinItems.add(addChild(item));
	}

	public TJoinItemList getJoinItems() {
		return joinItems;
	}

	/**
	 * Stand-in for the library's list of joined tables.
	 */
	public static class TJoinItemList extends ArrayList<TJoinItem> {

		public TJoinItem getJoinItem(int i) {
			return get(i);
		}
	}
}
