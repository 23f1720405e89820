package com.jalnovia.dacp.me.base.analyzer.cfg;

import java.util.List;

/**
 * The word segmentation settings of the IK Analyzer library (its dictionaries, and
 * IKAnalyzer.cfg.xml on the class path for extension and stop-word dictionaries), seen through
 * this package's Configuration.
 */
public class DefaultConfig implements Configuration, org.wltea.analyzer.cfg.Configuration {

	/**
	 * Every call reads or changes this IK configuration.
	 */
	private final org.wltea.analyzer.cfg.Configuration ik = org.wltea.analyzer.cfg.DefaultConfig.getInstance();

	/**
	 * Returns a new instance each time. It also implements the IK Configuration, which
	 * Dictionary.refresh casts it to.
	 */
	public static Configuration getInstance() {
		return new DefaultConfig();
	}

	public boolean useSmart() {
		return ik.useSmart();
	}

	public void setUseSmart(boolean useSmart) {
		ik.setUseSmart(useSmart);
	}

	public String getMainDictionary() {
		return ik.getMainDictionary();
	}

	public String getQuantifierDicionary() {
		return ik.getQuantifierDicionary();
	}

	public List<String> getExtDictionarys() {
		return ik.getExtDictionarys();
	}

	public List<String> getExtStopWordDictionarys() {
		return ik.getExtStopWordDictionarys();
	}
}
