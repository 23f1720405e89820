package gudusoft.gsqlparser.nodes;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser library's list of object names.
 */
public class TObjectNameList extends ArrayList<TObjectName> {

	public TObjectName getObjectName(int i) {
		return get(i);
	}
}
