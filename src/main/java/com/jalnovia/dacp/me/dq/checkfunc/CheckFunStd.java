/*
 * Checks object names against naming standards held in database tables, and maps column
 * descriptions onto a standard column library. The constructor loads table_element rows into
 * columnStdLib, keyed by both colname and colcnname. getStdColumn uses that library to attach the
 * matching standard row to each parsed JSON column. checkNamingStd reads the standard, splits the
 * object name into segments and loads the object's own record. For each detail row, it translates
 * the segment at std_seq through getNamingVal and compares it with a column of that record.
 * Results are result/remark maps from makeResultMap, which also keeps the latest one in chkResult.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
* @ClassName: CheckFunStd
* @Description:标准化的校验规则
*/ 
public class CheckFunStd {
	private Map<String, Object> columnStdLib = new HashMap<String, Object>();
	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	private Map<String,String> chkResult = new HashMap<String, String>();
	
	public CheckFunStd() {
		initColumnStdLib();
	}
	
	/** 
	* @Title: getNamingVal 
	* @Description: 根据传入的参数，组装为Map对象。
	*/ 
	private Map<String, Object> getNamingVal(String param){
		Map<String, Object> map = new HashMap<String, Object>();
		// Text that looks like a query is run, and its name and cnname columns form the map.
		// Otherwise it is a |-separated list of key,value pairs or bare keys, e.g. "A,Alpha|B"
		// gives {A=Alpha, B=B}.
		if(param.toLowerCase().trim().startsWith("select ") && param.toLowerCase().indexOf(" from ")>-1){
			List<Map<String, Object>> paramVal = jdbcTemplate.queryForList(param);
			for (int j = 0; j < paramVal.size(); j++) {
				map.put((String)paramVal.get(j).get("name"), paramVal.get(j).get("cnname"));
			}
		}else{
			if(param.contains("|")){
				String[] params = param.split("\\|");
		        for(int i=0;i<params.length;i++){ 
		           if(params[i].contains(",")){
		        	   String[] values = params[i].split(",");
		        	   map.put(values[0], values[1]);
		           }else{
		        	   map.put(params[i], params[i]);
		           }
		        }
			}else if (param.contains(",")) {
				String[] values = param.split(",");
				map.put(values[0], values[1]);
			} else {
				map.put(param, param);
			} 
		}
		return map;
	}
	
	/** 
	* @Title: getArrayForName 
	* @Description: 传入字符串，根据正则表达式，返回对象数组
	*/ 
	private String[] getArrayForName(String name){
		List<String> list = new ArrayList<String>();
	    // Takes each capitalized word and each digit run, so "OrderItem2Id" gives [Order, Item, 2,
	    // Id] while all-lowercase text such as "order" finds nothing and returns null.
	    Pattern pattern = Pattern.compile("[A-Z][a-z]+|[0-9]+");
	    Matcher matcher = pattern.matcher(name);    
	    while(matcher.find()){
	    	  list.add(matcher.group());
	    } 
	    if(list.size()==0)
	    	return null;
	    String[] result = new String[list.size()];
	    for(int i = 0; i < list.size(); i++) {
	    	result[i] = list.get(i);
	    }
	    return result;
	}
	
