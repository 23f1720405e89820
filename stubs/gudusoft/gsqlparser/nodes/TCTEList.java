package gudusoft.gsqlparser.nodes;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser library's list of WITH entries.
 */
public class TCTEList extends ArrayList<TCTE> {

	public TCTE getCTE(int i) {
		return get(i);
	}
}
