package gudusoft.gsqlparser.pp.para;

/**
 * Stand-in for the SQL parser library's factory of formatting options.
 */
public class GFmtOptFactory {

	public static GFmtOpt newInstance() {
		return new GFmtOpt();
	}
}
