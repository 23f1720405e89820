package gudusoft.gsqlparser.pp.stmtformattor;

import gudusoft.gsqlparser.ETokenType;
import gudusoft.gsqlparser.TCustomSqlStatement;
import gudusoft.gsqlparser.TGSqlParser;
import gudusoft.gsqlparser.TSourceToken;
import gudusoft.gsqlparser.TSourceTokenList;
import gudusoft.gsqlparser.pp.para.GFmtOpt;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the SQL parser library's SQL formatter: each clause of the parsed statements starts
 * a line, indented by its nesting in parentheses, and each select-list column stands on its own
 * line.
 */
public class FormattorFactory {

	private static final List<String> CLAUSES = Arrays.asList("select", "from", "where", "group", "order", "having",
			"union", "intersect", "except", "minus", "join", "left", "right", "inner", "full", "cross", "insert",
			"values", "set", "with", "limit");

	/**
	 * Only indentLen is read from the options, while the library's GFmtOpt carries many more
	 * settings that its formatter follows.
	 */
	public static String pp(TGSqlParser parser, GFmtOpt option) {
		StringBuilder out = new StringBuilder();
		for (TCustomSqlStatement statement : parser.sqlstatements) {
			out.append(out.length() > 0 ? ";\n" : "").append(format(statement.toString(), option));
		}
		return out.toString();
	}

	private static String format(String sql, GFmtOpt option) {
		StringBuilder out = new StringBuilder();
		String[] clause = new String[256];
		int depth = 0;
		TSourceToken prev = null;
		for (TSourceToken token : TSourceTokenList.tokenize(sql)) {
			String word = token.toString().toLowerCase();
			boolean joinWord = prev != null && Arrays.asList("left", "right", "inner", "full", "cross", "outer").contains(prev.toString().toLowerCase());
			if (token.tokentype == ETokenType.ttkeyword && CLAUSES.contains(word) && !joinWord) {
				clause[depth] = word;
				if (out.length() > 0) {
					out.append('\n').append(indent(depth, option));
				}
			} else if (prev != null && prev.tokentype == ETokenType.ttcomma && "select".equals(clause[depth])) {
				out.append('\n').append(indent(depth, option)).append(indent(1, option));
			} else if (prev != null && token.tokentype != ETokenType.ttcomma && token.tokentype != ETokenType.ttrightparenthesis
					&& token.tokentype != ETokenType.ttperiod && prev.tokentype != ETokenType.ttperiod
					&& prev.tokentype != ETokenType.ttleftparenthesis
					&& !(token.tokentype == ETokenType.ttleftparenthesis && prev.tokentype == ETokenType.ttidentifier)) {
				out.append(' ');
			}
			out.append(token);
			if (token.tokentype == ETokenType.ttleftparenthesis && depth < clause.length - 1) {
				clause[++depth] = null;
			} else if (token.tokentype == ETokenType.ttrightparenthesis && depth > 0) {
				depth--;
			}
			prev = token;
		}
		return out.toString();
	}

	private static String indent(int depth, GFmtOpt option) {
		char[] spaces = new char[depth * option.indentLen];
		Arrays.fill(spaces, ' ');
		return new String(spaces);
	}
}
