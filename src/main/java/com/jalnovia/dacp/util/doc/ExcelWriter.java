package com.jalnovia.dacp.util.doc;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.CellView;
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
 * after it. A table written to a sheet name already written goes on below what the sheet holds.
 */
public class ExcelWriter {

	private static Logger LOG = LoggerFactory.getLogger(ExcelWriter.class);

	/** Rows of a sheet before a rolling table goes on in the next one (.xls holds 65536). */
	private static final int MAX_ROWS = 65000;

	protected WritableWorkbook book;

	/** The first free row of each sheet written, by name. */
	protected Map<String, Integer> nextRows = new HashMap<String, Integer>();

	/**
	 * This must run before writerSheet, writeTable or closeBook, which all use book.
	 */
	public void createBook(File file) {
		try {
			book = Workbook.createWorkbook(file);
		} catch (Exception e) {
			LOG.error("创建Excel文件[{}]失败，{}", file, e.getMessage());
			throw new IllegalStateException("创建Excel文件[" + file + "]失败", e);
		}
	}

	/**
	 * @param headerRows the header, a row each
	 * @param colsProp per column {width (pixels, 0 = fit the content), align (left|right|center)},
	 *            or null
	 * @param attach {prepend, append}: rows of cells {text} written before and after the table, or
	 *            null
	 * @param roll go on in a new sheet, "name(2)" …, when the rows don't fit one
	 */
	public void writerSheet(String sheetName, List<List<Object>> rows, String[][] headerRows,
			List<Map<String, Object>> colsProp, Map<String, Object> attach, boolean roll) {
		// Column 0 and y -1 place the table below anything already written to that sheet.
		writeTable(sheetName, 0, -1, headerRows, rows, attach, colsProp, roll);
	}

	/**
	 * Writes a table as {@link #writerSheet} does, from column x and row y; y below 0: below what
	 * the sheet holds, after an empty row.
	 */
	public void writeTable(String sheetName, int x, int y, String[][] headerRows, List<List<Object>> rows,
			Map<String, Object> attach, List<Map<String, Object>> colsProp, boolean roll) {
		try {
			String name = sheetName(sheetName);
			WritableSheet sheet = sheet(name);
			// For example, a sheet whose next free row is 12 gets its table at row 13. A sheet not
			// written yet starts at row 0.
			y = y >= 0 ? y : nextRows.containsKey(name) ? nextRows.get(name) + 1 : 0;
			WritableFont bold = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
			WritableCellFormat headerFormat = new WritableCellFormat(bold);
			headerFormat.setAlignment(Alignment.CENTRE);
			// Formats exist only for the columns listed in colsProp. Further columns get plain
			// cells.
			WritableCellFormat[] formats = formats(colsProp);
			int part = 1;
			y = writeAttach(sheet, x, y, attach == null ? null : attach.get("prepend"));
			y = writeHeader(sheet, x, y, headerRows, headerFormat);
			for (List<Object> row : rows) {
				// This check runs before each data row. With one header row, a sheet holds the
				// header plus 64999 data rows. Prepended lines go only to the first sheet, and
				// appended lines only to the last.
				if (roll && y >= MAX_ROWS) {
					// This records where the full sheet ended before moving on.
					nextRows.put(name, y);
					// Parts are numbered from 2, for example "data", "data(2)", "data(3)". Each
					// part repeats the header at row 0.
					name = sheetName(sheetName) + "(" + (++part) + ")";
					sheet = sheet(name);
					y = writeHeader(sheet, x, 0, headerRows, headerFormat);
				}
				for (int i = 0; i < row.size(); i++) {
					sheet.addCell(cell(x + i, y, row.get(i), i < formats.length ? formats[i] : null));
				}
				y++;
			}
			y = writeAttach(sheet, x, y, attach == null ? null : attach.get("append"));
			for (int i = 0; colsProp != null && i < colsProp.size(); i++) {
				Object width = colsProp.get(i) == null ? null : colsProp.get(i).get("width");
				CellView view = new CellView();
				// Only a plain positive decimal such as "120" or "80.5" sets a width. Anything
				// else, zero included, autosizes the column.
				if (width != null && width.toString().matches("\\d+(\\.\\d+)?") && Double.parseDouble(width.toString()) > 0) {
					// Pixels are converted to 1/256 of a character width at about 7 pixels per
					// character. For example, 140 px becomes 140/7*256 = 5120, which is 20
					// characters.
					view.setSize((int) (Double.parseDouble(width.toString()) / 7 * 256));
				} else {
					view.setAutosize(true);
				}
				sheet.setColumnView(x + i, view);
			}
			// This keeps the larger end, so a table placed at an explicit y above existing content
			// does not pull the next free row back.
			nextRows.put(name, Math.max(y, nextRows.containsKey(name) ? nextRows.get(name) : 0));
		} catch (Exception e) {
			LOG.error("写Excel工作表[{}]失败，{}", sheetName, e.getMessage());
			throw new IllegalStateException("写Excel工作表[" + sheetName + "]失败", e);
		}
	}

