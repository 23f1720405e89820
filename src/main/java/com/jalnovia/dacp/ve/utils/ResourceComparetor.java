package com.jalnovia.dacp.ve.utils;

import java.util.Comparator;

import org.springframework.core.io.Resource;

/**
 * Orders resources by their file name, so plug-in files are read in a fixed order.
 */
public class ResourceComparetor implements Comparator<Resource> {

	@Override
	public int compare(Resource r1, Resource r2) {
		// String.valueOf turns a null file name into "null", which then sorts as that text.
		return String.valueOf(r1.getFilename()).compareTo(String.valueOf(r2.getFilename()));
	}
}
