/*
 * Declares a class with no fields or methods, so it carries no behavior.
 */
package com.jalnovia.dacp.me.collection.hive;

public class HiveCollectionController {

}