	/**
	 * Nothing reaches the file before write(). A failure here is only logged, not thrown.
	 */
	public void closeBook() {
		try {
			book.write();
			book.close();
		} catch (Exception e) {
			LOG.error("关闭Excel文件失败，{}", e.getMessage());
		}
	}

	/**
	 * @return the name, or "SheetN" for the next sheet when it has none
	 */
	protected String sheetName(String sheetName) {
		// N is the number of sheets so far plus 1.
		return sheetName == null || sheetName.length() == 0 ? "Sheet" + (book.getNumberOfSheets() + 1) : sheetName;
	}

	/**
	 * @return the sheet of that name, made at the end of the book when there is none yet
	 */
	protected WritableSheet sheet(String name) {
		WritableSheet sheet = book.getSheet(name);
		// New sheets are appended after the existing ones.
		return sheet != null ? sheet : book.createSheet(name, book.getNumberOfSheets());
	}

	private int writeHeader(WritableSheet sheet, int x, int y, String[][] headerRows, WritableCellFormat format) throws Exception {
		if (headerRows != null) {
			for (String[] header : headerRows) {
				// A null header row still takes up one empty row.
				for (int i = 0; header != null && i < header.length; i++) {
					sheet.addCell(new Label(x + i, y, header[i], format));
				}
				y++;
			}
		}
		return y;
	}

	private int writeAttach(WritableSheet sheet, int x, int y, Object lines) throws Exception {
		// A value that is not a List is ignored. Every line takes one row, even a line that is not
		// a List.
		if (lines instanceof List) {
			for (Object line : (List) lines) {
				if (line instanceof List) {
					int i = x;
					for (Object item : (List) line) {
						Object text = item instanceof Map ? ((Map) item).get("text") : item;
						sheet.addCell(new Label(i++, y, text == null ? "" : text.toString()));
					}
				}
				y++;
			}
		}
		return y;
	}

	/**
	 * @return a cell format per column, aligned as its align property says
	 */
	private WritableCellFormat[] formats(List<Map<String, Object>> colsProp) throws Exception {
		// A null colsProp gives no formats.
		WritableCellFormat[] formats = new WritableCellFormat[colsProp == null ? 0 : colsProp.size()];
		for (int i = 0; i < formats.length; i++) {
			Object align = colsProp.get(i) == null ? null : colsProp.get(i).get("align");
			formats[i] = new WritableCellFormat();
			// Any other align value keeps the jxl default alignment.
			if ("left".equals(align)) {
				formats[i].setAlignment(Alignment.LEFT);
			} else if ("right".equals(align)) {
				formats[i].setAlignment(Alignment.RIGHT);
			} else if ("center".equals(align)) {
				formats[i].setAlignment(Alignment.CENTRE);
			}
		}
		return formats;
	}

	private WritableCell cell(int x, int y, Object value, WritableCellFormat format) {
		// Any Number becomes a numeric cell holding its double value. Everything else becomes
		// text, with null as empty.
		if (value instanceof java.lang.Number) {
			return format == null ? new Number(x, y, ((java.lang.Number) value).doubleValue())
					: new Number(x, y, ((java.lang.Number) value).doubleValue(), format);
		}
		String text = value == null ? "" : value.toString();
		return format == null ? new Label(x, y, text) : new Label(x, y, text, format);
	}
}
