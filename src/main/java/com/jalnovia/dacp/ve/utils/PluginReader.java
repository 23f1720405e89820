/*
 * Resolves every resource matching a location pattern through the request's Spring web application
 * context, sorts them with ResourceComparetor, and joins the text of each readable one into a
 * single string, read as UTF-8.
 */
package com.jalnovia.dacp.ve.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.io.Resource;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * 动态资源读取
 * @ClassName PluginReader
 */
public class PluginReader {

    public static String reader(HttpServletRequest request, String matchs) {
        // The request must have passed through DispatcherServlet, which stores the context under
        // this attribute.
        WebApplicationContext ctx = (WebApplicationContext) request.getAttribute(DispatcherServlet.WEB_APPLICATION_CONTEXT_ATTRIBUTE);

        // 读取匹配的资源内容
        StringBuilder content = new StringBuilder();
        try {
            Resource[] resources = ctx.getResources(matchs);
            Arrays.sort(resources,new ResourceComparetor());

            for (Resource resource : resources) {
                if (resource != null && resource.isReadable()){
                    // 解析内容 拼接
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.getInputStream(), "utf-8"))) {
                        String tmp = null;
                        while ((tmp = reader.readLine()) != null) {
                            content.append(tmp).append("\r\n");
                        }
                    }
                    // An extra line break separates resources, so files "a" and "b" give
                    // "a\r\n\r\nb\r\n\r\n".
                    content.append("\r\n");
                }
            }
        } catch (IOException e) {
            // An IOException stops reading, and the text gathered so far is still returned.
            e.printStackTrace();
        }
        return content.toString();
    }

}
