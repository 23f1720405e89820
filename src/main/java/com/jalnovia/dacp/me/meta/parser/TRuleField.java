/*
 * Describes one field a rule refers to: text, prefix, alias, table, name and a child rule.
 */
package com.jalnovia.dacp.me.meta.parser;

class TRuleField {
   String     fieldtext;
   String     fieldPrefix;
   String     fieldalias;
   String     tabAlias;
   String     tabname;
   String     fieldname;
   String     isTableField;
   TRule   refChildRule;
}
