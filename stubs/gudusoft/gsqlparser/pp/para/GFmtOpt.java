package gudusoft.gsqlparser.pp.para;

/**
 * Stand-in for the SQL parser library's formatting options: the indent of each nesting level.
 */
public class GFmtOpt {
	public int indentLen = 2;
}
