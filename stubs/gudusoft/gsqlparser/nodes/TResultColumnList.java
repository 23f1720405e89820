package gudusoft.gsqlparser.nodes;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser library's select list.
 */
public class TResultColumnList extends ArrayList<TResultColumn> {

	public TResultColumn getResultColumn(int i) {
		return get(i);
	}
}
