/*
 * Converts objects to and from XML with one Jackson XmlMapper held by a static singleton. write
 * renames the default root names of lists and maps to list and data. The untyped read recognises
 * either list form to choose List or Map as the target, so a list written here reads back as a
 * List.
 */
package com.jalnovia.dacp.util;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class XmlHelper {
    private static XmlHelper HELPER = new XmlHelper();

    private XmlMapper mapper;

    private XmlHelper() {
        mapper = new XmlMapper();
    }

    public static XmlHelper getInstance() {
        return HELPER;
    }

    public String write(Object object) {
        StringWriter sw = new StringWriter();
        try {
            // On an IOException the writer's partial content, possibly empty, is still returned.
            mapper.writeValue(sw, object);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String result = sw.toString();
        if (result.length() > 17) {
            return result.replaceAll("ArrayList", "list").replaceAll("LinkedHashMap", "data");
        } else {
            return result;
        }
    }

    public Object read(String string) {
        // A null string throws NullPointerException here; parse failures are printed and yield
        // null.
        string = string.trim();
        Object obj = null;
        try {
            Class cls = Map.class;
            if ((string.startsWith("<list>") && string.endsWith("</list>"))
                    || (string.startsWith("<ArrayList>") && string.endsWith("</ArrayList>"))) {
                cls = List.class;
            }
            obj = mapper.readValue(string, cls);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public <T> T read(String string, Class<T> clz) {
        string = string.trim();
        T obj = null;
        try {
            obj = mapper.readValue(string, clz);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
