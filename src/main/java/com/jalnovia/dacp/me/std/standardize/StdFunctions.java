package com.jalnovia.dacp.me.std.standardize;

import java.util.HashMap;
import java.util.Map;

/**
 * Every check returns a new map and ignores its argument, so callers get an empty result.
 */
public class StdFunctions {
	
	public Map stdCheckDataNamePrefix(Map map){
		Map result = new HashMap();
		
		// This prefix check is the only one that puts an entry, an empty key with an empty value.
		result.put("", "");
		return result;
	}
	
	public Map stdCheckDataNameSuffix(Map map){
		Map result = new HashMap();
		
		return result;
	}
	
	public Map stdCheckDataNameLength(Map map){
		Map result = new HashMap();
		
		return result;
	}
	
	public Map stdCheckDataNameMode(Map map){
		Map result = new HashMap();
		
		return result;
	}
	
	public Map stdCheckDataCNName(Map map){
		Map result = new HashMap();
		
		return result;
	}
	
	public Map stdCheckColumnCNName(Map map){
		Map result = new HashMap();
		
		return result;
	}

	
	public static void main(String[] args){
	}
}
