package com.jalnovia.dacp.util.doc;

import java.io.File;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes sheets of an .xls workbook (jxl): lines before the table, header rows, data rows, lines
 * after it.
 */
public class ExcelWriter {

	private static Logger LOG = LoggerFactory.getLogger(ExcelWriter.class);

	/** Rows of a sheet before a rolling table goes on in the next one (.xls holds 65536). */
	private static final int MAX_ROWS = 65000;

	private WritableWorkbook book;

	public void createBook(File file) {
		try {
			book = Workbook.createWorkbook(file);
		} catch (Exception e) {
			LOG.error("创建Excel文件[{}]失败，{}", file, e.getMessage());
		}
	}

	/**
	 * @param headerRows the header, a row each
	 * @param colsProp per column {width (pixels), className (…left|…right)}, or null
	 * @param attach {prepend, append}: rows of cells {text} written before and after the table, or
	 *            null
	 * @param roll go on in a new sheet, "name(2)" …, when the rows don't fit one
	 */
	public void writerSheet(String sheetName, List<List<Object>> rows, String[][] headerRows,
			List<Map<String, Object>> colsProp, Map<String, Object> attach, boolean roll) {
		try {
			String name = sheetName == null || sheetName.length() == 0 ? "Sheet" + (book.getNumberOfSheets() + 1) : sheetName;
			WritableFont bold = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
			WritableCellFormat headerFormat = new WritableCellFormat(bold);
			headerFormat.setAlignment(Alignment.CENTRE);
			int part = 1;
			WritableSheet sheet = book.createSheet(name, book.getNumberOfSheets());
			int y = writeAttach(sheet, 0, attach == null ? null : attach.get("prepend"));
			y = writeHeader(sheet, y, headerRows, headerFormat);
			for (List<Object> row : rows) {
				if (roll && y >= MAX_ROWS) {
					sheet = book.createSheet(name + "(" + (++part) + ")", book.getNumberOfSheets());
					y = writeHeader(sheet, 0, headerRows, headerFormat);
				}
				for (int x = 0; x < row.size(); x++) {
					sheet.addCell(cell(x, y, row.get(x), colsProp));
				}
				y++;
			}
			writeAttach(sheet, y, attach == null ? null : attach.get("append"));
			if (colsProp != null) {
				for (int x = 0; x < colsProp.size(); x++) {
					Object width = colsProp.get(x) == null ? null : colsProp.get(x).get("width");
					if (width != null && width.toString().matches("\\d+(\\.\\d+)?")) {
						sheet.setColumnView(x, Math.max(1, (int) (Double.parseDouble(width.toString()) / 7)));
					}
				}
			}
		} catch (Exception e) {
			LOG.error("写Excel工作表[{}]失败，{}", sheetName, e.getMessage());
		}
	}

	public void closeBook() {
		try {
			book.write();
			book.close();
		} catch (Exception e) {
			LOG.error("关闭Excel文件失败，{}", e.getMessage());
		}
	}

	private int writeHeader(WritableSheet sheet, int y, String[][] headerRows, WritableCellFormat format) throws Exception {
		if (headerRows != null) {
			for (String[] header : headerRows) {
				for (int x = 0; header != null && x < header.length; x++) {
					sheet.addCell(new Label(x, y, header[x], format));
				}
				y++;
			}
		}
		return y;
	}

	private int writeAttach(WritableSheet sheet, int y, Object lines) throws Exception {
		if (lines instanceof List) {
			for (Object line : (List) lines) {
				if (line instanceof List) {
					int x = 0;
					for (Object item : (List) line) {
						Object text = item instanceof Map ? ((Map) item).get("text") : item;
						sheet.addCell(new Label(x++, y, text == null ? "" : text.toString()));
					}
				}
				y++;
			}
		}
		return y;
	}

	private WritableCell cell(int x, int y, Object value, List<Map<String, Object>> colsProp) throws Exception {
		WritableCellFormat format = new WritableCellFormat();
		Object className = colsProp != null && x < colsProp.size() && colsProp.get(x) != null ? colsProp.get(x).get("className") : null;
		if (className != null && className.toString().endsWith("left")) {
			format.setAlignment(Alignment.LEFT);
		} else if (className != null && className.toString().endsWith("right")) {
			format.setAlignment(Alignment.RIGHT);
		}
		if (value instanceof java.lang.Number) {
			return new Number(x, y, ((java.lang.Number) value).doubleValue(), format);
		}
		return new Label(x, y, value == null ? "" : value.toString(), format);
	}
}
