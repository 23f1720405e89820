/*
 * Contract for a pluggable segmenter: analyze takes an AnalyzeContext, reset takes nothing.
 */
package com.jalnovia.dacp.me.base.analyzer.core;

interface ISegmenter {

    void analyze(AnalyzeContext context);

    void reset();

}