	 /**
	  * 校验命名是否符合标准(被调函数)
     * @param stdCode     //命名标准
     * @param objName     //要校验的对象
     * @return
     */
	public Map<String, String> checkNamingStd(String stdCode,String objName) {
		StringBuffer result = new StringBuffer();
		// quoteSqlValue doubles single quotes so the value stays inside the literal.
		String stdInfoSql = "select * from meta_object_naming_std where std_code ='"+ quoteSqlValue(stdCode)+ "'";
		List<Map<String, Object>> stdInfoList = jdbcTemplate.queryForList(stdInfoSql);
		if(stdInfoList.size()==0)
			return makeResultMap("error",  stdCode+"命名规范不存在");
		
		Map<String, Object> stdInfo = stdInfoList.get(0);//获取命名规范的基本信息
		
		String[] objNaming=null;
		if(!"".equals(stdInfo.get("split_char"))){
			// split_char is passed to String.split, so it is read as a regular expression; a name
			// that does not split is reported as not using the separator.
			objNaming = objName.split((String)stdInfo.get("split_char"));
			if(objNaming.length==1)
				return makeResultMap("error", "命名未用\""+stdInfo.get("split_char")+"\"分隔");
		}else{
			objNaming = getArrayForName(objName);
			if(objNaming==null)
				return makeResultMap("error", "命名未按驼峰命名法");
		}
		
		// The table and key column to search come from the standard row itself; only the first
		// matching record is used.
		List<Map<String, Object>> objInfoList = jdbcTemplate.queryForList("select * from "+ stdInfo.get("table_name") +" where "+stdInfo.get("field_name")+" = '"+quoteSqlValue(objName)+"'");
		if(objInfoList.size()==0)
			return makeResultMap("error", objName+"的信息未找到");
		Map<String, Object> objInfo = objInfoList.get(0);
		
		String sql = "SELECT rela_column,column_name,naming_val,std_seq FROM meta_object_naming_std_detail where std_code = '"+ quoteSqlValue(stdCode)+"' order by std_seq";
		List<Map<String, Object>> stdDetailList = jdbcTemplate.queryForList(sql); 
		for(int i = 0; i < stdDetailList.size(); i++) {
			Map<String, Object> stdDetail = stdDetailList.get(i);//每一条规范的附加值
			Map<String, Object> namingVal = getNamingVal((String)stdDetail.get("naming_val"));
			String colName = (String)stdDetail.get("rela_column");
			// std_seq is a zero-based segment index and 99 selects the last segment; e.g. with
			// "DW_ORDER_DAY" split on "_", seq 1 looks up ORDER. A seq past the last segment
			// leaves cnname empty.
			int stdSeq = Integer.parseInt(stdDetail.get("std_seq")+"");
			String cnname = "";
			if(stdSeq!=99 && stdSeq<objNaming.length){
				// Segments are upper-cased before lookup, so naming_val keys must be upper case to
				// match.
				cnname = (String)namingVal.get(objNaming[stdSeq].toUpperCase());
			}else if(stdSeq==99){
				cnname = (String)namingVal.get(objNaming[objNaming.length-1].toUpperCase());
			}
			// A missing translation or a case-insensitive mismatch with the record's rela_column
			// value adds that detail's column_name to the failure list.
			if (null == cnname || !cnname.equalsIgnoreCase((String)objInfo.get(colName))) {
				result.append((String)stdDetail.get("column_name"));
				result.append(",");
			}
		}

		if (result.length()>0)
			result = result.deleteCharAt(result.length()-1);
		
		if (result.length()>0) {
			return makeResultMap("error", "对象命名中"+result.toString()+"与其基本信息不匹配");
		}
		return makeResultMap("ok", "检查通过");
	}
	
	/** 
	* @Title: initColumnStdLib 
	* @Description: 初始化字段库标准字段的集合；
	*/ 
	public void initColumnStdLib(){
		// colname and colcnname both index the same row map; a later row with an equal key
		// replaces the earlier one.
		List<Map<String, Object>> columnStd = jdbcTemplate.queryForList("SELECT element_code  ,element_name colcnname ,filed_name colname,db2_type datatype,HADOOP_TYPE FROM table_element");
		for (int i = 0; i < columnStd.size(); i++) {
			Map<String, Object> column = columnStd.get(i);
			if(column.get("colname")!=null)
			    columnStdLib.put((String)column.get("colname"),column);
			if(column.get("colcnname")!=null)
				columnStdLib.put((String)column.get("colcnname"),column);
		}
	}
	
	/** 
	* @Title: getStdColumn 
	* @Description: 将输入的字段信息转换为标准的字段信息
	*/
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getStdColumn(String column){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Object obj = JsonHelper.getInstance().read(column);
	    // A JSON object is wrapped in a one-element list and an array is used as is; any other
	    // value gives an empty list.
	    if (obj instanceof Map) {
			list.add((Map)obj);
		} else if (obj instanceof List) {
			list = (List<Map<String, Object>>)obj;
		}
	    System.out.println(list);
	    for (int i = 0; i < list.size(); i++) {
	    	Map<String, Object> cm = list.get(i);
			// Entries are matched by colcnname only and are changed in place, gaining the standard
			// row under the key "resut".
			if(columnStdLib.containsKey(cm.get("colcnname"))){
				 cm.put("resut", columnStdLib.get(cm.get("colcnname")));
			}
		}
		return list;
	}
	
	private Map<String, String> makeResultMap(String result,String remark){
		// chkResult is replaced on every call, so it only reflects the most recent check.
		chkResult = new HashMap<String, String>();
		chkResult.put("result", result);
		chkResult.put("remark", remark);
	    return chkResult;
	}

	// 转义SQL字符串字面量中的单引号
	private static String quoteSqlValue(String value){
		// e.g. O'Neil becomes O''Neil; null comes back as null and then concatenates into the
		// query as the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
