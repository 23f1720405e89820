/*
 * Builds CSV or Excel files for report downloads and sends them to the client. POST /ve/download
 * passes the request's sql and dataSource into a shared method. That method chooses a data source
 * in the order sql, restUrl, then an attach JSON object, and chooses a writer by fileType. The
 * id-based and page-based endpoints hand whole-report or single-page generation to the Excel or
 * CSV service. Each produced file goes through downloadFile, which renames it, sends it through
 * FileController and deletes it. Exceptions are logged and not rethrown.
 */
package com.jalnovia.dacp.ve.controllers;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.ve.service.download.VeCsvDownloadService;
import com.jalnovia.dacp.ve.service.download.VeDownloadUtils;
import com.jalnovia.dacp.ve.service.download.VeExcelDownloadService;
import com.jalnovia.dacp.ve.utils.UuidUtil;
import com.jalnovia.dacp.web.controllers.FileController;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/ve")
public class VeDownloadController {

    private static Logger LOG = LoggerFactory.getLogger(VeDownloadController.class);

    @Autowired
    private VeCsvDownloadService veCsvDownloadService;

    @Autowired
    private VeExcelDownloadService veExcelDownloadService;

    @Autowired
    private VeDownloadUtils veDownloadUtils;

    /**
     * 根据报表信息生成Excel或CSV文件并下载
     *
     * @param request
     * @param response
     */
    @RequestMapping(value = "/download" , method = {RequestMethod.POST})
    public void download(WebRequest request, HttpServletResponse response) {
        // sql and dataSource come straight from request parameters here; other callers pass their
        // own through the overload.
        download(request, response, request.getParameter("sql"), request.getParameter("dataSource"));
    }

