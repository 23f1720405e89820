/*
 * String helpers for emptiness checks, date placeholders in table names, random ids and one-line
 * exception text.
 */
package com.jalnovia.dacp.me.base.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.UUID;

/**
 * String工具类
 */
public class StringHelper {

    /**
     * 判断字符串是否非空
     */
    public static boolean check(String s) {
        if ("".equals(s) || s == null) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * 将表名中的日期替换为日期格式占位符
     */
    public static  String getModelTabName(String str) {
      // The longest pattern runs first, and each replacement holds no digits, so shorter patterns
      // cannot match inside it. In reverse order, a 20 followed by eight digits would become YYYY
      // plus leftover digits.
      str = str.replaceAll("[2][0][0-9]{8}", "YYYYMMDDHH");
      str = str.replaceAll("[2][0][0-9]{6}", "YYYYMMDD");
      str = str.replaceAll("[2][0][0-9]{4}", "YYYYMM");
      str = str.replaceAll("[2][0][0-9]{2}", "YYYY");
      return str;
  }

    /**
     * 获取新的XmlId
     */
    public static String getNewXmlid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取Exception信息
     */
    public static String getExceptionMessage(Exception e) {
        Writer w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        String s = w.toString();
        // Stack frames start after a line break and a tab, so the first piece is the exception's
        // class and message line.
        String[] sArray = s.split("\\r?\\n\\t");
        if (sArray.length > 0) {
            s = sArray[0];
        }
        return s;
    }
}
