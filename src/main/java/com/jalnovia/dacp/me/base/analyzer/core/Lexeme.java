package com.jalnovia.dacp.me.base.analyzer.core;

/**
 * A word found by the IK Analyzer library's segmenter.
 */
public class Lexeme {

	private final org.wltea.analyzer.core.Lexeme lexeme;

	/**
	 * Only IKSegmenter creates these, each wrapping one word of the library.
	 */
	Lexeme(org.wltea.analyzer.core.Lexeme lexeme) {
		this.lexeme = lexeme;
	}

	public String getLexemeText() {
		return lexeme.getLexemeText();
	}
}
