package com.jalnovia.dacp.me.base.analyzer.dic;

/**
 * The result of looking a word up in a dictionary of the IK Analyzer library.
 */
public class Hit {

	private final org.wltea.analyzer.dic.Hit hit;

	/**
	 * Only Dictionary creates these, each wrapping a lookup result of the library.
	 */
	Hit(org.wltea.analyzer.dic.Hit hit) {
		this.hit = hit;
	}

	/**
	 * @return whether the whole word stands in the dictionary
	 */
	public boolean isMatch() {
		return hit.isMatch();
	}
}
