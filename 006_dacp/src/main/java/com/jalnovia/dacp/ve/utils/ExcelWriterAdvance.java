package com.jalnovia.dacp.ve.utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes an .xls workbook (jxl). Tables and images go into a sheet one below the other; an image
 * that does not wrap goes beside the one before it. SVG charts are turned into PNG (Batik) first:
 * jxl takes PNG only.
 */
public class ExcelWriterAdvance implements IExcelWriter {

	private static Logger LOG = LoggerFactory.getLogger(ExcelWriterAdvance.class);

	/** Pixels of a column and of a row, to size an image in cells. */
	private static final double COLUMN_PIXELS = 64, ROW_PIXELS = 17;

	private WritableWorkbook book;

	/** Per sheet: the first free row; the row and the column after the last image. */
	private final Map<String, double[]> places = new HashMap<String, double[]>();

	@Override
	public void createBook(File file) throws Exception {
		book = Workbook.createWorkbook(file);
	}

	@Override
	public void closeBook() {
		try {
			book.write();
			book.close();
		} catch (Exception e) {
			LOG.error("关闭Excel文件失败，{}", e.getMessage());
		}
	}

	@Override
	public void writeTable(String sheet, String[][] title, List<List<Object>> rows) {
		writeTable(sheet, title, rows, null, null, false);
	}

	@Override
	public void writeTable(String sheet, String[][] title, List<List<Object>> rows, List<Map<String, Object>> result) {
		writeTable(sheet, title, rows, null, result, false);
	}

	@Override
	public void writeTable(String sheet, String[][] title, List<List<Object>> rows, Map<String, Object> records,
			List<Map<String, Object>> result, boolean autoWidth) {
		writeTable(sheet, 0, (int) place(sheet)[0], title, rows, records, result, autoWidth);
	}

	/**
	 * @param record {prepend, append}: lines of cells {text} before and after the table, or null
	 * @param result per column {width (pixels, 0 for none), align (left|right|center)}, or null
	 * @param autoWidth a column without a width gets the width of its longest text
	 */
	@Override
	public void writeTable(String sheet, int x, int y, String[][] title, List<List<Object>> rows,
			Map<String, Object> record, List<Map<String, Object>> result, boolean autoWidth) {
		try {
			WritableSheet ws = sheet(sheet);
			Map<Integer, Integer> widths = new HashMap<Integer, Integer>();
			y = writeLines(ws, x, y, record == null ? null : record.get("prepend"), widths);
			WritableCellFormat bold = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
			bold.setAlignment(Alignment.CENTRE);
			for (int r = 0; title != null && r < title.length; r++, y++) {
				for (int c = 0; title[r] != null && c < title[r].length; c++) {
					ws.addCell(new Label(x + c, y, title[r][c], bold));
					measure(widths, c, title[r][c]);
				}
			}
			for (int r = 0; rows != null && r < rows.size(); r++, y++) {
				List<Object> row = rows.get(r);
				for (int c = 0; c < row.size(); c++) {
					Object align = result != null && c < result.size() ? result.get(c).get("align") : null;
					WritableCellFormat format = new WritableCellFormat();
					format.setAlignment("left".equals(align) ? Alignment.LEFT : "right".equals(align) ? Alignment.RIGHT
							: "center".equals(align) ? Alignment.CENTRE : Alignment.GENERAL);
					Object value = row.get(c);
					if (value instanceof java.lang.Number) {
						ws.addCell(new Number(x + c, y, ((java.lang.Number) value).doubleValue(), format));
					} else {
						ws.addCell(new Label(x + c, y, value == null ? "" : value.toString(), format));
					}
					measure(widths, c, value);
				}
			}
			y = writeLines(ws, x, y, record == null ? null : record.get("append"), widths);
			for (Map.Entry<Integer, Integer> width : widths.entrySet()) {
				int c = width.getKey();
				Object pixels = result != null && c < result.size() ? result.get(c).get("width") : null;
				if (pixels instanceof java.lang.Number && ((java.lang.Number) pixels).intValue() > 0) {
					ws.setColumnView(x + c, Math.max(1, ((java.lang.Number) pixels).intValue() / 7));
				} else if (autoWidth) {
					ws.setColumnView(x + c, width.getValue() + 2);
				}
			}
			place(sheet)[0] = Math.max(place(sheet)[0], y + 1);
		} catch (Exception e) {
			LOG.error("写Excel工作表[{}]失败，{}", sheet, e.getMessage());
		}
	}

	/**
	 * @param imgPath the SVG text of a chart
	 * @param autoWidth true: the image starts below what the sheet holds; false: beside the last
	 *            image
	 */
	@Override
	public void writeImage(String sheet, String imgPath, boolean autoWidth) {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			new PNGTranscoder().transcode(new TranscoderInput(new StringReader(imgPath)), new TranscoderOutput(png));
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
			double[] place = place(sheet);
			double x = autoWidth ? 0 : place[2];
			double y = autoWidth ? place[0] : place[1];
			double col = x + image.getWidth() / COLUMN_PIXELS, row = y + image.getHeight() / ROW_PIXELS;
			writeImage(sheet(sheet), x, y, col, row, png.toByteArray());
			place[1] = y;
			place[2] = Math.ceil(col);
			place[0] = Math.max(place[0], Math.ceil(row) + 1);
		} catch (Exception e) {
			LOG.error("写Excel图片[{}]失败，{}", sheet, e.getMessage());
		}
	}

	/**
	 * @param col the column where the image ends
	 * @param row the row where the image ends
	 * @param value PNG
	 */
	@Override
	public void writeImage(WritableSheet sheet, double x, double y, double col, double row, byte[] value) {
		sheet.addImage(new WritableImage(x, y, col - x, row - y, value));
	}

	private WritableSheet sheet(String name) {
		String sheetName = name == null || name.length() == 0 ? "Sheet1" : name;
		WritableSheet sheet = book.getSheet(sheetName);
		return sheet != null ? sheet : book.createSheet(sheetName, book.getNumberOfSheets());
	}

	private double[] place(String name) {
		String sheetName = name == null || name.length() == 0 ? "Sheet1" : name;
		if (!places.containsKey(sheetName)) {
			places.put(sheetName, new double[3]);
		}
		return places.get(sheetName);
	}

	private int writeLines(WritableSheet sheet, int x, int y, Object lines, Map<Integer, Integer> widths) throws Exception {
		if (lines instanceof List) {
			for (Object line : (List<?>) lines) {
				if (line instanceof List) {
					int c = 0;
					for (Object item : (List<?>) line) {
						Object text = item instanceof Map ? ((Map<?, ?>) item).get("text") : item;
						sheet.addCell(new Label(x + c, y, text == null ? "" : text.toString()));
						measure(widths, c++, text);
					}
				}
				y++;
			}
		}
		return y;
	}

	private void measure(Map<Integer, Integer> widths, int column, Object value) {
		int length = value == null ? 0 : value.toString().length();
		Integer width = widths.get(column);
		widths.put(column, width == null ? length : Math.max(width, length));
	}
}
