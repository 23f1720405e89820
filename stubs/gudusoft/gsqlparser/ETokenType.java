package gudusoft.gsqlparser;

/**
 * Stand-in for the SQL parser library's token kinds; callers compare the names.
 */
public enum ETokenType {
	/**
	 * The library has more token kinds, such as whitespace and comments.
	 */
	ttidentifier, ttkeyword, ttasterisk, ttleftparenthesis, ttrightparenthesis, ttperiod, ttequals, ttcomma, ttnumber, ttsqstring, ttother
}
