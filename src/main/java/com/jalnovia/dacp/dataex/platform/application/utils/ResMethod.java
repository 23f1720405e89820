/*
 * Exposes configuration properties to FreeMarker templates as a shared method variable.
 */
package com.jalnovia.dacp.dataex.platform.application.utils;

import com.jalnovia.dacp.core.Configuration;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResMethod implements TemplateMethodModel
{

    /**
     * Templates call it as resMethod("key").
     */
    @Autowired
    public void register(freemarker.template.Configuration configuration) throws TemplateModelException
    {
        // Spring calls this @Autowired method with the FreeMarker Configuration bean, so every
        // template sees the variable.
        configuration.setSharedVariable("resMethod", this);
    }

    public Object exec(List list) throws TemplateModelException
    {
        // Only the first argument is used as the key, and a call with no arguments throws
        // IndexOutOfBoundsException.
        return Configuration.getInstance().getProperty((String) list.get(0));
    }

}
