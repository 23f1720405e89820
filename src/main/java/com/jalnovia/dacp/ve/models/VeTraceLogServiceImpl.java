/*
 * Trace-log service whose log method does nothing; parseTraceLogVo tags a request's headers with a
 * command and a ve id.
 */
package com.jalnovia.dacp.ve.models;

import com.jalnovia.dacp.web.models.TraceLogService;
import com.jalnovia.dacp.web.models.TraceLogVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VeTraceLogServiceImpl implements TraceLogService {

    public void log(TraceLogVo traceLogVo) {


    }

    /**
     * 从请求中识别 command 和 ve_id，下载请求的 ve_id 取自 uri
     *
     * @param traceLogVo
     */
    protected void parseTraceLogVo(TraceLogVo traceLogVo) {
        String veId = traceLogVo.getReqHeaders().get("ve_id");
        String command = "query";
        // A URI such as "/app/ve/abc/download" sets ve_id to "abc" and command to download. Any
        // other URI leaves ve_id as sent and sets command to query.
        Pattern p = Pattern.compile(".*ve/(.*)/(download).*");
        Matcher m = p.matcher(traceLogVo.getUri());
        if (m.matches()) {
            veId = m.group(1);
            traceLogVo.getReqHeaders().put("ve_id", veId);
            command = "download";
        }
        traceLogVo.getReqHeaders().put("command", command);
    }
}
