/*
 * Saves and returns a per-id column customization value over REST. Saving escapes the value, sets
 * it as a cookie named by the id and, when a UserColumnDao is present, stores it there too.
 * Reading comes only from the DAO. POST and PUT share one save path.
 */
package com.jalnovia.dacp.ve.controllers;

import com.jalnovia.dacp.ve.models.SaveColumnValue;
import com.jalnovia.dacp.ve.models.UserColumnDao;
import com.jalnovia.dacp.ve.utils.EscapeUnescape;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * controller : 处理列定制的相关操作
 *
 */
@RestController
@RequestMapping("/ve")
public class VeColumnCustomizeController {

    @Autowired
    UserColumnDao userColumnDao;

    @RequestMapping(value = "/setcustomcolumn" ,method = {RequestMethod.POST })
    @ResponseBody
    public String setColumnCustomizeData(@RequestBody SaveColumnValue saveColumnValue, Model model, HttpSession session, HttpServletRequest request, HttpServletResponse response){
        String id = saveColumnValue.getId();
        Integer day = saveColumnValue.getDay();
        // The cookie name is the client-supplied id and its value is the escaped text; the DAO
        // gets the same escaped form.
        Cookie cookie = new Cookie(id, EscapeUnescape.escape(saveColumnValue.getValue()));
        // A missing day count defaults to 30, so the max age becomes 86400 * 30 = 2,592,000
        // seconds, where 86400 is the number of seconds in a day.
        if (day == null) {
            day = 30;
        }
        cookie.setMaxAge(86400 * day);
        response.addCookie(cookie);
        if(userColumnDao != null){
            userColumnDao.saveUserColumn(id, EscapeUnescape.escape(saveColumnValue.getValue()));
        }
        // The same fixed JSON body is returned whether or not the DAO stored anything.
        return "{\"success\":\"0\"}";
    }

    /**
     * PUT passes everything unchanged to the POST handler, so both verbs set the same cookie and
     * store.
     */
    @RequestMapping(value = "/setcustomcolumn" ,method = {RequestMethod.PUT })
    @ResponseBody
    public String setColumnCustomizeData1(@RequestBody SaveColumnValue saveColumnValue, Model model, HttpSession session, HttpServletRequest request, HttpServletResponse response){
        return setColumnCustomizeData(saveColumnValue, model, session, request, response);
    }

    @RequestMapping(value = "/getcustomcolumn/{id}", method = { RequestMethod.GET })
    @ResponseBody
    public String getColumnCustomizeData( @PathVariable String id, HttpServletRequest request, HttpServletResponse response){
        String value = null;
        String dBSaveData = null;
        if(userColumnDao !=null){
            dBSaveData = userColumnDao.getUserColumn(id);
            value = dBSaveData;
        }
        // With no DAO present, value stays null and the response reads {"value":"null"}, with null
        // as a quoted string.
        return "{\"value\":\"" + value + "\"}";
    }
}
