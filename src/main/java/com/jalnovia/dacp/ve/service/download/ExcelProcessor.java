/*
 * Callback contract for code that writes content through an IExcelWriter.
 */
package com.jalnovia.dacp.ve.service.download;

import com.jalnovia.dacp.ve.utils.IExcelWriter;

interface ExcelProcessor {
	void process (IExcelWriter writer);
}
