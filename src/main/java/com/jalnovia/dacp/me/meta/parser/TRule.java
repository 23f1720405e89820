/*
 * Describes one rule: sequence number, text, type, alias and a map of referenced fields.
 */
package com.jalnovia.dacp.me.meta.parser;

import java.util.HashMap;
import java.util.Map;

class TRule { 
   Integer     seq;
   String      ruleText;
   String      ruletype;
   String      ruleAlias;
   public Map refFields=new HashMap();
}
