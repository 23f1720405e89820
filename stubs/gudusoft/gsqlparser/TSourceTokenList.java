package gudusoft.gsqlparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the SQL parser library's token list: the tokens of a piece of SQL text, white
 * space left out. Reserved words are keywords; other words, function names among them, are
 * identifiers.
 */
public class TSourceTokenList extends ArrayList<TSourceToken> {

	/**
	 * One fixed keyword set serves every dialect, while the parser library's lexers differ by
	 * vendor.
	 */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("select", "from", "where",
			"and", "or", "not", "null", "is", "in", "like", "between", "case", "when", "then", "else", "end", "as",
			"distinct", "all", "on", "join", "left", "right", "inner", "outer", "full", "cross", "union", "intersect",
			"except", "minus", "exists", "group", "by", "order", "having", "asc", "desc", "over", "partition", "with",
			"insert", "into", "values", "update", "set", "delete", "create", "view", "table", "interval", "true",
			"false", "limit", "using"));

	public static TSourceTokenList tokenize(String text) {
		TSourceTokenList list = new TSourceTokenList();
		int i = 0, n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			int j = i + 1;
			ETokenType type = ETokenType.ttother;
			// Whitespace is dropped rather than kept as tokens, unlike the parser library, whose
			// token lists keep whitespace and line breaks as tokens; SQL comments get no kind of
			// their own here either.
			if (Character.isWhitespace(c)) {
				i = j;
				continue;
			} else if (c == '\'' || c == '"' || c == '`' || c == '[') {
				char close = c == '[' ? ']' : c;
				while (j < n && (text.charAt(j) != close || c == '\'' && text.startsWith("''", j))) {
					j += text.charAt(j) == close ? 2 : 1;
				}
				j = Math.min(j + 1, n);
				type = c == '\'' ? ETokenType.ttsqstring : ETokenType.ttidentifier;
			} else if (Character.isLetter(c) || c == '_' || c == '$' || c == '#') {
				while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || "_$#".indexOf(text.charAt(j)) >= 0)) {
					j++;
				}
				boolean afterPeriod = !list.isEmpty() && list.get(list.size() - 1).tokentype == ETokenType.ttperiod;
				type = !afterPeriod && KEYWORDS.contains(text.substring(i, j).toLowerCase()) ? ETokenType.ttkeyword : ETokenType.ttidentifier;
			} else if (Character.isDigit(c)) {
				while (j < n && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.')) {
					j++;
				}
				type = ETokenType.ttnumber;
			} else if ("<>!|:".indexOf(c) >= 0 && j < n && "=>|:".indexOf(text.charAt(j)) >= 0) {
				j++;
			} else if (c == '*') {
				type = ETokenType.ttasterisk;
			} else if (c == '(') {
				type = ETokenType.ttleftparenthesis;
			} else if (c == ')') {
				type = ETokenType.ttrightparenthesis;
			} else if (c == '.') {
				type = ETokenType.ttperiod;
			} else if (c == '=') {
				type = ETokenType.ttequals;
			} else if (c == ',') {
				type = ETokenType.ttcomma;
			}
			TSourceToken token = new TSourceToken(text.substring(i, j), type);
			token.posinlist = list.size();
			token.container = list;
			list.add(token);
			i = j;
		}
		return list;
	}
}
