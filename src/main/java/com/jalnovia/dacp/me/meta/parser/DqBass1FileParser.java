package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Imports an interface data file of the format ExportFile writes (dealtype impfile): GBK text,
 * fields separated by "&&" and padded with spaces, each row ended by "0x0D0A". The rows go into
 * the table named by the file type, one field a column.
 */
public class DqBass1FileParser {

	/**
	 * @return the number of rows imported, -1 when the file cannot be read or imported
	 */
	public int parserBoiFile(String pathName, String fileType) {
		try {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (String line : FileUtils.readLines(new File(pathName), "GBK")) {
				// The six literal characters 0x0D0A that end each row are cut off.
				line = line.endsWith("0x0D0A") ? line.substring(0, line.length() - 6) : line;
				if (line.trim().length() > 0) {
					// Limit -1 keeps trailing empty fields: "a&&&&" gives three, so every row
					// keeps its column count.
					String[] fields = line.split("&&", -1);
					for (int i = 0; i < fields.length; i++) {
						fields[i] = fields[i].replaceAll("\\s+$", "");
					}
					rows.add(fields);
				}
			}
			if (rows.isEmpty()) {
				return 0;
			}
			// Three fields give "?,?,?". The first row sets the count for every row.
			StringBuilder marks = new StringBuilder("?");
			for (int i = 1; i < rows.get(0).length; i++) {
				marks.append(",?");
			}
			new JdbcTemplate().batchUpdate("insert into " + fileType + " values(" + marks + ")", rows);
			return rows.size();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
