/*
 * Gathers tabular data for spreadsheet downloads and shapes column headers for the sheet writer.
 * Rows come either from SQL through queryList or from a JSON HTTP GET through fetchRestUrlData.
 * queryList caps each result at 63000 rows, upper-cases column keys and can pass every cell
 * through a FieldHander, which the cache-aware getData and handleSqlStore use to swap raw codes
 * for cached display text. transHeader turns column definitions into a label matrix and fills
 * caller-supplied lists with the column order and per-column formatting, reading bindStoreType,
 * which must be set before the call. replaceSql and fillStateOptions prepare the SQL and control
 * values, and every sheet or image write is passed on to VeExcelSheetWriterHelper.
 */
package com.jalnovia.dacp.ve.service.download;

import com.jalnovia.dacp.cache.AutoDataCacheContext;
import com.jalnovia.dacp.cache.CacheServer;
import com.jalnovia.dacp.cache.DataCacheContext;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.DataSourceHolder;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.ve.controllers.VeDownloadController;
import com.jalnovia.dacp.ve.utils.IExcelWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.WebRequest;

@Component
public class VeDownloadUtils {

    private static Logger LOG = LoggerFactory.getLogger(VeDownloadUtils.class);
    
    /**
     * Every sheet and image write in this class is handed to this helper, which owns the actual
     * spreadsheet layout.
     */
    @Autowired
    private VeExcelSheetWriterHelper veExcelSheetWriterHelper;
    
    /**
     * Matches one brace-delimited placeholder with no closing brace inside, such as "{unit}", so
     * nested braces are not supported.
     */
    private static final Pattern HEADER_VAL_PATTERN = Pattern.compile("\\{[^\\}]*\\}");
    
    /**
     * 绑定的store类型
     */
    private String bindStoreType;
    
    
    public String getBindStoreType() {
		return bindStoreType;
	}

	public void setBindStoreType(String bindStoreType) {
		this.bindStoreType = bindStoreType;
	}

    public JdbcTemplate getJdbcTemplate(String dataSource) {
        return new JdbcTemplate(dataSource);
    }

    /**
     * An empty or null userName falls back to the single-argument overload, so the password is
     * ignored then; otherwise the data source is looked up with the given credentials.
     */
    public JdbcTemplate getJdbcTemplate(String dataSource, String userName, String password) {
        JdbcTemplate jdbcTemplate = null;
        if (!StringUtils.isEmpty(userName)){
            jdbcTemplate = new JdbcTemplate(DataSourceHolder.getInstance().getDataSource(dataSource, userName, password), false);
        }else{
            return getJdbcTemplate(dataSource);
        }
        return jdbcTemplate;
    }

    /**
     * Returns null when the request, URI building or reading fails, or when the JSON is neither an
     * array nor an object; the error is only printed or logged.
     */
    List<Map<String, Object>> fetchRestUrlData(String url) {
        List<Map<String, Object>> queryList = null;
        CloseableHttpClient httpClient = HttpClients.createDefault();
        try {
            // Splitting the URL and rebuilding it through the multi-argument URI constructor lets
            // characters that are illegal in a URI, such as spaces in the query, be quoted instead
            // of rejected.
            URL u = new URL(url);
            CloseableHttpResponse response = httpClient.execute(new HttpGet(
                    new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef())));
            try {
                String respStr = EntityUtils.toString(response.getEntity());
                // A JSON array is taken as the row list as is; a single JSON object becomes a list
                // with exactly one row.
                Object obj = JsonHelper.getInstance().read(respStr);
                if (obj instanceof List)
                    queryList = (List<Map<String, Object>>) obj;
                else if (obj instanceof Map) {
                    Map<String, Object> aRow = (Map<String, Object>) obj;
                    queryList = new ArrayList<Map<String, Object>>();
                    queryList.add(aRow);
                } else {
                    LOG.error("http下载的数据结构不正确");
                }
            } finally {
                // The inner finally frees the response even when reading or parsing the body
                // throws; the outer finally closes the client on every path.
                response.close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(httpClient);
        }
        return queryList;
    }

