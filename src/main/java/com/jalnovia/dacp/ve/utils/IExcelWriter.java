package com.jalnovia.dacp.ve.utils;

import java.io.File;
import java.util.List;
import java.util.Map;

import jxl.write.WritableSheet;

/**
 * Excel导出
 * @ClassName IExcelWriter
 */
public interface IExcelWriter {
    /**
     * 新建一个workbook
     * @param file file
     * @throws Exception
     */
     void createBook(File file) throws Exception;

    /**
     * 关闭写操作
     */
    void closeBook();

    /**
     * 写主数据
     * @param title String[]
     * @param rows 主数据列表(称为主数据，不是title含义)
     */
    void writeTable(String sheet, String[][] title, List<List<Object>> rows);

    /**
     * 写多项数据
     * @param title String[]
     * @param rows 主数据列表(称为主数据，不是title含义)
     * @param result
     */
    void writeTable(String sheet, String[][] title, List<List<Object>> rows, List<Map<String, Object>> result);

    /**
     * 写主数据
     * @param title String[]
     * @param rows 主数据列表(称为主数据，不是title含义)
     * @param records
     * @param result
     */
    void writeTable(String sheet, String[][] title, List<List<Object>> rows, Map<String , Object> records, List<Map<String, Object>> result, boolean autoWidth);

    /**
     *
     * @param sheet
     * @param x
     * @param y
     * @param title
     * @param rows
     * @param record
     * @param result
     * @param autoWidth
     */
    void writeTable(String sheet, int x, int y, String[][] title, List<List<Object>> rows, Map<String, Object> record,
                                List<Map<String, Object>> result, boolean autoWidth);

    /**
     * write image
     * @param sheet
     * @param imgPath
     * @param autoWidth
     */
    void writeImage(String sheet, String imgPath , boolean autoWidth);


    /**
     * write image
     * @param sheet 工作表
     * @param x 起始列
     * @param y 起始行
     * @param col 终止列
     * @param row 终止行
     * @param value 输出数据
     */
    void writeImage(WritableSheet sheet , double x, double y, double col, double row, byte[] value);
}
