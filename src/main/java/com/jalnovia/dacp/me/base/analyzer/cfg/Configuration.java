/*
 * Declares the settings the analyzer reads: a smart-mode flag with setter, and the main,
 * quantifier, extension and stop-word dictionary names.
 */
package com.jalnovia.dacp.me.base.analyzer.cfg;

import java.util.List;

public interface Configuration {
    public boolean useSmart();

    public void setUseSmart(boolean useSmart);

    public String getMainDictionary();

    public String getQuantifierDicionary();

    public List<String> getExtDictionarys();

    public List<String> getExtStopWordDictionarys();
}
