package com.jalnovia.dacp.dps.test;

import com.jalnovia.dacp.util.ProcessCallback;

/**
 * Callback of a processor test run: each output line, then the end with the exit code
 * (getReturnCode).
 */
public abstract class ProcessTestCallback extends ProcessCallback {
}
