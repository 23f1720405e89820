/*
 * Holds the JSON settings read from the classpath resource conf/dacp_cache.conf, which are parsed
 * once into a map when the class loads. get looks up top-level keys such as cache-conf.
 */
package com.jalnovia.dacp.plugin;

import com.jalnovia.dacp.util.JsonHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginConfig {

    /**
     * Created eagerly during class initialisation, so getInstance needs no locking.
     */
    private static PluginConfig conf = new PluginConfig();

    private Logger LOG = LoggerFactory.getLogger(PluginConfig.class);

    private Map<String, Object> attributes = null;

    private PluginConfig(){
        String confFileName = "dacp_cache.conf";
        try{
            LOG.info("读取dacp_cache.conf插件配置：conf/"+confFileName);
            InputStream in=PluginConfig.class.getClassLoader().getResourceAsStream("conf/"+confFileName);
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(in,"utf-8"));
            String line = null;
            while((line=br.readLine())!=null){
                // Appending the newline keeps the file's line breaks in the text handed to the
                // JSON parser.
                sb.append(line).append("\n");
            }
            attributes = (Map<String, Object>) JsonHelper.getInstance().read(sb.toString());
        }catch (Exception e){
            LOG.warn("读取dacp_cache插件配置文件错误：conf/"+confFileName);
        }

    }

    public Object get(String key){
        return attributes.get(key);
    }

    public static PluginConfig getInstance(){
        return conf;
    }

}
