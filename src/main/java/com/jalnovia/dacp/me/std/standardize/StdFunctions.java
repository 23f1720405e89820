/*
 * Six check methods each take a map and return a new HashMap. stdCheckDataNamePrefix puts one
 * entry with an empty key and value, the others return the map empty, and main does nothing.
 */
package com.jalnovia.dacp.me.std.standardize;

import java.util.HashMap;
import java.util.Map;

public class StdFunctions {
	
	public Map stdCheckDataNamePrefix(Map map){
		Map result = new HashMap();
		
		result.put("", "");
		return result;
	}
	
	public Map stdCheckDataNameSuffix(Map map){
		return new HashMap();
	}
	
	public Map stdCheckDataNameLength(Map map){
		return new HashMap();
	}
	
	public Map stdCheckDataNameMode(Map map){
		return new HashMap();
	}
	
	public Map stdCheckDataCNName(Map map){
		return new HashMap();
	}
	
	public Map stdCheckColumnCNName(Map map){
		return new HashMap();
	}

	
	public static void main(String[] args){
	}
}
