/*
 * Exports the grid tables of a VE page to a GBK-encoded CSV file. A page is found by VE id
 * (falling back to the first page), its earlier file is deleted, and processGrid runs once per
 * grid widget, each adding one section to the same file. processGrid merges the state options with
 * the grid's filter, then sends the grid either to handleSqlStore, which runs a SQL query, or to
 * handleRestStore, which writes rows fetched from a KPI REST endpoint. Both writers open the file
 * for appending and write header rows, data rows and a closing blank line. Text cells go through
 * change, which wraps them as ="..." so spreadsheet programs keep them as literal text.
 */
package com.jalnovia.dacp.ve.service.download;

import com.jalnovia.dacp.cache.AutoDataCacheContext;
import com.jalnovia.dacp.cache.CacheServer;
import com.jalnovia.dacp.cache.DataCacheContext;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.ve.models.VeContext;
import com.jalnovia.dacp.ve.models.VeFilterWidgetWrapper;
import com.jalnovia.dacp.ve.models.VeGridWidgetWrapper;
import com.jalnovia.dacp.ve.models.VePage;
import com.jalnovia.dacp.ve.models.VeStore;
import com.jalnovia.dacp.ve.models.VeStoreWidgetWrapper;
import com.jalnovia.dacp.ve.models.VeWidget;
import com.jalnovia.dacp.ve.models.VeWidgetsCriteria;
import com.jalnovia.dacp.ve.repositories.VeRepository;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.InvalidResultSetAccessException;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring service bean; the output directory, file naming, hidden-header handling and KPI option
 * helpers it calls (defaultPath, containHidden, getFileName and the like) are inherited from
 * VeDownloadServie.
 */
@Service
public class VeCsvDownloadService extends VeDownloadServie {

    private static Logger LOG = LoggerFactory.getLogger(VeCsvDownloadService.class);

    /**
     * Loads the VeContext for a VE id; only the veId-based downloadPage uses it.
     */
    @Autowired
    private VeRepository veRepository;

    /**
     * Shared helpers for filling state options, SQL placeholder substitution, data source lookup,
     * REST fetching, header translation and detecting calculated columns.
     */
    @Autowired
    private VeDownloadUtils veDownloadUtils;

    /****
     * 根据veId下载整个ve
     *
     * @param veId  ve id
     * @param fileName  生成文件名的参数
     */
    public File download(String veId, String fileName, Map<String, Object> stateOptions) {
        // Passes a null pageId and a null defaultCommand, so the export falls back to the first
        // page whenever getPage(null) returns null.
        return downloadPage(veId, null, fileName, null, stateOptions);
    }

    /****
     * 根据veId下载整个 page
     *
     * @param veId  ve id
     * @param pageId  pageId 若该参数为空或者不存在，则导出第一个页面
     * @param fileName  生成文件名的参数
     * @param defaultCommand  赋予父子联动组件的默认选项
     */
    public File downloadPage(String veId, String pageId, String fileName, String defaultCommand,
            Map<String, Object> stateOptions) {

        VeContext veContext = veRepository.load(veId);

        // An unknown or null pageId falls back to the context's first page.
        VePage page = veContext.getPage(pageId);
        if (page == null) {
            page = veContext.getPages().get(0);
        }

        // The final name comes from the inherited getFileName, which is also given the VE context;
        // the ".csv" suffix is added later.
        String newfileName = getFileName(veContext, fileName);

        // defaultCommand is passed on, but the page-based overload never reads it.
        return this.downloadPage(page, newfileName, defaultCommand, stateOptions);
    }

