package com.jalnovia.dacp.me.meta.rela;

import java.util.Comparator;

/**
 * Orders rows of strings by the number held in one column (e.g. a laid-out x position).
 */
public class ContentComparator implements Comparator<String[]> {
	private final int index;

	public ContentComparator(int index) {
		this.index = index;
	}

	/**
	 * Each call parses both cells. A cell that is null or not a number throws, and Double.compare
	 * puts NaN after every other value.
	 */
	public int compare(String[] o1, String[] o2) {
		return Double.compare(Double.parseDouble(o1[index]), Double.parseDouble(o2[index]));
	}
}
