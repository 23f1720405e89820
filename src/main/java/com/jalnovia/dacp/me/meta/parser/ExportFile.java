package com.jalnovia.dacp.me.meta.parser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Exports the rows of a query as a fixed-width text file (dealtype expfile): TextFileData makes
 * the text from the keys sql, datasource, fieldnames, fieldlength and fieldtypes, and it is
 * written in GBK, whose two bytes a Chinese character takes in the widths, to the file "pathname".
 */
public class ExportFile {

	public String export(Map paras) {
		// The text is built before the file is opened, so a failing query writes nothing.
		String data = new TextFileData().exportFileData(paras);
		try {
			// An existing file is overwritten.
			FileUtils.writeStringToFile(new File((String) paras.get("pathname")), data, "GBK");
		} catch (IOException e) {
			throw new RuntimeException("Cannot write export file: " + paras.get("pathname"), e);
		}
		return data;
	}
}
