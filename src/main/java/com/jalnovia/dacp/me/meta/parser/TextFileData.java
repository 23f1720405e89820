/*
 * Exports query results as fixed-width text. exportFileData(Map) reads the SQL, data source name
 * and three comma-separated field lists from param, runs the query through JdbcTemplate, and
 * passes the rows to the formatting overload. That overload writes each field through dealData,
 * which calls formatStr for dates and timestamps, measures width with getRealLength, then pads
 * with rightFillChar or cuts with subString. Fields are joined by "&&", and each row ends with the
 * literal text "0x0D0A" followed by a carriage return and line feed.
 */
package com.jalnovia.dacp.me.meta.parser;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 功能描述 导出文本文件数据源
 * 
 */
public class TextFileData implements FileDataInterface
{
    
    private static Logger LOG = LoggerFactory.getLogger(TextFileData.class);

    @Override
    public String exportFileData(Map param)
    {
        String data ="";
        // Each of the five keys must be present, since toString on a missing value throws
        // NullPointerException.
        String sql = param.get("sql").toString();
        String dataSource = param.get("datasource").toString();
        
        // The three lists are matched by index, so fieldlength and fieldtypes need at least as
        // many entries as fieldnames, or the formatting loop throws
        // ArrayIndexOutOfBoundsException.
        String[] fieldNames= param.get("fieldnames").toString().split(",");
        String[] fieldLens= param.get("fieldlength").toString().split(",");
        String[] fieldTypes= param.get("fieldtypes").toString().split(",");
        
        String fieldSepChar = "&&";
        String rowEndChar = "0x0D0A";    //00001101    00001010
        String fillChar = " ";
        
        List<Map<String, Object>> fileData = getFileData(sql,dataSource);
        
        data = exportFileData(fileData,fieldNames,fieldLens,fieldTypes,fieldSepChar,rowEndChar,fillChar);
       
        LOG.debug(data);
        return data;
    }
    /**
     * 
     * 功能描述 根据SQL在规定的数据源里面查询结果集
     * @param sql
     * @param dataSource
     * @return
     */
    public List<Map<String, Object>> getFileData(String sql,String dataSource){
        
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        return jdbcTemplate.queryForList(sql);
    }
    /**
     * 
     * 功能描述 将数据结果集按照规定格式输出导文本文件字符串
     * @param fileData
     * @param fieldNames
     * @param fieldLens
     * @param fieldTypes
     * @param fieldSepChar
     * @param rowEndChar
     * @param fillChar
     * @return
     */
    public String exportFileData(List<Map<String, Object>> fileData, String[] fieldNames, String [] fieldLens,String[] fieldTypes, String fieldSepChar,String rowEndChar,String fillChar){
        StringBuffer body=new StringBuffer();
        int length;
        String data;
        for (Map row : fileData) {
            for(int i=0; i<fieldNames.length;i++){
                // A missing key and a null value both become the empty string, so they are padded
                // like any short value.
                data = (row.get(fieldNames[i].toString()) == null ? "":row.get(fieldNames[i].toString()).toString());
                length = Integer.parseInt(fieldLens[i].toString());
                if(i == fieldNames.length-1){
                    body.append(dealData(data,length,fillChar,fieldTypes[i]));
                }else{
                    body.append(dealData(data,length,fillChar,fieldTypes[i])+fieldSepChar);
                } 
            }
            body.append(rowEndChar+"\r\n");
        }
        return body.toString();
    }
    
    /**
     * 
     * 功能描述 处理每个字段串
     * @param data
     * @param length
     * @param fillChar
     * @param fieldtype
     * @return
     */
    public String dealData(String data,int length,String fillChar,String fieldtype){
        int realLength;
        
        data = formatStr(data,fieldtype);     //格式化数据
        
        realLength = getRealLength(data);
        if(realLength < length ){
            data = rightFillChar(data,realLength,length,fillChar);
        }else if(realLength > length){
            int end = data.length();
            while(end > 0 && getRealLength(data.substring(0, end)) > length){
                end--;
            }
            data = subString(data,end);
            data = rightFillChar(data,getRealLength(data),length,fillChar);
        }
        return data;
    }
    
    
    /**
     * 
     * 功能描述  每个字串的实际长度（中文在数据库库占两个字节）
     * @param str
     * @return
     */
    public int getRealLength(String str){
        int length=0;
        char [] ch=str.toCharArray();
        
        for(int i=0;i<ch.length; i++ ){
           char c=ch[i];
           if(c<256) length++;
           else length+=2;
        }
        
        return length;
    }
    
    /**
     * 
     * 功能描述 转换输出日期格式（yyyyMMdd,yyyyMMddHHmmss）
     * @param data
     * @param fieldtype
     * @return
     */
    public String formatStr(String data,String fieldtype){
        
        // Dates have hyphens removed and are parsed as yyyyMMdd, or yyyyMM when six characters
        // remain, then reformatted with the same pattern; empty input becomes "00010101", and on a
        // ParseException the hyphen-free text is returned as is.
        if("date".equals(fieldtype)){
            if("".equals(data) ){
                data = "00010101";
            }else
            {
                data = data.replaceAll("-", "");
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                if(data.length() == 6){
                    df = new SimpleDateFormat("yyyyMM");
                }
            
                try {
                    // SimpleDateFormat is lenient by default, so an out-of-range day rolls into
                    // the next month, and DateFormat.parse ignores text after the date, which
                    // format then drops.
                    data = df.format(df.parse(data));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else if("timestamp".equals(fieldtype)){
            // Timestamps are not parsed; hyphens, spaces and colons are removed, so "2011-05-01
            // 10:20:30" becomes "20110501102030", and empty input becomes "00010101000000".
            if("".equals(data) ){
                data = "00010101000000";
            }else
            {
                data = data.replaceAll("-", "");
                data = data.replaceAll(" ", "");
                data = data.replaceAll(":", "");
            }
        }
        
        return data;
    }

    /**
     * 
     * 功能描述  左补齐函数
     * @param data
     * @param length
     * @param ch
     * @return
     */
    public String leftFillChar(String data,int length,String ch){
        
        return null;
    }

    /**
     * 
     * 功能描述  右补齐函数
     * @param data
     * @param realLength
     * @param length
     * @param ch
     * @return
     */
    public String rightFillChar(String data,int realLength,int length,String ch){
        StringBuffer sb = new StringBuffer();
        sb.append(data);
        
        ch = ch == null ? " ":ch;
        
        for(int i=0; i<length-realLength;i++){
            sb.append(ch);
        }
        
        return sb.toString();
    }
    
    /**
     * 
     * 功能描述 截取指定字节数
     * @param data
     * @param length
     * @return
     */
    public String subString(String data,int length){
        
       return data.substring(0, length);
    }
}
