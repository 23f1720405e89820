package gudusoft.gsqlparser.nodes;

/**
 * Stand-in for the SQL parser library's object name: a table, column or alias name.
 */
public class TObjectName extends TParseTreeNode {

	public TObjectName(String name) {
		super(name);
	}

	/**
	 * @return the column name without its table prefix
	 */
	public String getColumnNameOnly() {
		return text.substring(text.lastIndexOf('.') + 1);
	}
}
