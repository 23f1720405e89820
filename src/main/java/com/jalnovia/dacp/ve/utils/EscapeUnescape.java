package com.jalnovia.dacp.ve.utils;

/**
 * The encoding of the browser's script function escape(), so that a value written here reads back
 * there with unescape().
 */
public class EscapeUnescape {

	/** Characters escape() leaves as they are, beside letters and digits. */
	private static final String KEPT = "@*_+-./";

	/**
	 * @return the text with every other character as %XX (below 256) or %uXXXX; null for null
	 */
	public static String escape(String text) {
		// Null in, null out.
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() * 3);
		for (char c : text.toCharArray()) {
			// Only ASCII letters and digits pass; the c < 128 test keeps others that Character
			// accepts, such as é, encoded.
			if (c < 128 && (Character.isLetterOrDigit(c) || KEPT.indexOf(c) >= 0)) {
				sb.append(c);
			} else if (c < 256) {
				// For example a space becomes %20 and é becomes %E9.
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}
}
