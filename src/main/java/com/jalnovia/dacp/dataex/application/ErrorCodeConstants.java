/*
 * Declares a public class with no fields or methods.
 */
package com.jalnovia.dacp.dataex.application;

public class ErrorCodeConstants {

}
