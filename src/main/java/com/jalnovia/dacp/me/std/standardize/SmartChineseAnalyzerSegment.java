package com.jalnovia.dacp.me.std.standardize;

/**
 * The second word segmenter of the standardisation classes, beside IKAnalyzerSegment. They make one
 * and call nothing on it, so it holds no segmentation of its own.
 */
public class SmartChineseAnalyzerSegment {
}
