package com.jalnovia.dacp.ve.utils;

import com.jalnovia.dacp.util.doc.ExcelWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import jxl.write.WritableImage;
import jxl.write.WritableSheet;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The report export's workbook: the grids of a page as tables, one below the other in the page's
 * sheet, and its charts, handed in as SVG, as PNG images.
 */
public class ExcelWriterAdvance extends ExcelWriter implements IExcelWriter {

	private static Logger LOG = LoggerFactory.getLogger(ExcelWriterAdvance.class);

	/** Size of a cell in pixels, as jxl's default column width and row height show it. */
	private static final double CELL_WIDTH = 64, CELL_HEIGHT = 17;

	/** Where the last image went: its sheet, its top row and the column after it. */
	private String imageSheet;

	private int imageRow;

	private double imageColumn;

	@Override
	public void writeTable(String sheet, String[][] title, List<List<Object>> rows) {
		writerSheet(sheet, rows, title, null, null, false);
	}

	@Override
	public void writeTable(String sheet, String[][] title, List<List<Object>> rows, List<Map<String, Object>> colsProp) {
		writerSheet(sheet, rows, title, colsProp, null, false);
	}

	/**
	 * @param attach the lines before and after the table {prepend, append}
	 * @param colsProp the columns' properties
	 * @param roll roll on into a new sheet when the rows don't fit one
	 */
	@Override
	public void writeTable(String sheet, String[][] title, List<List<Object>> rows, Map<String, Object> attach,
			List<Map<String, Object>> colsProp, boolean roll) {
		writerSheet(sheet, rows, title, colsProp, attach, roll);
	}

	/**
	 * @param svg the image as SVG text
	 * @param isWrap start a new line of images below what the sheet holds; else go on to the
	 *            right of the last image
	 */
	@Override
	public void writeImage(String sheet, String svg, boolean isWrap) {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The chart is rasterised once; the same PNG bytes are measured and then placed as the
			// cell image.
			new PNGTranscoder().transcode(new TranscoderInput(new StringReader(svg)), new TranscoderOutput(png));
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
			String name = sheetName(sheet);
			// A new line, or a change of sheet, starts at column 0 one row below the row nextRows
			// holds for the sheet, or at row 0 on a sheet with no entry.
			if (isWrap || !name.equals(imageSheet)) {
				imageSheet = name;
				imageColumn = 0;
				imageRow = nextRows.containsKey(name) ? nextRows.get(name) + 1 : 0;
			}
			// Pixels to fractional cells: a 400×300 image spans 6.25 columns and about 17.6 rows.
			double cols = image.getWidth() / CELL_WIDTH, rows = image.getHeight() / CELL_HEIGHT;
			writeImage(sheet(name), imageColumn, imageRow, imageColumn + cols, imageRow + rows, png.toByteArray());
			imageColumn += cols;
			// Rounding up puts the next wrapped line below the image's partial last row. The max
			// keeps a shorter image from pulling the mark above a taller one beside it.
			int below = imageRow + (int) Math.ceil(rows);
			nextRows.put(name, Math.max(below, nextRows.containsKey(name) ? nextRows.get(name) : 0));
		} catch (Exception e) {
			LOG.error("写入图片到工作表[{}]失败，{}", sheet, e.getMessage());
		}
	}

	@Override
	public void writeImage(WritableSheet sheet, double x, double y, double col, double row, byte[] value) {
		// WritableImage takes a width and height in cells, so the end corner becomes a span from
		// the start.
		sheet.addImage(new WritableImage(x, y, col - x, row - y, value));
	}
}
