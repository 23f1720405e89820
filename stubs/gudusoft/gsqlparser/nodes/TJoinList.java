package gudusoft.gsqlparser.nodes;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser library's list of joins.
 */
public class TJoinList extends ArrayList<TJoin> {

	public TJoin getJoin(int i) {
		return get(i);
	}
}
