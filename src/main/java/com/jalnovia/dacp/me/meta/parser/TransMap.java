/*
 * Records one source-to-target mapping: tables, fields, rule text, type and an id.
 */
package com.jalnovia.dacp.me.meta.parser;

 class TransMap{

         Integer id;
         String targetTab;
         String targetField;
         String sourceTab;
         String sourceField;
         String transRule;
         String mapType;
}
