/*
 * Handles one endpoint that runs a configured client-key generation command with the user and pwd
 * parameters appended. It returns either a download path for the resulting zip or a fixed message,
 * together with the command's status.
 */
package com.jalnovia.dacp.dataex.platform.application.controllers;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dataex.platform.application.utils.ExecShell;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dataex")
public class ApiSecurityController {
    
    @RequestMapping("/getClientCer")
    @ResponseBody
    public Object getClientCer(HttpServletRequest request) {
        String pathString = "download/";
        String user = null;
        String pwd = null;
        try {
            // Re-encodes each parameter's ISO-8859-1 bytes and decodes them as UTF-8, recovering
            // UTF-8 text that was read as Latin-1.
            user = new String(request.getParameter("user")
                    .getBytes("ISO8859_1"), "UTF-8");
            pwd = new String(request.getParameter("pwd").getBytes("ISO8859_1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The command line is the configured property value, then user, then pwd, separated by
        // single spaces.
        String cmd = Configuration.getInstance().getProperty(
                "com.jalnovia.dacp.dataex.platform.application.controllers.ApiSecurityController.genclientkey")
                + " " + user + " " + pwd;
        int status = ExecShell.RunCmd(cmd);
        Map<String, String> result = new HashMap<String, String>();
        // Status 0 yields a url such as download/alice.zip for user "alice ". Any other status
        // returns the fixed message together with that status.
        if (status == 0) {
            pathString = pathString + user.trim() + ".zip";
            result.put("url", pathString);
            result.put("status", status+"");
        } else {
            result.put("message", "用户名重复，请重新输入！");
            result.put("status", status+"");
        }
        return result;
    }
}
