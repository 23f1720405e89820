/*
 * Holds one FROM-clause table entry: text, type, alias, name, join level and a nested
 * SelectParser.
 */
package com.jalnovia.dacp.me.meta.parser;

class  TFromTable{    
	Integer     joinlevel;
	String      tableText;
	String      tableType;
	String      tableAlias;
    String      tableName;
    SelectParser    subSelect;

}