    /**
     * Returns a matrix with one row per header level and one column per kept column, and appends
     * the kept dataIndex values, in order, to returnSeqColNames. Example: labels "Sales,Q1" and
     * "Total" give deep 2, with matrix[0] = {"Sales","Total"} and matrix[1] = {"Q1", null}, so
     * shorter labels leave null cells in the lower levels. When oriHeader is null, columnNames
     * must be non-null.
     */
    public String[][] transHeader(List<Map<String, Object>> oriHeader, Map<String, Object> columnNames,
            List<String> returnSeqColNames, List<Map<String, Object>> returnColProps) {
        if (oriHeader != null) {
            // deep is the largest comma-segment count over all columns, including columns dropped
            // later, so some matrix rows can end up all null.
            int deep = 0;// 表头层数
            List<Map<String, Object>> filterHeader = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < oriHeader.size(); i++) {
                Map<String, Object> column = oriHeader.get(i);
                String dataIndex = (String) column.get("dataIndex");
                String label = (String) column.get("label");

                int length = 0;
                if (label != null)// 求出表头层数
                    length = label.split(",").length;
                if (deep == 0)
                    deep = length;
                if (length > deep)
                    deep = length;

                // A dataIndex can be an expression, so every column name it references is checked,
                // not just the raw string.
                List<String> dataIndexList = getDataIndexList(dataIndex);
                boolean flag = true;
                // When columnNames is null or the store type is one of the three listed, flag
                // stays true and every column with a dataIndex is kept.
                if (columnNames != null && //数据库能根据body中的sql信息获取列，
                		!"ve.KpiListStore".equals(getBindStoreType()) && //KpiListStore和KpiListMultiDimStore对导出列做了处理，所以isValidateColumn取到的总是false
                		!"ve.KpiListMultiDimStore".equals(getBindStoreType()) &&
                		!"ve.KpiTrendMultiDimListStore".equals(getBindStoreType())) {
                    // The column is kept only if each name in its expression appears in
                    // columnNames, either as written or upper-cased.
                    flag = isValidateColumn(columnNames, dataIndexList);//flag表示是否需要转换,如果获取的列名能够在body中的sql中找到，则需要处理
                }
                // Columns without a dataIndex are always dropped, since they have no data to map
                // to.
                if (dataIndex != null && flag) {
                    filterHeader.add(column);
                }
            }
            String[][] matrix = new String[deep][filterHeader.size()];// dataIndex中字段顺序才代表正确的表头顺序
            for (int i = 0; i < filterHeader.size(); i++) {
                Map<String, Object> column = filterHeader.get(i);
                String dataIndex = (String) column.get("dataIndex");
                String label = (String) column.get("label");
                // A column with no label fills no header cell, but it still takes a slot in the
                // column order.
                String[] labels = label == null ? new String[0] : label.split(",");
                for (int j = 0; j < labels.length; j++) {
                	// Placeholders such as "{unit}" are filled in from columnNames before the
                	// label goes into the matrix.
                	labels[j] = replaceHeaderVal(labels[j], columnNames);
                    matrix[j][i] = labels[j];
                }
                // Kept in the same order as the matrix columns, so position i in returnSeqColNames
                // matches column i of the header.
                returnSeqColNames.add(dataIndex);// 生成正确的dataIndex顺序，包括重复sql

                // Every kept column adds exactly one props map, so returnColProps lines up index
                // by index with returnSeqColNames.
                if (returnColProps != null) {// 解析列设置的属性，如width,className
                    String width = (String) column.get("width");
                    String align = (String) column.get("className");
                    String fontSize = (String) column.get("fontSize");
                    String titleFontSize = (String) column.get("titleFontSize");
                    Map<String, Object> props = new HashMap<String, Object>();
                    // Alignment comes from the end of className: "x-grid-right" gives right,
                    // "x-left" gives left, and any other non-empty value gives center. An empty or
                    // missing className adds no align key.
                    if (align != null && align.length() > 0) {
                        if (align.endsWith("left"))
                            props.put("align", "left");
                        else if (align.endsWith("right"))
                            props.put("align", "right");
                        else
                            props.put("align", "center");
                    }
                    if (fontSize != null && isNumber(fontSize)) {
                        props.put("fontSize", Integer.valueOf(fontSize));
                    }
                    if (titleFontSize != null && isNumber(titleFontSize)) {
                        props.put("titleFontSize", Integer.valueOf(titleFontSize));
                    }
                    // A width of "auto", or one that fails isNumber (for example "0" or "12.5"),
                    // is stored as 0.
                    if (width != null && !"auto".equalsIgnoreCase(width) && isNumber(width)) {
                        props.put("width", Integer.valueOf(width));
                    } else
                        props.put("width", 0);
                    returnColProps.add(props);
                }
            }
            return matrix;
        } else {// oriHeader为null，用客户端返回的列名
            // With no header definitions, the column order is whatever the columnNames map yields
            // on iteration, and no matrix is built.
            Iterator iterator = columnNames.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iterator.next();
                returnSeqColNames.add(entry.getKey());
            }
            return null;
        }
    }

    /**
     * 获取表达式中的列名
     *
     * @param dataIndexs
     * @return
     */
    public List<String> getDataIndexList(String dataIndexs) {
        if (dataIndexs == null)
            return null;
        String regex = "[\\(\\)\\+\\-\\*\\/]";
        List<String> dataIndexList = new ArrayList<String>();
        String[] dataIndexArray = dataIndexs.split(regex);
        for (String dataIndex : dataIndexArray) {
            // Example: "(sum_a+b)/2" splits into "", "sum_a", "b", "", "2". The empty pieces and
            // the number 2 are dropped, and so is any piece containing a dot, such as "t.col". The
            // result is ["sum_a", "b"], with duplicates kept only once.
            dataIndex = dataIndex.trim();
            // dataIndex是数字或字符串，表达式运算中有可能用到1或"0",不将1或"0"添加到列名队列中
            if (!isNumber(dataIndex) && !"".equals(dataIndex) && !dataIndex.contains(".") && !dataIndexList.contains(dataIndex)) {
                dataIndexList.add(dataIndex);
            }
        }
        return dataIndexList;
    }

    /**
     * 判断是否仅合法列组成
     *
     * @param columnNames
     * @param dataIndexList
     * @return
     */
    private boolean isValidateColumn(Map<String, Object> columnNames, List<String> dataIndexList) {
        // An empty or null name list counts as not valid, so a column whose expression has no
        // usable name is dropped by transHeader.
        if (dataIndexList == null || dataIndexList.size() == 0)
            return false;
        boolean flag = false;
        for (String dataIndex : dataIndexList) {
            // The check stops at the first name found under neither its own case nor upper case.
            // Example: ["amt","qty"] against keys {"AMT"} returns false on "qty".
            flag = columnNames.containsKey(dataIndex) || columnNames.containsKey(dataIndex.toUpperCase());
            if (!flag) //某一列没在客户端上查询的列名中
                break;
        }
        return flag;
    }

    /**
     * Accepts an optional sign followed by a non-zero digit and more digits: "12", "-3" and "+7"
     * match, while "0", "007", "1.5" and "" do not. The text must be non-null.
     */
    Pattern pattern = Pattern.compile("^[-\\+]?[1-9][\\d]*$");

    private boolean isNumber(String text) {
        return pattern.matcher(text.trim()).matches();
    }

    /**
     * 调用js中的sqlReplace函数替换sql，出错时返回原sql
     */
    public String replaceSql(String sql, Map<String, Object> stateOptions) {
        // The script file sqlReplace.js is loaded from the classpath and evaluated on every call,
        // then its sqlReplace function gets the SQL and the state. Any failure is printed and the
        // SQL is returned unchanged.
        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("nashorn");
        boolean isNashorn = false;
        // When no nashorn engine exists, the generic "javascript" engine is used instead.
        if (engine == null) {//1.6中无nashorn脚本引擎
            engine = mgr.getEngineByName("javascript");
            isNashorn = false;
        }
        InputStream in = VeDownloadUtils.class.getClassLoader().getResourceAsStream("dacp-view/ve/js/util/sqlReplace.js");
        try {
            // If the resource is missing, in is null; the resulting exception is caught below and
            // the original SQL is returned.
            Reader reader = new InputStreamReader(in, "UTF-8");
            engine.eval(reader);
            Invocable inv = (Invocable) engine;
            LOG.info("oriSql:" + sql);
            LOG.info("isNashorn:" + (isNashorn ? stateOptions : JsonHelper.getInstance().write(stateOptions)));
            // Because isNashorn stays false on both paths here, the state goes to the script as
            // JSON text with CR and LF removed, not as a Java map.
            sql = (String) inv.invokeFunction("sqlReplace", sql, isNashorn ? stateOptions : JsonHelper.getInstance().write(stateOptions).replaceAll("\n|\r", ""));
            return sql;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return sql;
    }

    /**
     * 填充控件值
     *
     * @param stateOptions
     * @param itemDefs
     * @return
     */
    public Map<String, Object> fillStateOptions(Map<String, Object> stateOptions, List<Map<String, Object>> itemDefs) {
    	// Defaults are filled in only when no state was passed and item definitions exist. In
    	// every other case stateOptions is returned as given, and null inputs return null.
    	if(stateOptions == null && itemDefs != null){//没有传递该参数时，如果种类允许，补充默认值
	    	stateOptions = new HashMap<String, Object>();
	    	for (Map<String, Object> itemDef : itemDefs) {
	    		// Buttons carry no value and are left out of the result map.
	    		if("button".equals(itemDef.get("type"))) continue;
	            if ("date".equals(itemDef.get("type"))) {// 对于日期型赋值
	                String val = (String) itemDef.get("value");
	                String dateFormat = (String) itemDef.get("format");
	                String dtSql = (String) itemDef.get("sql");
	                String defaultVal = "";
	                // The date default is chosen in this order: the result of the item's SQL on
	                // its data source, then an existing non-empty value, then calDefDate's first
	                // date for the item's format.
	                if (dtSql != null && dtSql.length() > 0) {
	                    String dateDs = (String) itemDef.get("dataSource");
	                    defaultVal = getJdbcTemplate(dateDs, null, null).queryForObject(dtSql, String.class);
	                } else if (val != null && val.length() > 0) {
	                    defaultVal = val;
	                } else {
	                    defaultVal = calDefDate(dateFormat)[0];
	                }
	                // The item's value is overwritten only when the chosen default is non-empty; a
	                // null SQL result keeps whatever value was there.
	                if (defaultVal != null && defaultVal.toString().length() > 0) {
	                    itemDef.put("value", defaultVal);
	                }
	            } else if ("areaControl".equals(itemDef.get("type"))) {// 对于地点型赋值
	                // Builds the chain from defaultValue up through its ancestors, using the area
	                // rows from the item's SQL, which need id, name, pid and lvl columns.
	                String defaultValue = (String) itemDef.get("defaultValue");
	                String sql = (String) itemDef.get("sql");
	                List<Map<String, Object>> areas = getJdbcTemplate(itemDef.get("dataSource").toString(), null, null).queryForList(sql);
	                Object areaId = defaultValue;
	                // With no area rows the loop never runs and the value becomes an empty list.
	                boolean flag = areas.isEmpty();
	                List<Map<String, Object>> _value = new ArrayList<Map<String, Object>>();// 默认的值
	                // Each round rescans the rows from the start for the current areaId. Example:
	                // with rows C(pid B), B(pid A) and A(pid A), starting at "C" gives [C, B, A]
	                // and stops at A because its pid equals its id.
	                while (!flag) {
	                    int count = 0;
	                    for (Map<String, Object> area : areas) {
	                        // flag turns true after the last row is checked, so a round that finds
	                        // no match ends the walk instead of looping forever.
	                        flag = ++count == areas.size();
	                        // The match uses String.equals on the row's id, so an id column that
	                        // does not come back as a String never matches.
	                        if (String.valueOf(areaId).equals(area.get("id"))) {
	                            Map<String, Object> itemVal = new HashMap<String, Object>();
	                            itemVal.put("id", area.get("id"));
	                            itemVal.put("name", area.get("name"));
	                            itemVal.put("pid", area.get("pid"));
	                            itemVal.put("areaLevelName", area.get("lvl"));
	                            _value.add(itemVal);
	                            areaId = area.get("pid");
	                            // The walk also stops at a row whose id is null or empty.
	                            flag = String.valueOf(area.get("pid")).equals(area.get("id")) || area.get("id") == null || "".equals(area.get("id"));
	                            break;
	                        }
	                    }
	                }
	                itemDef.put("value", _value);
	            }
	            // The whole item definition, changed in place, is stored under the item's id, not
	            // just its value.
	            stateOptions.put((String)itemDef.get("id"), itemDef);
	        }
	   }
    	return stateOptions;
    }

    /**
     * 计算默认日期：月格式往前推一个月（日期先减3天），日格式取前一天；
     * 第二个值在此基础上月格式再减3个月，日格式再减6天
     *
     * @param dateFormat
     * @return
     */
    private String[] calDefDate(String dateFormat) {
        // Returns two dates in dateFormat; with no format given, day format "yyyyMMdd" is used.
        if (dateFormat == null) {
            dateFormat = "yyyyMMdd";
        }
        String[] defaultTime = new String[2];
        Calendar cal = GregorianCalendar.getInstance();
        // A format that is six characters long once "-" and "/" are removed (for example "yyyy-MM"
        // or "yyyyMM") is treated as monthly. Any other length is treated as daily.
        if (dateFormat.replaceAll("-", "").replaceAll("/", "").length() == 6) {
            cal.add(Calendar.DATE, -3);
            cal.add(Calendar.MONTH, -1);
        } else {
            cal.add(Calendar.DATE, -1);
        }
        // Monthly: step back 3 days, then one month, so early in a month the result can land two
        // months back. Daily: yesterday.
        defaultTime[0] = new SimpleDateFormat(dateFormat).format(cal.getTime());
        // The second date moves on from the first: three more months back when monthly, six more
        // days back when daily, which makes it seven days before today.
        if (dateFormat.replaceAll("-", "").replaceAll("/", "").length() == 6) {
            cal.add(Calendar.MONTH, -3);
        } else {
            cal.add(Calendar.DATE, -6);
        }
        defaultTime[1] = new SimpleDateFormat(dateFormat).format(cal.getTime());

        return defaultTime;
    }

    /**
     * 判断是否为计算表达式
     *
     * @param dataIndexs
     * @return
     */
    public boolean isCalculate(String dataIndexs) {
        // The string is split on the same operator and bracket set that getDataIndexList uses;
        // dataIndexs must be non-null.
        String regex = "[\\(\\)\\+\\-\\*\\/]";
        String[] dataIndexArray = dataIndexs.split(regex);
        // One piece means no operator: "a" gives false and "a+b" gives true. "(a)" also gives
        // true, because the leading bracket produces an extra empty piece.
        if (dataIndexArray.length == 1) {
            return false;
        }
        return true;
    }

    /**
     * 用于测试replace是否与js逻辑保持一致
     */
    public static void main(String[] args) {
        // Evaluates sqlReplace.js against the sample SQL and state below and prints the result, so
        // the Java side can be compared with the script's output.
        ScriptEngineManager mgr = new ScriptEngineManager();
        ScriptEngine engine = mgr.getEngineByName("nashorn");
        boolean isNashorn = false;
        if (engine == null) {//1.6中无nashorn脚本引擎
            engine = mgr.getEngineByName("javascript");
            isNashorn = false;
        }
        InputStream in = VeDownloadUtils.class.getClassLoader().getResourceAsStream("dacp-view/ve/js/util/sqlReplace.js");
        try {
            engine.eval(new InputStreamReader(in));
            String sql = "select {colPiece}, '$F{\"2013\".substr(2)}',sum(ind1) col_alias_1,decimal(sum(ind1),16,4)/sum(ind2) todayOnYesterday,sum(ind2) col_alias_2,sum(ind3) col_alias_3,sum(ind4) col_alias_4,sum(ind5) col_alias_5,sum(ind6) col_alias_6,decimal(sum(ind10),15,5)/case when (sum(ind10)+sum(ind11)+sum(ind12))=0 then null else (sum(ind10)+sum(ind11)+sum(ind12)) end col_alias_7,decimal(sum(ind11),15,5)/case when (sum(ind10)+sum(ind11)+sum(ind12))=0 then null else (sum(ind10)+sum(ind11)+sum(ind12)) end col_alias_8,decimal(sum(ind12),15,5)/case when (sum(ind10)+sum(ind11)+sum(ind12))=0 then null else (sum(ind10)+sum(ind11)+sum(ind12)) end col_alias_9,decimal(sum(ind13),15,5)/case when (sum(ind13)+sum(ind14)+sum(ind15))=0 then null else (sum(ind13)+sum(ind14)+sum(ind15)) end col_alias_10,decimal(sum(ind14),15,5)/case when (sum(ind13)+sum(ind14)+sum(ind15))=0 then null else (sum(ind13)+sum(ind14)+sum(ind15)) end col_alias_11,decimal(sum(ind15),15,5)/case when (sum(ind13)+sum(ind14)+sum(ind15))=0 then null else (sum(ind13)+sum(ind14)+sum(ind15)) end col_alias_12,sum(ind7) col_alias_13,sum(ind8) col_alias_14,sum(ind9) col_alias_15from pt.report_total a  where report_code='COLLEGE_REP_1' {condiPiece}                              group by {groupPiece}{orderPiece} ";
            String paramStr = "{\"area\":{\"id\":\"area\", \"fieldLabel\":null, \"defaultValue\":\"HB.WH.01\", \"disableLevel\":false, \"disableLevelOffset\":null, \"grouping\":true, \"sql\":\"select * from\r\n"
                    + " (values ('','湖北','',1,0)) c(id,name,pid,lvl,seq) union all select area_code id,area_name name,'HB' pid,1 lvl,area_id seq from mk.bt_area union all select county_code id,county_name name,area_code pid,2 lvl,county_id seq from mk.bt_area_all order by lvl,seq,id\", \"type\":\"areaControl\", \"dataSource\":\"defaultDB\", \"areaLevelName\":[{\"dbName\":\"dim1\", \"dbType\":\"string\", \"label\":\"地市\", \"level\":1, \"groupingField\":\"select area_name from mk.bt_area where dim1='area_code'\", \"groupingIndex\":\"city\"}, {\"dbName\":\"dim1||'.01'\", \"dbType\":\"string\", \"label\":\"县市\", \"level\":2, \"groupingField\":\"select county_name from mk.bt_area_all where dim1||.01='county_code'\", \"groupingIndex\":\"county\"}], \"value\":[{\"areaLevelName\":2, \"name\":\"武汉市\", \"pid\":\"HB.WH\", \"id\":\"HB.WH.01\"}, {\"areaLevelName\":1, \"name\":\"武汉\", \"pid\":\"HB\", \"id\":\"HB.WH\"}, {\"areaLevelName\":1, \"name\":\"全省\", \"pid\":null, \"id\":null}], \"itemIndex\":1, \"cacheLevel\":3, \"subType\":\"select\", \"selectLevel\":1}, \"time1\":{\"id\":\"time1\", \"fieldLabel\":null, \"sql\":null, \"dataSource\":\"defaultDB\", \"dbName\":null, \"dbType\":\"string\", \"format\":\"yyyy-mm\", \"type\":\"date\", \"itemIndex\":2, \"value\":\"20150323\"}, \"time\":{\"type\":\"date\", \"id\":\"time\", \"format\":\"yyyy-mm-dd\", \"fieldLabel\":null, \"sql\":\"select max(time_id)  from pt.report_total where report_code='COLLEGE_REP_1'\", \"itemIndex\":0, \"dataSource\":\"defaultDB\", \"dbName\":\"time_id\", \"dbType\":\"string\", \"value\":\"20131215\"}}";
            sql = "select {colPiece},SUM(月有线宽带用户数) C1,SUM(月零收入用户数) C2,SUM(月有线宽带实收金额) C3,SUM(月宽带费分摊收入) C4,SUM(月装机费收入) C5,SUM(月移机费收入) C6 from RPT_QYWFX002_FINAL t where 1=1 {condiPiece} group by {groupPiece}";
            paramStr = "{\"timeBetween\":{\"value\":[\"2015-02\",\"2015-02\"],\"label\":null,\"id\":\"timeBetween\",\"fieldLabel\":\"日期\",\"sql\":\"select to_char(add_months(sysdate,-1),'yyyymm') defval from dual\",\"dataSource\":\"VEIDE-NEW_ZMRPT4\",\"dbName\":\"STAT_MONTH\",\"dbType\":\"timebetween\",\"_grouping\":\"true\",\"format\":\"yyyy-mm\",\"type\":\"timebetween\",\"startTimeId\":\"startTime\",\"endTimeId\":\"endTime\",\"timeLength\":\"0\",\"itemIndex\":0},\"area\":{\"value\":[{\"id\":\"\",\"name\":\"全部\",\"pid\":\"0\",\"areaLevelName\":{\"dbName\":\"COUNTY_ID\",\"dbType\":\"string\",\"label\":\"县市\",\"level\":2,\"groupingField\":\"select  county_name from sys_county b where b.county_code=t.county_id\",\"groupingIndex\":\"county\"}},{\"id\":\"\",\"name\":\"全部\",\"pid\":\"0\",\"areaLevelName\":{\"dbName\":\"CITY_ID\",\"dbType\":\"string\",\"label\":\"地市\",\"level\":1,\"groupingField\":\"select region_name from sys_region b where b.region_code=t.city_id\",\"groupingIndex\":\"city\"}}],\"label\":null,\"id\":\"area\",\"fieldLabel\":\"\",\"defaultValue\":\"\",\"disableLevel\":false,\"disableLevelOffset\":0,\"grouping\":\"false\",\"sql\":\"select *\n"
                    + "  from (select region_code id, region_name name, to_char(0) pid, 1 lvl\n"
                    + "          from SYS_REGION\n"
                    + "        union all\n"
                    + "        select county_code id, county_name name, region_code pid, 2 lvl\n"
                    + "          from SYS_COUNTY where length(county_code)>=4\n"
                    + "         order by lvl, id)\",\"type\":\"areaControl\",\"dataSource\":\"VEIDE-NEW_ZMRPT4\",\"areaLevelName\":[{\"dbName\":\"CITY_ID\",\"dbType\":\"string\",\"label\":\"地市\",\"level\":1,\"groupingField\":\"select region_name from sys_region b where b.region_code=t.city_id\",\"groupingIndex\":\"city\"},{\"dbName\":\"COUNTY_ID\",\"dbType\":\"string\",\"label\":\"县市\",\"level\":2,\"groupingField\":\"select  county_name from sys_county b where b.county_code=t.county_id\",\"groupingIndex\":\"county\"}],\"itemIndex\":1,\"cacheLevel\":3,\"subType\":\"select\",\"selectLevel\":\"2\"},\"hzlx\":{\"value\":\"\",\"label\":\"隐藏\",\"id\":\"hzlx\",\"fieldLabel\":\"合作类型\",\"sql\":\"SELECT DISTINCT COL_VALUE key,COL_KEY VALUE  FROM DIM_FOR_QYWFX002 WHERE FLAG='COOPERATION'\n"
                    + "\n"
                    + "\",\"dataSource\":\"VEIDE-NEW_ZMRPT4\",\"dbName\":\"COOPERATION\",\"dbType\":\"string\",\"type\":\"combox\",\"_grouping\":\"true\",\"groupingField\":\"SELECT DISTINCT COL_KEY VALUE  FROM DIM_FOR_QYWFX002 b where b.COL_VALUE=t.COOPERATION\",\"groupingIndex\":\"hzlx\",\"itemIndex\":2,\"_userSetGrouping\":false},\"yhlb\":{\"value\":\"\",\"label\":\"隐藏\",\"id\":\"yhlb\",\"fieldLabel\":\"用户类别\",\"sql\":\"SELECT DISTINCT COL_VALUE key,COL_KEY VALUE  FROM DIM_FOR_QYWFX002 WHERE FLAG='USER_TYPE'\n"
                    + "\",\"dataSource\":\"VEIDE-NEW_ZMRPT4\",\"dbName\":\"USER_TYPE\",\"dbType\":\"string\",\"type\":\"combox\",\"_grouping\":\"true\",\"groupingField\":\"SELECT DISTINCT COL_KEY VALUE  FROM DIM_FOR_QYWFX002 b where b.COL_VALUE=t.USER_TYPE\",\"groupingIndex\":\"yhlb\",\"itemIndex\":3,\"_userSetGrouping\":false}}";
            Invocable inv = (Invocable) engine;
            // The state goes in as a JSON string with line breaks removed, the same form
            // replaceSql sends.
            String res = (String) inv.invokeFunction("sqlReplace", sql, isNashorn ? JsonHelper.getInstance().read(paramStr) : paramStr.replaceAll("\n|\r", ""));
            System.out.println(res);
        } catch (ScriptException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 表头中动态内容替换
     * @param label
     * @param columnNames
     * @return
     */
    private String replaceHeaderVal(String label, Map<String, Object> columnNames) {
    	// Placeholders are replaced by the text of the matching columnNames value. Example: "Total
    	// {unit}" with unit → "kg" gives "Total kg".
    	Matcher m = HEADER_VAL_PATTERN.matcher(label);
    	StringBuffer sb = new StringBuffer();
    	boolean isMatch = false;
    	while(m.find()) {
    		isMatch = true;
    		String group = m.group();
    		// appendReplacement treats "$" and "\" in the replacement specially, so values
    		// containing them are read as group references or escapes.
    		if(columnNames != null)
    			m.appendReplacement(sb, columnNames.get(group.substring(1, group.length() - 1)).toString());
    	}
    	// With null columnNames nothing is appended before appendTail, so the whole label is
    	// copied unchanged.
    	m.appendTail(sb);
    	// With no placeholder at all, the original label is returned as is.
    	return isMatch?sb.toString():label;
    }

    public String lookupColumnName(SqlRowSetMetaData resultSetMetaData, int columnIndex) throws SQLException {
        // The label (the SQL alias) is preferred, and the underlying column name is used only when
        // the label is null or empty.
        String name = resultSetMetaData.getColumnLabel(columnIndex);
        if (null == name || name.length() < 1) {
            name = resultSetMetaData.getColumnName(columnIndex);
        }
        return name;
    }

    /**
     * Called once for each cell with the upper-cased column key and the value already read;
     * whatever it returns is stored in the row.
     */
    private interface FieldHander {
        Object hanlde(String key, Object obj);
    }

    /**
     * The handler may be null. The number of rows returned is capped at 63000.
     */
    public List<Map<String, Object>> queryList(JdbcTemplate jdbcTemplate, String sql, FieldHander hander) {
        LOG.info("download SQL: {}", sql);
        SqlRowSet rs = jdbcTemplate.queryForRowSet(sql);
        SqlRowSetMetaData rsmd = rs.getMetaData();
        List<Map<String, Object>> queryList = new ArrayList<Map<String, Object>>();
        int maxRow = 63000;
        // rs.next() runs before the cap is checked, so the cursor moves one row past the cap
        // without that row being read.
        while (rs.next() && maxRow > 0) {
            Map<String, Object> row = new HashMap<String, Object>();
            for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                String key = null;
                Object obj = null;
                try {
                    // Keys are upper-cased, so handlers and cache maps must use upper-case column
                    // names to match.
                    key = lookupColumnName(rsmd, i).toUpperCase();
                    Integer columnType = (Integer) rsmd.getColumnType(i);
                    if (JdbcUtils.isNumeric(columnType)) {
                        try {
                            obj = rs.getInt(i);
                            // getInt gives 0 for SQL NULL, so wasNull is checked to keep NULL as
                            // null.
                            obj = rs.wasNull() ? null : obj;
                        } catch (Exception e) {
                            // When reading as int throws, the value is read again as a double.
                            obj = rs.getDouble(i);// 非整型的数值型列以double读取
                        }
                    } else {
                        obj = rs.getObject(i);
                        // CLOB content is read fully into a String; this assumes the length fits
                        // in an int.
                        if (obj instanceof Clob) {
                            Clob clob = (Clob) obj;
                            obj = clob.getSubString(1, (int) clob.length());
                        } else if (rsmd.getColumnTypeName(i).equals("BLOB")) {
                            byte inbyte[] = (byte[]) obj;
                            obj = new String(inbyte, "utf-8");
                        } else {
                            // Every other non-numeric column is read again as a String, replacing
                            // the getObject result.
                            obj = rs.getString(i);
                        }
                    }

                    // The handler runs after type conversion, so it sees Strings and numbers
                    // rather than raw JDBC objects.
                    if (hander != null) {
                        obj = hander.hanlde(key, obj);
                    }
                } catch (SQLException e) {
                    LOG.error(e.getMessage());
                } catch (NullPointerException e) {
                    LOG.error(e.getMessage());
                } catch (Exception e) {
                    LOG.error(e.getMessage());
                } finally {
                    // Runs even after a logged error, so the cell is stored with whatever key and
                    // value were reached, possibly null.
                    row.put(key, obj);
                }
            }
            queryList.add(row);
            maxRow--;
        }
        return queryList;
    }

    @Deprecated
    public File handleSqlStore(File excelFile, JdbcTemplate jdbcTemplate, String sql, List<Map<String, Object>> header,
            Map<String, Object> attach, String sheetName, String fileName) {
        // Reads all rows without any cache substitution and writes them to one sheet.
        List<Map<String, Object>> queryList = queryList(jdbcTemplate, sql, null);
        return veExcelSheetWriterHelper.writeSheet(excelFile, queryList, header, attach, sheetName, fileName);
    }

    @Deprecated
    public File handleSqlStore(File excelFile, JdbcTemplate jdbcTemplate, String sql, List<Map<String, Object>> header,
            Map<String, Object> attach, String sheetName, String fileName, Map<String, Object> cacheContextMap) {
        // Indexed by column key. For each context entry, the first key other than "cacheType"
        // points to the whole entry. Example: {"cacheType":"sys","CITY_ID":"cityCache"} gives
        // cacheMap["CITY_ID"] = that entry.
        final Map<String, Map<String, String>> cacheMap = new HashMap<String, Map<String, String>>();
        List<Map<String, String>> cacheContextList = (List<Map<String, String>>) cacheContextMap.get("context");
        if (cacheContextList != null) {
            for (Map<String, String> map : cacheContextList) {
                for (String key : map.keySet()) {
                    // "First" follows the map's own iteration order, so an entry should hold
                    // cacheType plus exactly one column key.
                    if (!key.equals("cacheType")) {
                        cacheMap.put(key, map);
                        break;
                    }
                }
            }
        }
        Object veId = cacheContextMap.get("veId");
        final AutoDataCacheContext cacheContext = AutoDataCacheContext.getInstance();
        // The user-defined lookup map is found only when a veId is supplied; otherwise autoDefined
        // substitutions are skipped.
        final Map<String, Object> mapValue = veId != null ? cacheContext.getMapById(veId.toString()) : null;
        List<Map<String, Object>> queryList = queryList(jdbcTemplate, sql, new FieldHander() {

            @Override
            public Object hanlde(String key, Object obj) {
                Map<String, String> cMap = cacheMap.get(key);
                // Values are left as they are when the column has no cache entry, or when the
                // value is a CLOB, null or empty.
                if (!cacheMap.containsKey(key) || obj instanceof Clob || StringUtils.isEmpty(obj)) // 无缓存标记的数据，无需进行缓存文本替换
                    return obj;
                String cacheType = cMap.get("cacheType");
                if (cacheType != null) {
                    // autoDefined looks up the key joined with the value. Example: column
                    // "CITY_ID" with value "01" uses key "CITY_ID01".
                    if (cacheType.equals("autoDefined")) {// 自定义的缓存
                        if (mapValue != null) {
                            Object objValue = mapValue.get(key + obj.toString());
                            if (objValue != null)
                                obj = objValue;
                        }
                    } else if (cacheType.equals("sys")) {// 系统自带的缓存
                        CacheServer cacheServer = DataCacheContext.getInstance().getCacheServer();
                        String cacheId = cMap.get(key);
                        // sys looks up cacheId + "/" + value. Example: "cityCache/01". A missing
                        // cache hit keeps the raw value.
                        Object objValue = cacheServer.get(cacheId + "/" + obj.toString());
                        if (objValue != null)
                            obj = objValue;
                    }
                }
                return obj;
            }
        });
        return veExcelSheetWriterHelper.writeSheet(excelFile, queryList, header, attach, sheetName, fileName);
    }

    @Deprecated
    public File handleRestStore(File excelFile, String url, List<Map<String, Object>> header, Map<String, Object> attach,
            String sheetName, String fileName) {
        // The rows returned by fetchRestUrlData are passed straight to the writer.
        return veExcelSheetWriterHelper.writeSheet(excelFile, fetchRestUrlData(url), header, attach, sheetName, fileName);
    }

    /**
     * 只有attach、没有数据的sheet
     *
     * @param excelFile
     * @param header
     * @param attach
     * @return
     */
    @Deprecated
    public File handleAttachStore(File excelFile, List<Map<String, Object>> header, Map<String, Object> attach, String sheetName, String fileName) {
        // An empty row list, so the sheet gets only its header and attach content.
        List<Map<String, Object>> queryList = new ArrayList<Map<String, Object>>();
        return veExcelSheetWriterHelper.writeSheet(excelFile, queryList, header, attach, sheetName, fileName);
    }

    /**
     * 通用excel接口
     *
     * @param writer
     * @param queryList
     * @param header
     * @param attach
     */
    public void writeSheet(IExcelWriter writer, String sheetName, List<Map<String, Object>> queryList, List<Map<String, Object>> header,
            Map<String, Object> attach) {
        // The list arguments are handed over in the order the other overloads use (header first),
        // with no row rolling.
        writeSheet(writer, sheetName, header, queryList, attach, false);
    }

    public void writeSheet(IExcelWriter writer, String sheetName, List<Map<String, Object>> header, List<Map<String, Object>> queryList,
            Map<String, Object> attach, String[] svgs, boolean isRoll) {
        veExcelSheetWriterHelper.writeSheet(writer, sheetName, header, queryList, attach, svgs, isRoll);
    }

    public void writeSheet(IExcelWriter writer, String sheetName, List<Map<String, Object>> header, List<Map<String, Object>> queryList,
            Map<String, Object> attach, boolean isRoll) {
        // No images are written on this path.
        writeSheet(writer, sheetName, header, queryList, attach, null, isRoll);
    }

    /**
     * 获取rest接口数据
     *
     * @param url
     * @return
     */
    public List<Map<String, Object>> getRestData(String url) {
        // Same contract as fetchRestUrlData: null on failure or when the JSON has an unexpected
        // shape.
        return fetchRestUrlData(url);
    }

    /**
     * 获取普通sql数据
     *
     * @param dataSource
     * @param sql
     * @return
     */
    public List<Map<String, Object>> getData(String dataSource, String sql) {
        // Uses the data source's own connection settings and applies no cache substitution.
        JdbcTemplate jdbcTemplate = getJdbcTemplate(dataSource);
        return queryList(jdbcTemplate, sql, null);
    }

    /**
     * 获取cache缓存的sql数据
     *
     * @param dataSource
     * @param sql
     * @param cacheContextMap
     * @return
     */
    public List<Map<String, Object>> getData(String dataSource, String sql, Map<String, Object> cacheContextMap) {
       
    	LOG.info("getData method cacheContextMap："+cacheContextMap);
    	// Without a cache context this works the same as the plain two-argument getData.
    	if (cacheContextMap == null)
            return getData(dataSource, sql);
        JdbcTemplate jdbcTemplate = getJdbcTemplate(dataSource);
        // Keyed the same way as in handleSqlStore: the first non-"cacheType" key of each context
        // entry points to that entry.
        final Map<String, Map<String, String>> cacheMap = new HashMap<String, Map<String, String>>();
        List<Map<String, String>> cacheContextList = (List<Map<String, String>>) cacheContextMap.get("context");
        if (cacheContextList != null) {
            for (Map<String, String> map : cacheContextList) {
                for (String key : map.keySet()) {
                    if (!key.equals("cacheType")) {
                        cacheMap.put(key, map);
                        break;
                    }
                }
            }
        }
        AutoDataCacheContext cacheContext = AutoDataCacheContext.getInstance();
        Object veId = cacheContextMap.get("veId");
        final Map<String, Object> mapValue = veId != null ? cacheContext.getMapById(veId.toString()) : null;
        // Cell values are replaced with cached display text using the same rules as
        // handleSqlStore.
        return queryList(jdbcTemplate, sql, new FieldHander() {

            @Override
            public Object hanlde(String key, Object obj) {
                // Here any exception during lookup is caught, so the cell keeps the value it had
                // when the error happened instead of going through queryList's error logging.
                try{
                	
                Map<String, String> cMap = cacheMap.get(key);
                if (!cacheMap.containsKey(key) || obj instanceof Clob || StringUtils.isEmpty(obj)) // 无缓存标记的数据，无需进行缓存文本替换
                    return obj;
                String cacheType = cMap.get("cacheType");
                if (cacheType != null) {
                    if (cacheType.equals("autoDefined")) {// 自定义的缓存
                        if (mapValue != null) {
                            Object objValue = mapValue.get(key + obj.toString());
                            if (objValue != null)
                                obj = objValue;
                        }
                    } else if (cacheType.equals("sys")) {// 系统自带的缓存
                        CacheServer cacheServer = DataCacheContext.getInstance().getCacheServer();
                        String cacheId = cMap.get(key);
                        Object objValue = cacheServer.get(cacheId + "/" + obj.toString());
                        if (objValue != null)
                            obj = objValue;
                    }
                }
                }catch(Exception e){
                	LOG.info(" Cache trans exception when download excel is :" + e.getMessage());
                }
                return obj;
            }
        });
    }

    /**
     * 下载sql在数据源ds(空则本库)的查询结果：VeDownloadController.download，其余参数(header、fileType、fileName等)取自请求
     */
    public void downloadNew(WebRequest request, HttpServletResponse response, String sql, String ds) {
        // The controller bean is looked up on each call, and the whole download, response writing
        // included, runs there.
        BeanFactory.getBean(VeDownloadController.class).download(request, response, sql, ds);
    }

    /**
     * excel中插入图片
     *
     * @param svgs
     */
    public void writeImage(IExcelWriter writer, String sheetName, String[] svgs) {
        // Writes the svgs images into the named sheet through the helper.
        veExcelSheetWriterHelper.writeImage(writer, sheetName, svgs);
    }
}