    /****
     * 根据VePage对象下载页面
     *
     * @param page  VePage对象
     * @param fileName  文件名
     * @param defaultCommand  赋予父子联动组件的默认选项
     */
    public File downloadPage(VePage page, String fileName, String defaultCommand, Map<String, Object> stateOptions) {
        // 找出widgets
        VeWidgetsCriteria veWidgetsCriteria = new VeWidgetsCriteria(page);
        // Grids are written to the file in the order this list returns them.
        List<VeWidget> gridWidgets = veWidgetsCriteria.getAllGridWidgets();

        // Only logs; the method goes on and returns a File path even though nothing is written to
        // it.
        if (gridWidgets == null) {
            LOG.warn(" Page {} 没有表格，跳过下载", page.getId());
        }

        // The path is plain concatenation, so defaultPath must already end with a separator.
        File csvFile = new File(defaultPath + fileName + ".csv");
        // Deleting first is required because every writer opens the file in append mode; without
        // it a new export would be added after the old content. With no grids, the returned File
        // therefore does not exist on disk.
        if (csvFile.exists()) {
            csvFile.delete();
        }

        if (gridWidgets != null) {
            // Every grid appends its own header and rows to the same file, so one page with three
            // grids gives three blank-line-separated sections.
            for (VeWidget gridWidget : gridWidgets) {
                // 这个Grid对应方法内会完成下载
                processGrid(page, gridWidget, stateOptions, csvFile);
            }
        }

        return csvFile;
    }

    /****
     * Grid对应的处理方法，在实现类中若overrided实现该方法，file文件可以直接被修改
     *
     * @param page  VePage
     * @param gridWidget  获取下载数据
     * @param stateOptions  获取状态态参数
     * @param csvFile  获取下载文件
     */
    protected void processGrid(VePage page, VeWidget gridWidget, Map<String, Object> stateOptions, File csvFile) {

        // A null widget writes nothing and only logs a warning (the else branch).
        if (gridWidget != null) {
            VeGridWidgetWrapper grid = new VeGridWidgetWrapper(gridWidget);
            // Hidden headers are worked out per grid from the page and the state options; together
            // with the inherited containHidden flag they decide which header columns getHeader
            // returns.
            String hiddenHeaders = getGridHideHeader(page, grid, stateOptions);
            List<Map<String, Object>> header = grid.getHeader(containHidden, hiddenHeaders);
            // If the grid's store id matches no store on the page, this grid adds nothing to the
            // file and nothing is logged.
            VeStore bindStore = page.findStoreById(grid.getStoreId());
            if (bindStore != null) {
                VeStoreWidgetWrapper store = new VeStoreWidgetWrapper(bindStore);
                // The filter widget may be null; in that case fillStateOptions gets a null item
                // definition.
                VeFilterWidgetWrapper filter = getFilterWidget(new VeWidgetsCriteria(page), store);

                // 该grid对应的状态参数
                Map<String, Object> gridStateOptions = getGridStateOptions(page, store.getFilterId(),
                        stateOptions);
                // options is the merged parameter set that drives both the SQL placeholders and
                // the KPI date, region and conditions.
                Map<String, Object> options = veDownloadUtils.fillStateOptions(gridStateOptions,
                        filter == null ? null : filter.getItemDefine());

                if (store.isSqlStore()) {
                    String dataSource = store.getDataSource();
                    // Placeholders in the store's SQL are filled from options before the query
                    // runs.
                    String sql = veDownloadUtils.replaceSql(store.getSql(), options);
                    Map<String, Object> cacheContextMap = store.cacheContextMap();
                    // The JDBC template is chosen by the store's data source name; the
                    // cache-context map lets columns be translated through caches while writing.
                    handleSqlStore(veDownloadUtils.getJdbcTemplate(dataSource, null, null), sql, csvFile, header,
                            cacheContextMap);

                } else {
                    // restUrl starts as the store's own URL, but each KPI branch below replaces
                    // it; a store that is none of the three KPI kinds writes nothing, and the log
                    // at the end shows the original URL.
                    String restUrl = store.getUrl();
                    String kpiIDs = store.getKpiListStr();
                    String date = getKpiDate(options);
                    String regionId = getKpiRegion(options);

                    LOG.info("date:{}, regionId:{}", date, regionId);
                    LOG.info("dateInfo:{}, regionInfo:{}", options.get("date"), options.get("regionId"));

                    if (store.isKpiListStore()) {
                        // Produces
                        // "<openKpiLocation>/api/kpiGrid/<kpiIDs>?date=<date>&regionId=<regionId>",
                        // with values inserted exactly as they come from the store and options.
                        restUrl = new StringBuilder()
                                .append(Configuration.getInstance().getProperty(
                                        "com.jalnovia.dacp.ve.controllers.VeQueryController.openKpiLocation"))
                                .append("/api/kpiGrid/").append(kpiIDs).append("?").append("date=").append(date)
                                .append("&regionId=").append(regionId).toString();
                        List<Map<String, Object>> queryList = veDownloadUtils.fetchRestUrlData(restUrl);
                        handleRestStore(options, store.getKpiList(), queryList, csvFile, header);
                    } else if (store.isKpiListMultiDimStore()) {
                        // Whatever builKpiCondition returns is appended right after "id=<kpiIDs>"
                        // with no separator added, so the condition text must bring its own.
                        String kpiCondi = builKpiCondition(options);
                        restUrl = Configuration.getInstance().getProperty(
                                "com.jalnovia.dacp.ve.controllers.VeQueryController.openKpiLocation")
                                + "/api/mkpi?id=" + kpiIDs;
                        if (kpiCondi != null && kpiCondi.length() > 0) {
                            restUrl += kpiCondi;
                        }

                        List<Map<String, Object>> queryList = veDownloadUtils.fetchRestUrlData(restUrl);
                        // Multi-dimension responses are reshaped by the inherited transform before
                        // writing, so the rows match the header's column names.
                        queryList = transform(queryList);
                        handleRestStore(options, store.getKpiList(), queryList, csvFile, header);
                    } else if (store.isKpiMultiDimTrendStore()) {
                        String kpiCondi = builKpiCondition(options);
                        restUrl = Configuration.getInstance().getProperty(
                                "com.jalnovia.dacp.ve.controllers.VeQueryController.openKpiLocation")
                                + "/api/mkpi/trend?id=" + kpiIDs;
                        if (kpiCondi != null && kpiCondi.length() > 0) {
                            restUrl += kpiCondi;
                        }
                        List<Map<String, Object>> queryList = veDownloadUtils.fetchRestUrlData(restUrl);
                        // Trend responses use a separate reshaping, transformTrendData, before the
                        // same writer runs.
                        queryList = transformTrendData(queryList);
                        handleRestStore(options, store.getKpiList(), queryList, csvFile, header);
                    }

                    // Logs the URL that was finally used (or the store URL if no KPI branch
                    // matched).
                    LOG.info("ID{},PageId{}，的下载Url为{}", page.getParentContext().getId(), page.getId(), restUrl);
                }
            }

        } else {
            LOG.warn("没有表格取不到表头，无法下载");
        }
    }

