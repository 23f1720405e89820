/*
 * Builds a new JavaScript ScriptEngine on each call, preferring Nashorn and falling back to
 * whatever engine is registered as JavaScript, with a warning logged on fallback.
 */
package com.jalnovia.dacp.util;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptEngineHelper {
    private static Logger LOG = LoggerFactory.getLogger(ScriptEngineHelper.class);

    public static ScriptEngine builderScriptEngine() {
        ScriptEngineManager sem = new ScriptEngineManager();
        ScriptEngine engine = null;
        try {
            engine = sem.getEngineByName("nashorn");
            if (engine == null) {
                LOG.warn(
                        "创建nashorn引擎失败，需要使用JDK 8。启用Rhino引擎，会导致性能下降并且语法不兼容");
                engine = sem.getEngineByName("JavaScript");
            }
        } catch (Exception e) {
            LOG.warn(
                    "创建nashorn引擎失败，需要使用JDK 8。启用Rhino引擎，{}会导致性能下降并且语法不兼容", e.getMessage());
            engine = sem.getEngineByName("JavaScript");
        }
        // Stays null if neither name resolves, so callers must check before evaluating scripts.
        return engine;
    }
}
