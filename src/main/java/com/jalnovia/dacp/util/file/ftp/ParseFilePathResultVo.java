package com.jalnovia.dacp.util.file.ftp;

import java.util.List;

/**
 * A remote file name with its directories, deepest first.
 */
public class ParseFilePathResultVo {

	private List<String> paths;

	private String fullFileName;

	/**
	 * The list is stored and returned as passed in, so a caller's later changes to it show
	 * through.
	 */
	public ParseFilePathResultVo(List<String> paths, String fullFileName) {
		this.paths = paths;
		this.fullFileName = fullFileName;
	}

	public List<String> getPaths() {
		return paths;
	}

	public String getFullFileName() {
		return fullFileName;
	}
}