    /**
     * Appends one section to csvFile from a SQL query and returns the same File. I/O errors are
     * only logged, so the caller may get a partly written file.
     */
    public File handleSqlStore(JdbcTemplate jdbcTemplate, String sql, File csvFile,
            List<Map<String, Object>> header, Map<String, Object> cacheContextMap) {
        /***
         * 使用自定义缓存器
         */
        Map<String, Map<String, String>> cacheMap = null;
        // Builds a lookup from column name to cache entry. For each entry, the first key that is
        // not "cacheType" becomes the column key, e.g. {"cacheType":"sys","AREA_ID":"area"} is
        // stored under "AREA_ID". Lookups later use the upper-cased column name, so these keys
        // must be upper-case to match.
        if (cacheContextMap != null) {
            cacheMap = new HashMap<String, Map<String, String>>();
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
        }
        // Append mode keeps earlier grid sections; output is GBK with a 512 KB buffer.
        try (BufferedWriter bw =
                    new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(csvFile, true),
                                    "gbk"), 512 * 1024)) {

            // The whole result is read as a row set before any row is written.
            SqlRowSet rs = jdbcTemplate.queryForRowSet(sql);
            SqlRowSetMetaData rsmd = rs.getMetaData();

            Map<String, Object> colsNameAndType = new HashMap<String, Object>();
            // JDBC column indexes are 1-based, hence i + 1; the map links each column label to its
            // java.sql.Types code.
            for (int i = 0; i < rsmd.getColumnCount(); i++) {
                colsNameAndType.put(rsmd.getColumnLabel(i + 1), rsmd.getColumnType(i + 1));
            }
            List<String> seqColNames = new ArrayList<String>();

            // seqColNames is passed in empty and read afterwards as the column order of each data
            // row, so transHeader is what fills it, along with the header matrix.
            String[][] newHeader = veDownloadUtils.transHeader(header, colsNameAndType, seqColNames, null);

            // 保存表头
            for (int i = 0; i < newHeader.length; i++) {
                for (int j = 0; j < newHeader[i].length; j++) {
                    // Null header cells become empty strings, and change leaves an empty string
                    // empty instead of writing ="".
                    bw.append(change(newHeader[i][j] == null ? "" : newHeader[i][j].trim()));
                    if (j + 1 < newHeader[i].length) {
                        bw.append(",");
                    }
                }
                bw.append("\r\n");
            }

            // An upper-cased copy of the type map lets the type lookup below work whatever the
            // case of the header's column names.
            Map<String, Object> mapForNumber = new HashMap<String, Object>();
            Iterator<Map.Entry<String, Object>> iterator = colsNameAndType.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                mapForNumber.put(next.getKey().toUpperCase(), next.getValue());
            }

            // Front-end ("autoDefined") translations are found only when the cache context carries
            // a veId; otherwise mapValue is null and such columns keep their raw values.
            Object veId = cacheContextMap != null ? cacheContextMap.get("veId") : null;
            AutoDataCacheContext cacheContext = AutoDataCacheContext.getInstance();
            Map<String, Object> mapValue = veId != null ? cacheContext.getMapById(veId.toString()) : null;
            int columnsSize = seqColNames.size();

            while (rs.next()) {
                String colName;
                String colValue;
                Object colType;
                boolean isNumeric;
                for (int i = 0; i < columnsSize; i++) {
                    colName = seqColNames.get(i);

                    colValue = null;
                    // Only logs; the read below still runs and, if it fails, goes to the catch.
                    if (colName == null || !colsNameAndType.containsKey(colName)) {
                        LOG.error("column {} not find in colsNameAndType \n[{}]", colName, sql);
                    }
                    try {
                        // If the column is missing from the row set, the catch writes just the
                        // separator and moves on, so the cell stays empty and later columns keep
                        // their positions.
                        colValue = rs.getString(colName);
                    } catch (InvalidResultSetAccessException e) {
                        LOG.error("column {} not find in sql \n[{}]", colName, sql);
                        LOG.error(e.getMessage(), e);
                        if (i + 1 < columnsSize) {
                            bw.append(",");
                        }
                        continue;
                    }

                    colType = mapForNumber.get(colName.toUpperCase());
                    isNumeric = false;
                    if (colType != null) {
                        try {
                            // The stored value is the boxed int from getColumnType;
                            // JdbcUtils.isNumeric is true for the numeric SQL type codes (INTEGER,
                            // DECIMAL, DOUBLE and the like).
                            isNumeric = JdbcUtils.isNumeric(((Integer) colType).intValue());
                        } catch (Exception e) {
                            LOG.error("colName {} , colType {} ,{} ", colName, colType, e.getMessage());
                            LOG.error(e.getMessage(), e);
                        }
                    }

                    if (cacheMap != null) {
                        // The column name is upper-cased before the cache lookups, so the cache
                        // keys and the front-end map keys must be upper-case too.
                        colName = colName.toUpperCase();
                        Map<String, String> cMap = cacheMap.get(colName);
                        if (cMap != null && cMap.get("cacheType") != null) {
                            String cacheType = cMap.get("cacheType");
                            if ("autoDefined".equals(cacheType)) {

                                // 自定义前端缓存
                                if (mapValue != null) {
                                    // The front-end key is the column name joined directly to the
                                    // raw value, e.g. column AREA_ID with value 10 looks up
                                    // "AREA_ID10"; with no entry the raw value is kept.
                                    colValue = mapValue.get(colName + colValue) == null ?
                                            colValue :
                                            mapValue.get(colName + colValue).toString();
                                }
                            } else if ("sys".equals(cacheType)) {
                                // 后端缓存

                                CacheServer cacheServer = DataCacheContext.getInstance().getCacheServer();
                                // The cache id is the value stored under the column's own key,
                                // e.g. "area"; the lookup key is then "area/10" for value 10, and
                                // a miss keeps the raw value.
                                String cacheId = cMap.get(colName);
                                colValue = cacheServer.get(cacheId + "/" + colValue) == null ?
                                        colValue :
                                        cacheServer.get(cacheId + "/" + colValue).toString();
                                LOG.info("系统级缓存的值");
                            }

                            // A column with a cache type is always written as text, even if no
                            // translation was found.
                            isNumeric = false;
                        }
                    }

                    // Numeric non-null values are written bare so spreadsheets treat them as
                    // numbers; every other value, including null, goes through change, and null
                    // becomes an empty cell.
                    if (!isNumeric || colValue == null) {
                        colValue = change(colValue);
                    }

                    bw.append(colValue);
                    if (i + 1 < columnsSize) {
                        bw.append(",");
                    }
                }
                bw.append("\r\n");
            }
            // The blank line ends this grid's section before the next grid appends its own.
            bw.append("\r\n");
            bw.flush();
            bw.close();
        } catch (UnsupportedEncodingException e) {
            LOG.error(e.getMessage(), e);
        } catch (FileNotFoundException e) {
            LOG.error(e.getMessage(), e);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }

        return csvFile;
    }

    /**
     * Writes REST rows as one appended section and returns csvFile; options and kpiIDs are not
     * read. Every cell goes through change, so unlike the SQL path numbers are also written as
     * ="..." text.
     */
    public File handleRestStore(Map<String, Object> options, List<String> kpiIDs, List<Map<String, Object>> queryList,
            File csvFile, List<Map<String, Object>> header) {
        try (BufferedWriter bw =
                    new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(csvFile, true),
                                    "gbk"), 512 * 1024)) {

            List<String> seqColNames = new ArrayList<String>();

            // Column names come from the first row only; an empty list passes null and writes no
            // data rows.
            String[][] newHeader = veDownloadUtils.transHeader(header, queryList.size() > 0 ? queryList.get(0) : null,
                    seqColNames, null);

            // Needs a script engine registered as "JavaScript" that also implements Compilable,
            // because the cast below depends on it.
            ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
            Compilable compilable = (Compilable) engine;
            // 编译四则运算表达式 准备
            Map<String, CompiledScript> compiledScripts = new HashMap<String, CompiledScript>();

            // 保存表头
            for (int i = 0; i < newHeader.length; i++) {
                for (int j = 0; j < newHeader[i].length; j++) {
                    // change(null) returns "", so null header cells become empty cells.
                    bw.append(change(newHeader[i][j]));
                    if (j + 1 < newHeader[i].length) {
                        bw.append(",");
                    }
                }
                bw.append("\r\n");
            }

            int columnsSize = seqColNames.size();

            for (Map<String, Object> row : queryList) {
                String colName;
                Object obj;
                for (int i = 0; i < columnsSize; i++) {
                    colName = seqColNames.get(i);

                    obj = null;
                    // Plain columns are read from the row map by the exact name in seqColNames.
                    if (!veDownloadUtils.isCalculate(colName)) {
                        obj = row.get(colName);
                    } else {
                        CompiledScript compiledScript = null;

                        if (!compiledScripts.containsKey(colName)) {
                            try {
                                // A calculated column name is itself the expression, upper-cased
                                // and wrapped in a function call. For example "a+b" becomes
                                // "(function(){return A+B ;})()", and with a=3, b=4 in the row the
                                // bindings A=3, B=4 give 7.
                                StringBuilder script = new StringBuilder("(function(){return ");

                                script.append(colName.toUpperCase()).append(" ;})()");

                                compiledScript = compilable.compile(script.toString());
                                compiledScripts.put(colName, compiledScript);
                            } catch (ScriptException e) {
                                LOG.error("创建编译环境失败{},{}", colName, e.getMessage());
                                LOG.error(e.getMessage(), e);
                            }
                        } else {
                            compiledScript = compiledScripts.get(colName);
                        }

                        // Fresh bindings for every row, so operand values never carry over from
                        // one row to the next.
                        Bindings bindings = engine.createBindings();

                        List<String> cols = veDownloadUtils.getDataIndexList(colName);
                        for (String col : cols) {
                            // 放置四则运算的变量
                            bindings.put(col.toUpperCase(), row.get(col));
                        }

                        try {
                            obj = compiledScript.eval(bindings);
                        } catch (Exception e) {
                            LOG.error("colName:{},cols:{},{}", colName, JsonHelper.getInstance().write(cols),
                                    e.getMessage());
                            LOG.error(e.getMessage(), e);
                        }

                        // 最大支持小数点7位。筛选出小数点后第7位不等于0的Double。
                        if (obj instanceof Double) {
                            Double valtemp = (Double) obj;
                            if (!valtemp.isInfinite() && !valtemp.isNaN()) {
                                if (valtemp < 0.000001 && valtemp >= 0.0000001) {
                                    obj = (double) (Math.round(valtemp * 10000000)) / 10000000;
                                } else if (Math.abs(valtemp) < 0.0000001) {
                                    obj = 0;
                                }
                            } else {
                                obj = "--";
                            }
                        }

                    }

                    bw.append(change(obj != null ? obj.toString() : "")); /* 当中如果是",则用回两个""，恰好转义csv */
                    if (i + 1 < columnsSize) {
                        bw.append(",");// 如果尚未到到这行的终点 则在csv文本里放个逗号
                    }
                }
                bw.append("\r\n");
            }
            bw.append("\r\n");
            bw.flush();
            bw.close();
        } catch (UnsupportedEncodingException e) {
            LOG.error(e.getMessage(), e);
        } catch (FileNotFoundException e) {
            LOG.error(e.getMessage(), e);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }

        return csvFile;
    }

    /**
     * Same output as handleRestStore, but the rows are fetched from restUrl here, after the file
     * has been opened for appending.
     */
    public File handleRestStoreOld(Map<String, Object> options, List<String> kpiIDs, String restUrl, File csvFile,
            List<Map<String, Object>> header) {
        try (BufferedWriter bw =
                    new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(csvFile, true),
                                    "gbk"), 512 * 1024)) {

            // If fetching fails with an exception other than the I/O ones caught below, it leaves
            // this method; the file has been opened, and nothing is written to it.
            List<Map<String, Object>> queryList = veDownloadUtils.fetchRestUrlData(restUrl);

            List<String> seqColNames = new ArrayList<String>();

            String[][] newHeader = veDownloadUtils.transHeader(header, queryList.size() > 0 ? queryList.get(0) : null,
                    seqColNames, null);

            ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
            Compilable compilable = (Compilable) engine;
            // 编译四则运算表达式 准备
            Map<String, CompiledScript> compiledScripts = new HashMap<String, CompiledScript>();

            // 保存表头
            for (int i = 0; i < newHeader.length; i++) {
                for (int j = 0; j < newHeader[i].length; j++) {
                    bw.append(change(newHeader[i][j]));
                    if (j + 1 < newHeader[i].length) {
                        bw.append(",");
                    }
                }
                bw.append("\r\n");
            }

            int columnsSize = seqColNames.size();

            for (Map<String, Object> row : queryList) {
                String colName;
                Object obj;
                for (int i = 0; i < columnsSize; i++) {
                    colName = seqColNames.get(i);

                    obj = null;
                    if (!veDownloadUtils.isCalculate(colName)) {
                        obj = row.get(colName);
                    } else {
                        // 是四则运算
                        CompiledScript compiledScript = null;

                        if (!compiledScripts.containsKey(colName)) {
                            try {
                                StringBuilder script = new StringBuilder("(function(){return ");

                                script.append(colName.toUpperCase()).append(" ;})()");

                                compiledScript = compilable.compile(script.toString());
                                compiledScripts.put(colName, compiledScript);
                            } catch (ScriptException e) {
                                LOG.error("创建编译环境失败{},{}", colName, e.getMessage());
                                LOG.error(e.getMessage(), e);
                            }
                        } else {
                            compiledScript = compiledScripts.get(colName);
                        }

                        Bindings bindings = engine.createBindings();

                        List<String> cols = veDownloadUtils.getDataIndexList(colName);
                        for (String col : cols) {
                            // 放置四则运算的变量
                            bindings.put(col.toUpperCase(), row.get(col));
                        }

                        try {
                            obj = compiledScript.eval(bindings);
                        } catch (Exception e) {
                            LOG.error("colName:{},cols:{},{}", colName, JsonHelper.getInstance().write(cols),
                                    e.getMessage());
                            LOG.error(e.getMessage(), e);
                        }

                        // 最大支持小数点7位。筛选出小数点后第7位不等于0的Double。
                        if (obj instanceof Double) {
                            Double valtemp = (Double) obj;
                            if (!valtemp.isInfinite() && !valtemp.isNaN()) {
                                if (valtemp < 0.000001 && valtemp >= 0.0000001) {
                                    obj = (double) (Math.round(valtemp * 10000000)) / 10000000;
                                } else if (Math.abs(valtemp) < 0.0000001) {
                                    obj = 0;
                                }
                            } else {
                                obj = "--";
                            }
                        }

                    }

                    bw.append(change(obj != null ? obj.toString() : "")); /* 当中如果是",则用回两个""，恰好转义csv */
                    if (i + 1 < columnsSize) {
                        bw.append(",");// 如果尚未到到这行的终点 则在csv文本里放个逗号
                    }
                }
                bw.append("\r\n");
            }
            bw.append("\r\n");
            bw.flush();
            bw.close();
        } catch (UnsupportedEncodingException e) {
            LOG.error(e.getMessage(), e);
        } catch (FileNotFoundException e) {
            LOG.error(e.getMessage(), e);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }

        return csvFile;
    }

    /**
     * Removes "&nbsp;", doubles quotes and wraps the text as a ="..." formula so spreadsheets show
     * it as literal text; for example a"b becomes ="a""b". Null or empty input gives "".
     */
    public String change(String os) {
        String ts = "";
        if (!StringUtils.isEmpty(os)) {
            ts = os.replaceAll("&nbsp;", "").replaceAll("\"", "\"\"");
            ts = "=\"" + ts + "\"";
        }
        return ts;
    }

    /**
     * The file goes to the JVM's working directory, named by the single-argument inherited
     * getFileName.
     */
    private File genFile(String fileName) {
        // Get the system property by name
        String path = System.getProperty("user.dir") + "/";

        return new File(path + getFileName(fileName) + ".csv");
    }

    /**
     * Convenience overload without cache translation; the file is not deleted first, so an
     * existing file with the same name is appended to.
     */
    public File handleSqlStore(JdbcTemplate jdbcTemplate, String sql, String fileName, List<Map<String, Object>> header) {
        return handleSqlStore(jdbcTemplate, sql, this.genFile(fileName), header, null);
    }

    /**
     * Convenience overload that fetches from restUrl via handleRestStoreOld, passing null for
     * options and kpiIDs; like the SQL overload it appends to any existing file.
     */
    public File handleRestStore(String restUrl, String fileName, List<Map<String, Object>> header) {
        return handleRestStoreOld(null, null, restUrl, this.genFile(fileName), header);
    }

}
