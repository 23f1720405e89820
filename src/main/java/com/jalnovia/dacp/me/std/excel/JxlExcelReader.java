/*
 * Reads a BIFF (.xls) workbook with the jxl library into plain strings, one list per sheet in
 * sheet order, each holding one String[] per row. parseExcel reads an uploaded MultipartFile and
 * readExcel a File on disk. Both run the same loops and close the workbook and stream in finally.
 */
package com.jalnovia.dacp.me.std.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.springframework.web.multipart.MultipartFile;

public class JxlExcelReader {

	/**
	 * Eagerly created shared instance, and the class keeps no per-call state.
	 */
	private static JxlExcelReader instance = new JxlExcelReader();

	public static JxlExcelReader getInsatnce() {
		return instance;
	}

	/**
	 * 解析上传的Excel，每个工作表对应一个由行内容数组组成的列表
	 * 
	 * @param file
	 * @throws BiffException
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public List<ArrayList> parseExcel(MultipartFile file) throws BiffException, IOException {
		List<ArrayList> lists = new ArrayList<ArrayList>();
		Workbook rwb = null;
		Cell cell = null;
		InputStream stream = file.getInputStream();
		try {
		rwb = Workbook.getWorkbook(stream);
		for (int k = 0; k < rwb.getSheets().length; k++) {
			Sheet tabSheet = rwb.getSheet(k);
			ArrayList list = new ArrayList();
			for (int i = 0; i < tabSheet.getRows(); i++) {
				// Each row array is sized by the sheet's column count, not the row's own width, so
				// in a 3-column sheet a row holding only "a" becomes {"a", "", ""}.
				String[] str = new String[tabSheet.getColumns()];
				for (int j = 0; j < tabSheet.getColumns(); j++) {
					cell = tabSheet.getCell(j, i);
					str[j] = cell.getContents();
				}
				list.add(str);
			}
			lists.add(list);
		}
		} finally {
			// The workbook stays null if getWorkbook failed, e.g. BiffException on a non-.xls
			// stream, and the stream is closed either way.
			if (rwb != null) {
				rwb.close();
			}
			stream.close();
		}
		return lists;
	}

	/**
	 * 读取Excel
	 * 
	 * @param file
	 * @throws BiffException
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public List<ArrayList> readExcel(File file) throws BiffException, IOException {
		List<ArrayList> lists = new ArrayList<ArrayList>();
		Workbook rwb = null;
		Cell cell = null;
		// It is opened before the try, so if FileInputStream fails there is nothing to close.
		InputStream stream = new FileInputStream(file);
		try {
		rwb = Workbook.getWorkbook(stream);
		for (int k = 0; k < rwb.getSheets().length; k++) {
			Sheet tabSheet = rwb.getSheet(k);
			ArrayList list = new ArrayList();
			for (int i = 0; i < tabSheet.getRows(); i++) {
				String[] str = new String[tabSheet.getColumns()];
				for (int j = 0; j < tabSheet.getColumns(); j++) {
					cell = tabSheet.getCell(j, i);
					str[j] = cell.getContents();
				}
				list.add(str);
			}
			lists.add(list);
		}
		} finally {
			if (rwb != null) {
				rwb.close();
			}
			stream.close();
		}
		return lists;
	}

}
