/*
 * Substitutes resolved variable values into a text. replaceString handles plain keys, looked up
 * directly in obj. replaceMap handles dotted keys of the form name.field by reading the nested map
 * obj[name] and then its field, after expanding indexed names through addNullVars. When a value is
 * missing, the placeholder text is replaced with NULL and recorded once, at the end of the list
 * ls.
 */
package com.jalnovia.dacp.dps.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetErrorVars {

	/**
	 * 在给定的字符串里替换不含.的变量
	 * @param text text
	 * @param key key值
	 * @param value value
	 * @return String
	 */
    public String replaceString(String text, String key, String value, Map<String, Object> obj, List ls){

        if (obj.get(key) == null) {
		    // Removing the value before adding it keeps each missing placeholder in ls only once,
		    // moved to the end.
		    ls.remove(value);
		    ls.add(value);
            return text.replace(value,"NULL");
        } else {
            return text.replace(value,obj.get(key).toString());
        }
    }

    /**
     * 在给定的字符串里替换含.的变量
     * @param text text,key key值,value value值
     * @return String
     */
   public  String replaceMap(String text, String key,String value, Map<String, String> hash, Map<String, Object> obj, List ls){
	   
	    // Only the first two segments are used, so a.b.c reads field b of a.
	    String[] str = key.split("\\.");
	    if(key.contains("[")) {
	    	// Expands list-valued variables so that an indexed name such as rows[1] becomes a key
	    	// of its own in obj.
	    	obj = addNullVars(key, obj);
	    }
	    hash = (Map<String, String>)obj.get(str[0]);
	    if(hash == null || hash.get(str[1]) == null){
	    	ls.remove(value);
		    ls.add(value);
            return text.replace(value,"NULL");
	    }else {
	    	 return text.replace(value,((Map<?, ?>) hash).get(str[1]).toString());
	    }   
    }
	    
       
		/**
		 * 根据传入的 name，构建对应列表
		 * @param name 数组变量名称
		 * @param obj 原始map对象
		 * @return Map<String, Object>
		 */
	    public static Map<String, Object> addNullVars(String name, Map<String, Object> obj) {

			String varName = name.substring(0,name.indexOf("["));

			Map<String,Object> rtn = new HashMap<String,Object>();

			Object instance = obj.get(varName);

			if (instance != null && instance instanceof List) {
				int i = 0;
				// With obj {rows: [m0, m1]} and name rows[1].id, rtn gets rows[0] mapped to m0 and
				// rows[1] mapped to m1, so replaceMap finds rows[1] as its first segment and reads
				// its id.
				for (Object inner : (List<?>)instance) {
					rtn.put(varName + "["+i+"]", inner);
					i++;
				}

			} else {
				// When no list exists, the name rows[1].id gives the key rows[1] mapped to {id:
				// "null"}, so the lookup returns the text "null" rather than the NULL that other
				// misses produce.
				String newVarName = name.substring(0,name.indexOf("."));
				String key = name.substring(name.indexOf(".")+1);
				Map<String,String> map = new HashMap<>();
				map.put(key,"null");
				rtn.put(newVarName, map);
			}
			//原集合最后加入，覆盖同名的键
			rtn.putAll(obj);
			return rtn;
		}

}
