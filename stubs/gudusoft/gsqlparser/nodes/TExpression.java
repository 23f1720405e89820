package gudusoft.gsqlparser.nodes;

import gudusoft.gsqlparser.TSourceToken;
import gudusoft.gsqlparser.TSourceTokenList;

/**
 * Stand-in for the SQL parser library's expression: its text and its first and last token in the
 * token list of that text.
 */
public class TExpression extends TParseTreeNode {
	private final TSourceTokenList tokens;

	public TExpression(String text) {
		super(text);
		tokens = TSourceTokenList.tokenize(text);
	}

	/**
	 * The tokens come from this expression's text alone, so the first has posinlist 0, unlike the
	 * library, where they sit in the statement's token list.
	 */
	public TSourceToken getStartToken() {
		return tokens.get(0);
	}

	public TSourceToken getEndToken() {
		return tokens.get(tokens.size() - 1);
	}
}
