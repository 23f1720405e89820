package com.jalnovia.dacp.dps.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * File helpers of the dps tools.
 */
public class FileUtil {

	/**
	 * Writes the text read from in (charset fromEncoding) to dir/fileName in charset toEncoding.
	 */
	public void convertFileEncoding(InputStream in, String fromEncoding, String dir, String fileName, String toEncoding) throws IOException {
		// Both streams close at the end, including the caller's in, and an existing target file is
		// overwritten. The charset changes because characters, not bytes, are copied.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, fromEncoding));
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, fileName)), toEncoding))) {
			char[] buf = new char[8192];
			int n;
			while ((n = reader.read(buf)) != -1) {
				writer.write(buf, 0, n);
			}
		}
	}
}
