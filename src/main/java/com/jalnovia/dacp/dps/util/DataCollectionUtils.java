/*
 * Static helpers for data collection jobs; they read connection and table metadata through a
 * caller-supplied JdbcTemplate and the shared Configuration. Lookups catch their own exceptions,
 * log through LogWriter and return a fallback instead of throwing. The fallbacks differ by method:
 * null from fetchFtpSiteInfo, initCrtTabMeta and getCreateTableMeta; the literal string "null"
 * from getProperties, getXmlId, getTeamCode and getPropertyFromMap; and "none" from getDsType.
 * getCreateTableMeta builds a JSON config holding only xmlid, lets initCrtTabMeta merge the
 * tablefile row and the column list into it, and parses the result back into a map.
 */
package com.jalnovia.dacp.dps.util;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dp.executor.utils.DpExecutorUtils;
import com.jalnovia.dacp.dp.executor.utils.LogWriter;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCollectionUtils {

    /**
     * 对输出路径中的字段进行替换
     * @param escapePath 输出文件配置中的output属性值或者input属性值
     * @param data 施放args中的后台数据
     * @return
     */
    public static String mappEscapePath(String escapePath, Map<String, Object> data) {
        // Thin wrapper; the placeholder syntax and the handling of keys absent from data are those
        // of DpExecutorUtils.variableSubstitution.
        return DpExecutorUtils.variableSubstitution(escapePath, data);
    }

    /**
     * 根据参数名称获取ftp站点信息
     * @param ftpSite ftp站点配置名称
     * @return
     */
    public static String fetchFtpSiteInfo(String ftpSite, JdbcTemplate jdbcTemplate) {
        Map<String, Object> ftpInfo = null;
        String ftpSiteInfo = null;
        try {
            String fetchSql = "select * from data_trans_ftpserv where servname = ?";
            // Any exception in this block, from the query, from a null column whose toString
            // throws NullPointerException, or from encoding, is logged and leaves ftpSiteInfo
            // null.
            ftpInfo = jdbcTemplate.queryForMap(fetchSql, new Object[] { ftpSite });
            String ftptype = ftpInfo.get("ftptype").toString();
            String ip = ftpInfo.get("ip").toString();
            String username = ftpInfo.get("username").toString();
            String password = ftpInfo.get("password").toString();
            String port = ftpInfo.get("port").toString();
            ftpSiteInfo = String.format("%s://%s:%s@%s:%s/", ftptype, username, URLEncoder.encode(password, "UTF-8"), ip, port);
        } catch (Exception e) {
            LogWriter.addLog("WARN", "\u4e25\u91cd\u544a\u8b66\uff1a\u4ecedata_trans_ftpserv\u672a\u83b7\u53d6\u5230 \u6570\u636e\u6e90{} \u7684\u4fe1\u606f,{}",ftpSite ,e.getMessage());
        }

        return ftpSiteInfo;

    }

    /**
     * 初始化建表时候的元数据,封装数据缺少的元数据
     *
     * @param cfgStr 配置信息字符串
     * @return 返回配置信息文字方便打印
     */
    public static String initCrtTabMeta(String cfgStr, String teamCode, JdbcTemplate jdbcTemplate) {

        // cfgStr must parse to a JSON object, since the result is cast to a Map, and its xmlid
        // value must be a string.
        Map<String, Object> cfgObj = (Map) JsonHelper.getInstance().read(cfgStr);
        String xmlid = (String) cfgObj.get("xmlid");

        try {
            // 从元数据表tablefile中获取xmlId表的信息
            String fetchTableFileSql = Configuration.getInstance().getProperty("fetchTableFileSql");
            if ( null!=fetchTableFileSql && fetchTableFileSql.length()>0 ){
                Map<String, Object> tableFile = jdbcTemplate.queryForMap(fetchTableFileSql, new Object[] { xmlid });
                // Every column of the tablefile row is merged into the config and overwrites any
                // key of the same name that came from cfgStr.
                cfgObj.putAll(tableFile);
            }else{
                // A missing fetchTableFileSql is only logged; processing goes on with the config
                // unchanged.
                LogWriter.addLog("ERROR", "\u4e25\u91cd\u544a\u8b66\uff1a\u4ece\u914d\u7f6e\u6587\u4ef6\u4e2d\u672a\u83b7\u53d6\u5230fetchTableFileSql\u7684\u503c");
            }

        } catch (Exception e) {
            LogWriter.addLog("ERROR", "\u4e25\u91cd\u544a\u8b66\uff1a\u4ece\u5143\u6570\u636e\u8868tablefile\u4e2d\u672a\u83b7\u53d6xmlid {} \u7684\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5\u6570\u636e\u5e93\u540d\u53ca\u6a21\u578b\u540d\u79f0.{}", xmlid,e.getMessage() );
            // A failed tablefile lookup aborts the whole method with null, which
            // getCreateTableMeta passes on to its caller.
            return null;
        }
        // The configured SQL must take xmlid as its single positional parameter.
        String fetchColumnSql = DataCollectionUtils.getProperties("fetchColumnSql");

        if ( null!=fetchColumnSql && fetchColumnSql.length()>0 ){
            try {
                List<Map<String,Object>> columns = jdbcTemplate.queryForList(fetchColumnSql, new Object[] { xmlid });
                // An empty column list is only warned about, and the columns key is then left out;
                // a query exception instead aborts with null.
                if ( columns==null || columns.size() == 0 ){
                    LogWriter.addLog("WARN", "\u4ece\u5143\u6570\u636e\u8868column_val\u4e2d\u672a\u83b7\u53d6\u6570\u636e\u7f16\u53f7xmlID\uff1a{}\u7684\u5b57\u6bb5\u4fe1\u606f,{}",xmlid);
                }else{
                    cfgObj.put("columns",columns);
                }
            }catch (Exception e){
                LogWriter.addLog("ERROR", "\u4e25\u91cd\u544a\u8b66\uff1a\u4ece\u5143\u6570\u636e\u8868column_val\u4e2d\u672a\u83b7\u53d6\u6570\u636e\u7f16\u53f7xmlID\uff1a{}\u7684\u5b57\u6bb5\u4fe1\u606f,{}",xmlid,e.getMessage());
                return null;
            }
        }else{
            LogWriter.addLog("ERROR", "\u4e25\u91cd\u544a\u8b66\uff1a\u4ece\u914d\u7f6e\u6587\u4ef6\u4e2d\u83b7\u53d6fetchColumnSql\u5931\u8d25");
        }

        // Serialises the merged map back to JSON, so the result holds both the input keys and the
        // fetched metadata.
        return JsonHelper.getInstance().write(cfgObj);
    }

    public static Map<String, Object> getCreateTableMeta(String xmlid, String teamCode, JdbcTemplate jdbcTemplate) {

        Map<String, Object> cfgObj = new HashMap();
        cfgObj.put("xmlid",xmlid);
        // Round-trips through JSON so that callers holding only an xmlid reuse the merging logic
        // of initCrtTabMeta.
        String create = initCrtTabMeta(JsonHelper.getInstance().write(cfgObj), teamCode, jdbcTemplate);
        if(create==null) {
            return null;
        }

        return (Map) JsonHelper.getInstance().read(create);

    }

    /**
     * 获取数据库类型
     *
     * @param dsName
     * @return String
     */
    public static String getDsType(String dsName) {
        try {
            // Any exception from DataSourceHolder is logged and becomes the string "none", so
            // callers compare against that string rather than catching.
            return DataSourceHolder.getInstance().getDataSourceType(dsName);
        } catch (Exception e) {
            LogWriter.addLog("ERROR", "\u83b7\u53d6\u6570\u636e\u5e93\u7c7b\u578b\u51fa\u9519 \u6570\u636e\u6e90\uff1a{}\uff0c\u5f02\u5e38\uff1a{}",dsName,e.getMessage());
            return "none";
        }

    }

    /**
     * 获取配置属性
     * @param propertyName
     * @return
     */
    public static String getProperties(String propertyName) {
        String value = Configuration.getInstance().getProperty(propertyName);
        // Null and empty values are both treated as missing and become the four-character string
        // "null", not a Java null, so callers must compare with that string.
        if ( null==value || value.length()<=0 ){
            LogWriter.addLog("ERROR", "{}\u5c5e\u6027\u672a\u914d\u7f6e",propertyName);
            return "null";
        }
        return value;
    }

    /**
     * 根据表名，数据名获取 id
     * @param dataname 表名称
     * @param dsName  数据名
     * @param jdbc jdbc
     * @return String
     */
    public static String getXmlId(String dataname, String dsName,JdbcTemplate jdbc){
        String fetchSql = "select xmlId from tablefile where dataname=? and dbname=?";
        try {
            // Arguments follow the placeholder order: dataname first, then dsName.
            Map<String, Object> tableFile = jdbc.queryForMap(fetchSql, new Object[] { dataname , dsName});

            // A query exception, or a null xmlId that throws NullPointerException on toString, is
            // caught below and yields the string "null".
            return tableFile.get("xmlId").toString();
        } catch (Exception e) {
            LogWriter.addLog("ERROR", "\u4ecetablefile\u4e2d\u83b7\u53d6id\u5931\u8d25\uff0c\u6570\u636e\u5e93\uff1a{},\u8868\u540d\uff1a{},\u539f\u56e0\uff1a{}",dsName,dataname,e.getMessage());
            return "null";
        }
    }

    /**
     * 根据程序名获取team_code
     * @param proc_name 程序名
     * @param jdbc jdbc
     * @return String
     */
    public static String getTeamCode(String proc_name, JdbcTemplate jdbc) {
        String fetchSql = "select team_code from proc where proc_name=?";
        try {
            Map<String, Object> tableFile = jdbc.queryForMap(fetchSql, new Object[] { proc_name });

            // As in getXmlId, a failed query or a null team_code ends in the catch and returns the
            // string "null".
            return tableFile.get("team_code").toString();
        } catch (Exception e) {
            LogWriter.addLog("ERROR", "\u4eceproc\u4e2d\u83b7\u53d6team_code\u5931\u8d25\uff0c\u7a0b\u5e8f\u540d\uff1a{},\u539f\u56e0\uff1a{}", proc_name,e.getMessage());
            return "null";
        }

    }

    /**
     * 获取当期时间的指定格式
     * date_format的格式 "yyyyMMdd" "yyyyMM"...
     * 如果sql里边有变量，则变量使用${time}替换，time_model配置中也需要
     * @return
     */
    public static String getCurrentTimestampByFormate() {
        Date date = new Date();
        // date_format must be a SimpleDateFormat pattern, such as yyyyMMdd.
        SimpleDateFormat sdf = new SimpleDateFormat(getProperties("date_format"));

        String time = sdf.format( date );

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time",time);

        String time_model = getProperties("time_model");

        // time_model is a template that refers to ${time}; if the formatted time is T, a
        // time_model of "${time}00" yields T followed by 00.
        time = DpExecutorUtils.variableSubstitution(time_model,map);

        return time;
    }

    /**
     * 根据key从Map中取值
     * @return
     */
    public static String getPropertyFromMap(Map obj, String key) {
        // Null and empty-string values both count as missing; otherwise the value's toString is
        // returned, so non-string values such as numbers are converted. obj itself must not be
        // null.
        if ( obj.get(key) != null && obj.get(key).toString().length()>0 ){
            return obj.get(key).toString();
        }
        LogWriter.addLog("DEBUG", "{}\u5c5e\u6027\u4e0d\u5b58\u5728",key);
        return "null";
    }

    /**
     *  获取指定团队，指定用户名的密码
     * @param dsName
     * @param teamCode
     * @param jdbcTemplate
     * @return （username,password）
     */
    public static Map<String,Object> fetchDBUserInfoByTeam(String dsName, String teamCode, JdbcTemplate jdbcTemplate) {
        Map<String, Object> dbUserInfo = null;
        try {
            // A team code of four or more characters selects data_trans_database, matched on both
            // dbname and team_code; a null or shorter code falls back to metadbcfg, matched on
            // dbname alone, whose query selects no driverclassname.
            if(teamCode != null && teamCode.length() >= 4){
                String fetchSql = "select username,password,url,driverclassname,localalias alias from data_trans_database where dbname = ? and team_code=?";
                dbUserInfo = jdbcTemplate.queryForMap(fetchSql, new Object[] { dsName,teamCode });
            }else{
                String fetchSql = "SELECT username,password,url, alias FROM metadbcfg where dbname = ?";
                dbUserInfo = jdbcTemplate.queryForMap(fetchSql, new Object[] { dsName });
            }

            String password = dbUserInfo.get("password").toString();
            // The stored password is replaced with the output of DesCipher.decrypt in the returned
            // map; if decryption throws, the map is still returned holding the stored value.
            dbUserInfo.put("password",DesCipher.decrypt(password));

        } catch (Exception e) {
            LogWriter.addLog("ERROR", "\u4e25\u91cd\u544a\u8b66\uff1a\u4ecedata_trans_database\u672a\u83b7\u53d6\u5230 \u6570\u636e\u6e90{} \u591a\u56e2\u961f\u7ec4\u7528\u6237{}\u7684\u5bc6\u7801\u672a\u53d6\u5230,{}",dsName,teamCode,e.getMessage());
        }

        // null when the query fails, so callers must check it before reading username or password.
        return dbUserInfo;
    }

}
