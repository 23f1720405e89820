/*
 * Produces CREATE TABLE previews from metadata rows and parses CREATE TABLE scripts into one map
 * of attributes per column. For parsing, getColInfosWithCreateSql drives the path: parseSql splits
 * the script into statements with comments stripped and commas inside quotes masked as "@，@",
 * getColumnsBySql turns the first statement into column maps using isLastCol to cut each
 * definition at the closing parenthesis and splitSqlBySpace to tokenise it, and addColCNName fills
 * COLCNNAME from "comment on column" statements. The three character scanners share one quoting
 * rule: Oracle and DB2 treat a doubled quote inside a literal as text, while other types end a
 * literal at a quote not preceded by a backslash. No state is kept between calls.
 */
package com.jalnovia.dacp.server;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dp.executor.processors.Table.CreateTableFromPropertyProcessor;
import com.jalnovia.dacp.dp.executor.processors.Table.CreateTableMeta;
import com.jalnovia.dacp.dp.executor.processors.Table.CreateTableProcessor;
import com.jalnovia.dacp.dp.executor.processors.Table.RationalDbProcessor;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.TaskDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaModelService {
	/**
	 * 获取创建物理表的sql
	 * @param xmlid
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> getPreViewSql(String dbtype, String xmlid) throws Exception {
		// The result always carries "success"; on failure it also has "msg", on success "ddl".
		Map result = new HashMap();
		// 单引号转义，防止SQL注入
		String sql = "select * from tablefile where xmlid='" + String.valueOf(xmlid).replace("'", "''") + "'";
		JdbcTemplate jdbc = new JdbcTemplate();
		List<Map<String,Object>> tablefiles = jdbc.queryForList(sql);
		// A missing tablefile row is reported in the result rather than thrown; when several rows
		// match, only the first is used.
		if (tablefiles == null || tablefiles.size() == 0) {
			result.put("success", false);
			result.put("msg", "表tablefile中未找到xmlid=" + xmlid + "的数据");
			return result;
		}
		Map<String, Object> tablefile = tablefiles.get(0);
		String dbname = (String) tablefile.get("dbname");
		String tablename = (String) tablefile.get("dataname");
		sql = "select pro_value from metaobj_property where xmlid='" + dbname + "' and pro_key='basetype'";
		// The type is lowercased and anything starting with "hive2" is treated as "hive".
		dbtype = dbtype.toLowerCase();
		if (dbtype.startsWith("hive2")){
			dbtype = "hive";
		}
		String teamcode = (String) tablefile.get("team_code");

		CreateTableProcessor processor = null;
		String dbtypes = Configuration.getInstance().getProperty("dbtype-CreateTableFromPropertyProcessor");
		// Wrapping both sides in commas makes this a whole-item match: with "hive,mysql"
		// configured, "hive" matches ",hive," but "hiv" does not; listed types use
		// CreateTableFromPropertyProcessor and all others RationalDbProcessor.
		if ((","+dbtypes+",").indexOf(","+dbtype+",")>=0) {
			processor = new CreateTableFromPropertyProcessor();
		} else {
			processor = new RationalDbProcessor();
		}
		// The current time, formatted as yyyyMMdd HH:mm:ss, is passed into the metadata as its
		// task id.
		String taskId = TaskDate.getCurrentDate("yyyyMMdd HH:mm:ss");
		CreateTableMeta meta = new CreateTableMeta(tablename, xmlid, dbtype, taskId, teamcode, "false");
		String ddl = processor.getDdl(meta, null);
		result.put("success", true);
		result.put("ddl", ddl);
		return result;
	}

    public List<String> parseSql(String dbtype,String sqltext,boolean changeComma) {
        List<String> sqls = new ArrayList<String>();

        boolean isLineNote=false; //行注释
        boolean isString=false; //单引号字据
        boolean isLinesNote=false; //块注释 /* ... */

        // Set when a quote inside a literal is immediately followed by another quote, so the
        // second of the pair is taken without ending the literal: 'it''s' stays one literal.
        boolean oracleSingleQuote = false;

        if(sqltext==null || sqltext.trim().length()==0){
            return sqls;
        }
        sqltext = sqltext.trim();

        char[] sqlc = sqltext.toCharArray();
        char ochar=(char)1; //previous char
        char nchar=(char)1; //next char
        StringBuilder sql=new StringBuilder("");


        int index=0;

        int len=sqlc.length;
        char escapeChar = '\\';
        for(int i=0;i<len;i++){
            nchar = sqlc[i];
            if(isLinesNote){ //处于 /* ... */ 之间
                if(ochar=='*' && nchar=='/'){
                    isLinesNote=false;
                }
                ochar=nchar;
            }else if(isLineNote){ //处于 -- 注释行
                if(nchar=='\n' || nchar=='\r'){
                    isLineNote=false;
                }
                ochar=nchar;
            }else if(isString){ //处于单引号之间
                if (("mysql".equals(dbtype) || dbtype.startsWith("hive")) && nchar=='\'') {
                    if (ochar != escapeChar) {
                        isString=false; //结束单引号
                    }
                } else if ("oracle".equals(dbtype) || "db2".equals(dbtype)) {
                	if (nchar=='\'') {
	                	if (oracleSingleQuote) {
	                		oracleSingleQuote = false;
	                	} else if (i<len-1 && sqlc[i+1]=='\'') {
	                		oracleSingleQuote = true;
	                	} else {
	                		isString=false; //结束单引号
	                	}
                	}
                } else {
	                if(nchar=='\'' && ochar!=escapeChar){
	                    isString=false; //结束单引号
	                }
                }
                if(nchar==',' && changeComma){
                    sql.append("@，@");
                }else{
                    sql.append(nchar);
                }
                ochar=nchar;
            }else{
                if(isLinesNote || isLineNote || isString || ochar!='/' || nchar!='*'){ //不是/*
                    
                }else{ //处于块注释
                    isLinesNote=true;
                    ochar=nchar;
                    // The '/' (or '-' below) was appended as an ordinary character on the previous
                    // step, so it is removed now that it turns out to open a comment.
                    sql.deleteCharAt(sql.length()-1);
                    continue;
                }
                if(isLinesNote || isLineNote || isString || ochar!='-' || nchar!='-'){ //不是--
                    
                }else{ //处于行
                    isLineNote=true;
                    ochar=nchar;
                    sql.deleteCharAt(sql.length()-1);
                    continue;
                }
                // A quote preceded by a backslash does not open a literal and is copied as an
                // ordinary character.
                if(isLinesNote || isLineNote || isString || ochar==escapeChar || nchar!='\''){ //不是单引号开始
                  
                }else{
                    isString=true;
                    ochar=nchar;
                    sql.append(nchar);
                    continue;
                }
                // Blank statements such as the gap in ";;" are skipped; index keeps the position
                // of the last semicolon.
                if(nchar==';'){
                    String s=sql.toString().trim();
                    if(s.length()>0){
                        sqls.add(s);
                    }
                    sql=new StringBuilder();
                    index=i;
                }else{
                    // Whitespace is written as one space only after a character other than space,
                    // ',' or '(', and ochar becomes ' ' either way, so runs collapse: "a ,  b"
                    // becomes "a,b" once the comma trims the buffer.
                    if(nchar=='\t' || nchar=='\n' || nchar=='\r' || nchar==' '){
                        nchar=' ';
                        if(ochar!=' ' && ochar!=',' && ochar!='(') {
                            sql.append(' ');
                        }
                    }else{
                        if(nchar==','){
                        	sql=new StringBuilder(sql.toString().trim());
                        }else if(nchar==')'){
                            sql=new StringBuilder(sql.toString().trim());
                        }
                        sql.append(nchar);
                    }
                }
                ochar=nchar;
            }
        }
        // index is 0 when no semicolon was seen; for "x;y", index 1 is before the last position 2,
        // so "y" is added as the final statement.
        if(index<len-1){ 
            if(sql.toString().trim().length()>0){
                sqls.add(sql.toString().trim());
            }
        }
        return sqls;
    }

    /**
     * 截取字段定义直到未匹配的右括号为止，返回{是否为最后一个字段, 截取后的内容}
     * @param dbtype
     * @param colsql
     * @return
     */
    public Object[] isLastCol(String dbtype, String colsql){
    	boolean isLastCol = false;
    	// For a piece that still holds the statement head, everything up to the first '(' is
    	// dropped, so "create table t(id number" becomes "id number".
    	if (colsql.toLowerCase().startsWith("create ")) {
    		colsql = colsql.substring(colsql.indexOf("(") + 1);
    	}
    	boolean isString=false; //单引号字据
    	boolean oracleSingleQuote = false;

        // A blank piece, such as the gap in ",,", returns null and the caller skips it.
        if(colsql==null || colsql.trim().length()==0){
            return null;
        }
        colsql = colsql.trim();

        char[] sqlc = colsql.toCharArray();
        char ochar=(char)1; //previous char
        char nchar=(char)1; //next char
        StringBuilder sqlSb=new StringBuilder("");

        int index=0;
        int len=sqlc.length;
        char escapeChar = '\\';
        int groupLevel = 0;
        // Quoted text is copied as is and its parentheses are not counted; text after the
        // unmatched ')' is discarded.
        for(int i=0;i<len;i++){
            nchar = sqlc[i];
            if(isString){ //处于单引号之间
            	if (("mysql".equals(dbtype) || dbtype.startsWith("hive")) && nchar=='\'') {
                    if (ochar != escapeChar) {
                        isString=false; //结束单引号
                    }
                } else if ("oracle".equals(dbtype) || "db2".equals(dbtype)) {
                	if (nchar=='\'') {
	                	if (oracleSingleQuote) {
	                		oracleSingleQuote = false;
	                	} else if (i<len-1 && sqlc[i+1]=='\'') {
	                		oracleSingleQuote = true;
	                	} else {
	                		isString=false; //结束单引号
	                	}
                	}
                } else {
	                if(nchar=='\'' && ochar!=escapeChar){
	                    isString=false; //结束单引号
	                }
                }
                sqlSb.append(nchar);
                ochar=nchar;
            }else{
                if (isString || nchar!='\'') { //不是单引号开始

                } else {
                    isString=true;
                    ochar=nchar;
                    sqlSb.append(nchar);
                    continue;
                }

                if (nchar=='(') {
                	groupLevel++;
                	ochar=nchar;
                	sqlSb.append(nchar);
                } else if (nchar==')') {
                	if (groupLevel==0) {
                		isLastCol = true;
                		break;
                	} else {
                		groupLevel--;
                		ochar=nchar;
                    	sqlSb.append(nchar);
                	}
                }else{
                    sqlSb.append(nchar);
                    ochar=nchar;
                }
            }
        }
        
        return new Object[]{isLastCol, sqlSb.toString()};
    }

	/**
	 * 使用空格分隔sql，会保留单引号字据
	 *
	 * @param sqltext
	 * @return
	 */
	public List<String> splitSqlBySpace(String dbtype,String sqltext){
	    List<String> list=new ArrayList<String>();
	    
	    boolean isString=false; //字符串
	    boolean oracleSingleQuote = false;

        if(sqltext==null || sqltext.trim().length()==0){
            return list;
        }
        sqltext = sqltext.trim();

        char[] sqlc = sqltext.toCharArray();
        char ochar=(char)1; //previous char
        char nchar=(char)1; //next char
        StringBuilder sql=new StringBuilder(""); //单引号字据前面的字符都清空
        
        int index=0;
        
        int len=sqlc.length;
        char escapeChar = '\\';
        for(int i=0;i<len;i++){
            nchar = sqlc[i];
            if(isString){ //处于单引号之间
                if (("mysql".equals(dbtype) || dbtype.startsWith("hive")) && nchar=='\'') {
                    if (ochar != escapeChar) {
                        isString=false; //结束单引号
                    }
                } else if ("oracle".equals(dbtype) || "db2".equals(dbtype)) {
                	if (nchar=='\'') {
	                	if (oracleSingleQuote) {
	                		oracleSingleQuote = false;
	                	} else if (i<len-1 && sqlc[i+1]=='\'') {
	                		oracleSingleQuote = true;
	                	} else {
	                		isString=false; //结束单引号
	                	}
                	}
                } else {
	                if(nchar=='\'' && ochar!=escapeChar){
	                    isString=false; //结束单引号
	                }
                }
                sql.append(nchar);
                ochar=nchar;
                if(!isString) {
	                list.add(sql.toString());
	                sql=new StringBuilder();
	                // Resetting the previous character after each token keeps a backslash at the
	                // end of one token from affecting the next.
	                ochar=(char)1;
	                nchar=(char)1;
	            }
            }else{
            	// Every space emits the buffer, so two adjacent spaces would produce an empty
            	// token; parseSql output has single spaces.
            	if(nchar==' '){
                	list.add(sql.toString());
	                sql=new StringBuilder();
	                ochar=(char)1;
	                nchar=(char)1;
                    continue;
            	}
                if (isString || nchar!='\'') { //不是单引号开始
                  
                }else{
                    isString=true;
                    ochar=nchar;
                    if(sql.length()>0) {
	                    list.add(sql.toString());
                    }
	                sql=new StringBuilder("");
                    sql.append(nchar);
                    continue;
                }
               
                sql.append(nchar);
                ochar=nchar;
            }
        }
        list.add(sql.toString());
	    return list;
	}
	
	/**
	 * 解析建表sql获取列信息
	 *
	 * @param sql
	 * @return Column List
	 */
	public List<Map<String, Object>> getColumnsBySql(String dbtype, String sql) {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

		// Precision groups such as "(10,2)" are masked before the comma split: "number(10,2)"
		// becomes "number&&@10@2@&&", and columnReplaces maps the mask back to the original text.
		String reg = "\\([\\d]+,[\\d]+\\)";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(sql);
		Map<String, String> columnReplaces = new HashMap<String, String>();
		String groupStr = null;
		String replaceStr = null;
		while(matcher.find()){
			groupStr = matcher.group();
			replaceStr = "&&" + groupStr.replaceAll("[\\(,\\)]", "@") + "&&";
			columnReplaces.put(replaceStr, groupStr);
			sql=sql.replaceAll(groupStr.replaceAll("\\(","\\\\(").replaceAll("\\)","\\\\)"), replaceStr);
		}
		
		// Commas inside key and index column lists become "@，@" so the split keeps each list whole.
		matcher = Pattern.compile("(?i)\\b(key|index)\\b[^,()]*\\([^()]*\\)").matcher(sql);
		// For example "primary key (a,b)" becomes "primary key (a@，@b)".
		StringBuffer keySb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(keySb, Matcher.quoteReplacement(matcher.group().replace(",", "@，@")));
		}
		matcher.appendTail(keySb);
		sql = keySb.toString();
		pattern = Pattern.compile(",");
		// Each piece is one definition; the first still carries the "create table x(" head and the
		// last the closing ')' with any table options after it.
		String[] splitStrs = pattern.split(sql);
		
		Map<String, Map> colKeyMap = new HashMap<String, Map>();
		Set<String> primaryKey = new HashSet<String>();
		
		int len = splitStrs.length, colLen = 0, i = 0, j = 0;
		boolean isLastCol = false;
		String splitStr = null;
		int colseq = 0;
		for (i = 0; i < len; i++) {
			// Once a piece has hit the unmatched ')', the remaining pieces are table options and
			// are ignored.
			if (isLastCol) {
				break;
			}
			splitStr = splitStrs[i];
			splitStr = splitStr.replaceAll("@，@", ",");
			// The text from the first "&&@" to the last "@&&" is taken as one mask and looked up
			// in columnReplaces to restore the precision group.
			if(splitStr.indexOf("&&@")>-1){
				replaceStr = splitStr.substring(splitStr.indexOf("&&@"), splitStr.lastIndexOf("@&&")+3);
				splitStr = splitStr.replace(replaceStr, columnReplaces.get(replaceStr));
			}
			Object[] obj = isLastCol(dbtype, splitStr);
			if (obj == null) { // 空的定义，如",,"
				continue;
			}
			isLastCol = (Boolean) obj[0];
			splitStr = (String) obj[1];
			if (splitStr.trim().length() == 0) { // 右括号前没有定义，如末尾多余的逗号
				continue;
			}
			List<String> colList = splitSqlBySpace(dbtype, splitStr);
			
			colLen = colList.size();
			String colPart = null;
			Map<String, Object> colMap = new HashMap<String, Object>();
			for (j = 0; j < colLen; j++) {
				colPart = colList.get(j);
				// A leading "primary" reads either "primary key (a,b)" or "primary key(a,b)": the
				// key list is stripped of parentheses, backticks and quotes and split on commas,
				// and the piece is not counted as a column. Inline "id int primary key" instead
				// adds the first token, id, and skips the key token.
				if ("primary".equalsIgnoreCase(colPart)) {
					if (j == 0) {
						String keyPart = colList.get(1);
						if ("key".equalsIgnoreCase(keyPart)){
							if (colLen >= 3) {
								keyPart = colList.get(2).replaceAll("[\\(\\)`']", "");
								String[] keyCols = keyPart.split(",");
								for (int k = 0; k < keyCols.length; k++) {
									primaryKey.add(keyCols[k]);
								}
							}
							break;
						} else if (keyPart.toLowerCase().matches("^key\\(.+\\).*")) {
							keyPart = keyPart.replaceAll("^key", "").replaceAll("[\\(\\)`']", "");
							String[] keyCols = keyPart.split(",");
							for (int k = 0; k < keyCols.length; k++) {
								primaryKey.add(keyCols[k]);
							}
							break;
						} else {
							break;
						}
					} else if (j <= colLen - 2 && colList.get(j + 1).toLowerCase().matches("^key.*")) {
						primaryKey.add(colList.get(0).replaceAll("[`']", ""));
						j++; //跳过key的下个
					}
					continue;
				}
				// Index and key definitions end the piece without making a column.
				if ("index".equalsIgnoreCase(colPart) || colPart.toLowerCase().startsWith("index(") 
						|| "key".equalsIgnoreCase(colPart) || colPart.toLowerCase().startsWith("key(")
						) {
					break;
				}
				// The first token, without backticks and quotes, is the name; COLCNNAME defaults
				// to it, and colKeyMap keeps the map so primary key columns can be marked later.
				if (j == 0) {
					colPart = colPart.replaceAll("[`']", "");
					colMap.put("COLNAME", colPart);
					colMap.put("COLCNNAME", colPart);
					colKeyMap.put(colPart, colMap);
				} else if (j == 1) { //字段数据类型处理
					// "number(10,2)" splits on '(', ',' and ')' into [number, 10, 2], giving
					// DATATYPE number, LENGTH 10 and PRECISION_VAL 2; "varchar2(20)" gives LENGTH
					// 20 only.
					if (colPart.matches(".*\\(.+\\).*")) {
						String[] dataTypes = colPart.split("[\\(,\\)]");
						colMap.put("DATATYPE", dataTypes[0]);
						if (dataTypes.length > 1 && dataTypes[1].matches("^\\d+$")) {
							colMap.put("LENGTH", dataTypes[1]);
						}
						if (dataTypes.length > 2 && dataTypes[2].matches("^-?\\d+$")) { //可能是负数，需要-?
							colMap.put("PRECISION_VAL", dataTypes[2]);
						}
					} else {
						colMap.put("DATATYPE", colPart);
						// A size written after a space, as in "decimal (10,2)", is read from the
						// next token, which is then consumed; here LENGTH is taken without a
						// numeric check.
						if (j <= colLen - 2 && colList.get(j + 1).matches("^\\(.+\\).*")) {
							colPart = colList.get(j + 1).replaceAll("[\\(\\)]", "");
							String[] dataTypes = colPart.split(",");
							colMap.put("LENGTH", dataTypes[0]);
							if (dataTypes.length > 1 && dataTypes[1].matches("^-?\\d+$")) {
								colMap.put("PRECISION_VAL", dataTypes[1]);
							}
							j++;
						}
					}
				} else {
					// "not null" sets ISNULLABLE to N; "default x" stores the raw token x unless
					// it is null; "comment 'x'" stores x with one pair of surrounding single or
					// double quotes removed. Each consumes the following token.
					if ("not".equalsIgnoreCase(colPart) && j <= colLen - 2 && colList.get(j + 1).toLowerCase().startsWith("null")) {
						colMap.put("ISNULLABLE", "N");
						j++;
					} else if ("default".equalsIgnoreCase(colPart) && j <= colLen - 2 && !"null".equalsIgnoreCase(colList.get(j + 1))) {
						colMap.put("DEFAULT_VALUE", colList.get(j + 1));
						j++;
					} else if ("comment".equalsIgnoreCase(colPart) && j <= colLen - 2 && !"".equalsIgnoreCase(colList.get(j + 1))) {
						colMap.put("COLCNNAME", colList.get(j + 1).replaceAll("^'(.*)'$","$1").replaceAll("^\"(.*)\"$","$1").trim());
						j++;
					}
					
				}
			}
			// 提前break的主键、索引定义不作为字段加入
			if (j >= colLen) {
				// COL_SEQ counts only accepted columns, starting at 1.
				colseq++;
				colMap.put("COL_SEQ", colseq);
				resultList.add(colMap);
			}

		}
		// Primary key columns get KEY_SEQ "1" and ISNULLABLE N; the lookup is by exact,
		// case-sensitive name, so a key name that is not found is ignored.
		for (String key : primaryKey) {
			Map<String, Object> colMap = colKeyMap.get(key);
			if (colMap != null) {
				colMap.put("KEY_SEQ", "1");
				colMap.put("ISNULLABLE", "N");
			}
		}
		return resultList;
	}

	/**
	 * 解析建表语句及comment on column语句获取列信息
	 * @param dbtype
	 * @param sql
	 * @return
	 */
	public List<Map<String, Object>> getColInfosWithCreateSql(String dbtype, String sql) {
		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		dbtype = dbtype.toLowerCase();
		// changeComma is true so commas inside literals, such as column comments, survive the
		// comma split; the first statement is parsed as the CREATE statement and the whole list
		// then feeds addColCNName.
		List<String> list=parseSql(dbtype, sql,true);
		sql = list.get(0);
        resultList = getColumnsBySql(dbtype, sql);
        addColCNName(resultList, list, dbtype);
		return resultList;
	}
	
	/**
	 * 根据comment on column语句补充列的COLCNNAME
	 * rows 包括 COLNAME,COLCNNAME,DATATYPE,LENGTH,PRECISION_VAL,ISNULLABLE,DEFAULT_VALUE,KEY_SEQ,COL_SEQ
	 * @param sqls
	 */
	public void addColCNName(List<Map<String, Object>> rows, List<String> sqls, String dbtype) {
		// Keys are lowercased so that a comment naming TEST.ID matches the column id.
		Map<String, Map<String, Object>> rowMaps = new HashMap<String, Map<String, Object>>();
		for (Map<String, Object> map : rows) {
			rowMaps.put((map.get("COLNAME")+"").toLowerCase(), map);
		}
		List<String> colList = null;
		String colname = null;
		Map<String, Object> map = null;
		for (String sql : sqls) {
			if (sql.toLowerCase().startsWith("comment on column ")) {
				// For "comment on column TEST.ID is 'x'" the tokens are [comment, on, column,
				// TEST.ID, is, 'x', ...]; token 3 minus everything up to its last dot is the
				// column and token 5 is the literal, which then has its commas unmasked and one
				// pair of quotes removed.
				colList = splitSqlBySpace(dbtype, sql);
				if (colList.size() < 6) {
					continue;
				}
				colname = colList.get(3).replaceAll("^.*\\.", "");
				map = rowMaps.get(colname.toLowerCase());
				if (map != null && colList.get(5) != null) {
					map.put("COLCNNAME", colList.get(5).replaceAll("@，@", ",").replaceAll("^'(.*)'$","$1").replaceAll("^\"(.*)\"$","$1").trim());
				}
			}
		}
	}

    /**
     * Prints the statement list and parsed columns for a sample Oracle script, then two checks of
     * the quote-stripping patterns.
     */
    public static void main(String[] args) {
		String dbtype = "oracle";
		MetaModelService service = new MetaModelService();
    	String sql = "create table test(id number ,name varchar2(20)); comment on column TEST.ID is '编号';comment on COLUMN test.name is '中国'";
			System.out.println(service.parseSql(dbtype, sql, false));
		List<Map<String, Object>> resultList = service.getColInfosWithCreateSql(dbtype, sql);
		System.out.println(resultList);
		System.out.println("'中国'".replaceAll("^'(.*)'$","$1"));
		System.out.println("\"\"".replaceAll("^\"(.*)\"$","$1"));
    }
}