    /**
     * 同上，sql及其数据源ds由调用者给出(VeDownloadUtils.downloadNew)
     */
    public void download(WebRequest request, HttpServletResponse response, String sql, String ds) {
        try {
            String headerStr = request.getParameter("header");
            String fileName = request.getParameter("fileName");
            String fileType = request.getParameter("fileType");
            String sheetName = request.getParameter("sheetName");
            String attachStr = request.getParameter("attach");

            // header is parsed from JSON into a list of column maps; a null result is only logged
            // and is still passed on to the writers.
            List<Map<String, Object>> header = (List<Map<String, Object>>) JsonHelper.getInstance().read(headerStr);
            if (header == null) {
                LOG.error("header is null!!");
            }

            // The user agent is read from the session attribute "UA", not from the request header,
            // and is later passed on to FileController.
            String userAgent = (String) request.getAttribute("UA", WebRequest.SCOPE_SESSION);

            String restUrl = request.getParameter("restUrl");

            // file stays null when no branch produces one, for example attach with a non-excel
            // fileType, and then nothing is sent.
            File file = null;
            if (sql != null && sql.length() > 0) {
                LOG.debug(sql);

                String userName = request.getParameter("userName");
                String password = request.getParameter("password");

                // fileType must be present, because equalsIgnoreCase is called on it; a missing
                // parameter throws and ends in the outer catch.
                if (fileType.equalsIgnoreCase("excel")) {
                    // Excel from SQL goes through VeDownloadUtils, using a JdbcTemplate built from
                    // ds and the optional userName and password parameters.
                    file = veDownloadUtils.handleSqlStore(null, veDownloadUtils.getJdbcTemplate(ds, userName, password), sql,
                            header, null, sheetName, fileName);
                }
                else {
                    file = veCsvDownloadService.handleSqlStore(veDownloadUtils.getJdbcTemplate(ds, userName, password), sql, fileName, header);
                }
            }
            else if (restUrl != null && restUrl.length() > 0) {
                if (fileType.equalsIgnoreCase("excel")) {
                    file = veDownloadUtils.handleRestStore(null, restUrl, header, null, sheetName, fileName);
                } else {
                    file = veCsvDownloadService.handleRestStore(restUrl, fileName, header);
                }
            }
            else if(attachStr !=null && attachStr.length()>0){
                Map<String, Object> attach  = (Map<String, Object>) JsonHelper.getInstance().read(attachStr);

                if(fileType.equalsIgnoreCase("excel")){
                    file = veDownloadUtils.handleAttachStore(null, header,attach, sheetName,fileName);
                }
            }
            else {
                // The Throwable is created only so the log entry carries a stack trace; nothing is
                // thrown.
                LOG.error("没有下载sql语句或restUrl，无法下载", new Throwable());
            }

            if (file != null) {
                downloadFile(file, response, userAgent);
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so nothing propagates back to Spring and no file
            // is sent.
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * 根据编辑报表编号和查询条件生成文件并下载
     *
     * @param id
     * @param request
     * @param response
     */
    @RequestMapping("{id}/download")
    public void vedown(@PathVariable String id, WebRequest request, HttpServletResponse response) {
        try {
            // id may list several report ids separated by commas; for example "a,b" gives two
            // entries and takes the multi-report path.
            String ids[] = id.split(",");

            File resultFile = null;

            String fileName = request.getParameter("fileName");
            String fileType = request.getParameter("fileType");
            String stateOptionsStr = request.getParameter("stateOptions");

            // stateOptions is optional JSON; an absent or empty string leaves it null.
            Object stateOptionsObj = (stateOptionsStr != null && stateOptionsStr.length() > 0) ? JsonHelper.getInstance().read(stateOptionsStr) : null;
            if (ids.length > 1) {
                // 多个报表写入同一个Excel，stateOptions为列表时按报表顺序取
                List<Map<String, Object>> stateOptionsList = stateOptionsObj instanceof List ? (List<Map<String, Object>>) stateOptionsObj
                        : Collections.singletonList(stateOptionsObj instanceof Map ? (Map<String, Object>) stateOptionsObj : null);
                // Several ids always produce Excel; fileType is not consulted on this path.
                resultFile = veExcelDownloadService.downloadAll(fileName, ids, stateOptionsList);
            } else {
                if ("excel".equalsIgnoreCase(fileType)) {
                    // Only a map is passed on for a single report; a list sent by the client
                    // becomes null here.
                    resultFile = veExcelDownloadService.downloadAll(fileName, id, stateOptionsObj instanceof Map ? (Map<String, Object>) stateOptionsObj : null);
                } else {
                    resultFile = veCsvDownloadService.download(id, fileName, stateOptionsObj instanceof Map ? (Map<String, Object>) stateOptionsObj : null);
                }
            }
            // isFile skips a returned path that does not exist or is a directory, so it is neither
            // sent nor deleted.
            if (resultFile != null && resultFile.isFile()) {
                downloadFile(resultFile, response, (String) request.getAttribute("UA", WebRequest.SCOPE_SESSION));
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * 根据编辑报表编号和页面id生成文件并下载
     *
     * @param veId
     * @param pageId
     * @param request
     * @param response
     */
    @RequestMapping("{veId}/download/{pageId}")
    public void downPage(@PathVariable String veId, @PathVariable String pageId, WebRequest request, HttpServletResponse response) {
        try {
            File resultFile = null;
            String stateOptionsStr = request.getParameter("stateOptions");
            String fileType = request.getParameter("fileType");
            String fileName = request.getParameter("fileName");

            Object stateOptionsObj = (stateOptionsStr != null && stateOptionsStr.length() > 0) ? JsonHelper.getInstance().read(stateOptionsStr) : null;
            Map<String, Object> stateOptions = null;
            // Placeholder substitution in fileName happens only when stateOptions is a map;
            // otherwise the name stays as given and null options are passed on.
            if (stateOptionsObj instanceof Map) {
                stateOptions = (Map<String, Object>)stateOptionsObj;
                fileName = repalceVariable(fileName, stateOptions);
            }
            if ("excel".equalsIgnoreCase(fileType)) {
                resultFile = veExcelDownloadService.downloadPage(fileName, veId, pageId, stateOptions);
            } else {
                // The CSV service gets null as its fourth argument; its meaning lies in that
                // service.
                resultFile = veCsvDownloadService.downloadPage(veId, pageId, fileName, null, stateOptions);
            }
            if (resultFile != null && resultFile.isFile()) {
                downloadFile(resultFile, response, (String) request.getAttribute("UA", WebRequest.SCOPE_SESSION));
            }
        } catch (Exception e) {
            LOG.error("Download Page failed. Ve:" + veId + ", Page:" + pageId, e);
        }
    }

    /**
     * Replaces each ${name} placeholder in fileName using a nested map. Each top-level value is
     * treated as a map, and each map-valued child of it is searched for a stateOptions map that
     * holds name. A date entry contributes its value, a combox entry its label, and other types
     * nothing. Later matches in the outer loops overwrite earlier ones. For example,
     * {p:{w:{stateOptions:{q:{type:"date",value:"Q1"}}}}} turns "rpt_${q}" into "rpt_Q1".
     */
    private String repalceVariable(String fileName, Map<String, Object> stateOptions) {
        if (fileName != null) {
            // replaceFileName is not reset between placeholders, so one with no match takes the
            // text of the previous placeholder, or "" if there was none.
            String replaceFileName = "";
            // Placeholder names may contain letters, digits, underscore, colon and parentheses.
            Pattern pattern = Pattern.compile("\\$\\{([a-zA-Z0-9_:\\(\\)]+)\\}");
            Matcher matcher = pattern.matcher(fileName);
            while (matcher.find()) {
                String varName = matcher.group(1);

                Set<String> keys1 = stateOptions.keySet();
                for (String key1 : keys1) {
                    // The cast expects every top-level value to be a map; a non-map throws
                    // ClassCastException, which downPage catches and logs.
                    Map<String, Object> stateOptionsDetail1 = (Map<String, Object>) stateOptions.get(key1);
                    for (String key2 : stateOptionsDetail1.keySet()) {
                        if (!(stateOptionsDetail1.get(key2) instanceof Map)) {
                            continue;
                        }
                        Map<String, Object> stateOptionsDetail2 = (Map<String, Object>)stateOptionsDetail1.get(key2);
                        for (String key3 : stateOptionsDetail2.keySet()) {
                            if (key3.equals("stateOptions")) {
                                Map<String, Object> stateOptionsDetail3 = (Map<String, Object>) stateOptionsDetail2.get("stateOptions");
                                Map<String, Object> stateOptionsDetail4 = (Map<String, Object>) stateOptionsDetail3.get(varName);

                                if (stateOptionsDetail4 != null) {
                                    String type = stateOptionsDetail4.get("type").toString();
                                    if (type.equals("date")) {
                                        replaceFileName = stateOptionsDetail4.get("value").toString();
                                        // For date and for every other type alike, the break
                                        // leaves only the key3 loop; the outer loops keep
                                        // searching.
                                        break;
                                    } else if (type.equals("combox")) {
                                        replaceFileName = stateOptionsDetail4.get("label").toString();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // The matcher still scans the original string while fileName is rewritten, and
                // replaceAll replaces every occurrence of this placeholder at once.
                fileName = fileName.replaceAll("\\$\\{" + varName + "\\}", replaceFileName);
            }
        }

        return fileName;
    }

    /**
     * Looks up FileController from BeanFactory on each call. It removes the first "@" plus
     * UuidUtil.UUID and everything up to the last dot from the name, so "rpt@<UUID>x.xlsx" is sent
     * as "rpt.xlsx". The file is deleted in finally even when sending fails.
     */
    private void downloadFile(File file, HttpServletResponse response, String userAgent) {
        FileController fileController = BeanFactory.getBean(FileController.class);
        String fileName = file.getName();
        String regex = "@" + UuidUtil.UUID + ".*\\.";
        try {
            fileController.download(file, response, userAgent, fileName.replaceFirst(regex, "."));
        } finally {
            // delete tempfile
            file.delete();
        }
    }

}
