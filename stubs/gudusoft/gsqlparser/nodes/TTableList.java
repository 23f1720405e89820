package gudusoft.gsqlparser.nodes;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser library's list of FROM-clause tables.
 */
public class TTableList extends ArrayList<TTable> {

	public TTable getTable(int i) {
		return get(i);
	}
}
