package com.jalnovia.dacp.me.std.standardize;

/**
 * One word split from a table or column name: the name it came from (sentence), the word and how
 * often the name occurs.
 */
public class SegResult {
	private String sentence;
	private String word;
	/**
	 * Stays 0 until setCount is called; the setter accepts any int, negative included.
	 */
	private int count;

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
