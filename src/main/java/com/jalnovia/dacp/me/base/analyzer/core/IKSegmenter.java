package com.jalnovia.dacp.me.base.analyzer.core;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * The IK Analyzer library's segmenter: splits a text into words of its dictionaries, the longest
 * words only when useSmart is set.
 */
public final class IKSegmenter {

	private org.wltea.analyzer.core.IKSegmenter segmenter;

	/**
	 * A segmenter with no text yet; initIKSegmenter makes it ready.
	 */
	public IKSegmenter() {
	}

	public IKSegmenter(Reader input, boolean useSmart) {
		segmenter = new org.wltea.analyzer.core.IKSegmenter(input, useSmart);
	}

	/**
	 * Makes the segmenter ready, on an empty text, loading the dictionaries if they are not loaded.
	 */
	public void initIKSegmenter(boolean useSmart) {
		// The empty text needs no reading; creating the segmenter is what loads the dictionaries.
		segmenter = new org.wltea.analyzer.core.IKSegmenter(new StringReader(""), useSmart);
	}

	/**
	 * @return the next word, or null at the end of the text
	 */
	public Lexeme next() throws IOException {
		// Needs the text constructor or initIKSegmenter to have run first, otherwise segmenter is
		// null.
		org.wltea.analyzer.core.Lexeme lexeme = segmenter.next();
		return lexeme == null ? null : new Lexeme(lexeme);
	}
}
