package gudusoft.gsqlparser;

/**
 * Stand-in for the SQL parser library's token: its text, kind and place in its token list.
 */
public class TSourceToken {
	public ETokenType tokentype;
	public int posinlist;
	public TSourceTokenList container;
	private final String text;

	TSourceToken(String text, ETokenType tokentype) {
		this.text = text;
		this.tokentype = tokentype;
	}

	public String toString() {
		return text;
	}
}
