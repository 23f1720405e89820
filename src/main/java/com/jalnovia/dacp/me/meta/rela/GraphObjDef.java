/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalnovia.dacp.me.meta.rela;

public class GraphObjDef {
}
