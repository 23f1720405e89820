/*
 * Reads an .xls workbook with the JXL library into plain strings, one list per sheet in sheet
 * order. Each list holds one String[] per row, filled with each cell's displayed contents.
 */
package com.jalnovia.dacp.me.meta.excel;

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

public class JxlExcelReader {
 
	/**
	 * Shared instance; readExcel keeps no state between calls.
	 */
	private static JxlExcelReader instance=new JxlExcelReader();
	public static JxlExcelReader getInsatnce(){
		return instance;
	}
	public List<ArrayList> readExcel(File file) throws BiffException, IOException {
		List<ArrayList> lists = new ArrayList();
        // The workbook stays null if parsing fails, so finally closes only the stream.
        Workbook rwb = null;
        Cell cell = null;  
        InputStream stream = new FileInputStream(file);  
        try {
            // 获取Excel文件对象  
            rwb = Workbook.getWorkbook(stream);  
            // 依次读取每个工作表
            for(int k=0;k<rwb.getSheets().length;k++){
            Sheet tabSheet = rwb.getSheet(k);
            ArrayList list = new ArrayList();
            // 行数  
            for (int i = 0; i < tabSheet.getRows(); i++) {  
  
                // 创建一个数组 用来存储每一列的值  
                String[] str = new String[tabSheet.getColumns()];  
                // 列数  
                for (int j = 0; j < tabSheet.getColumns(); j++) {  
  
                    // 获取第i行，第j列的值  
                    cell = tabSheet.getCell(j, i);  
                    str[j] = cell.getContents();  
                }  
    
                list.add(str);
            } 
            lists.add(list);
           }
        return lists;
        } finally {
            if (rwb != null) {
                rwb.close();
            }
            // The stream is closed whether or not reading succeeded.
            stream.close();
        }
    }  
}
