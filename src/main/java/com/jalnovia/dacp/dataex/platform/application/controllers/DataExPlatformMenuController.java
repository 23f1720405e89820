/*
 * Serves the operation page with a JSON menu, a summary report page, and the mgrMenu view. The
 * menu comes from METAMODEL rows with STATE '1'. For users other than "sys", these rows are
 * limited to the ones that METAPERMISSION grants to the user's first group. Session users who are
 * not logged in are redirected to /login.
 */
package com.jalnovia.dacp.dataex.platform.application.controllers;

import com.jalnovia.dacp.dataex.platform.application.services.LogSummaryService;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.web.models.User;
import com.jalnovia.dacp.web.models.UserDao;
import com.jalnovia.dacp.web.models.UserDaoImpl;
import com.jalnovia.dacp.web.models.UserGroup;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/dataex")
public class DataExPlatformMenuController {
    
    @RequestMapping(value = "operation", method = RequestMethod.GET)
    public String sys(HttpServletRequest request,Model model) {
        HttpSession session = request.getSession();
        User user = (User) session
                .getAttribute("userInfo");
        // Without a session user, the request is redirected before any menu query runs.
        if (user == null) {
            return "redirect:/login";
        }
        model.addAttribute("menu", getMenu(user));
        return "dataex/sys/operation";
    }
    
    private static String getMenu(User user) {
        if (user == null) {
            return "redirect:/login";
        }
        UserDao userDao = new UserDaoImpl();
        List<UserGroup> groups = userDao.getUserGroupById(user.getId());
        // Only the first group returned is used; a user with no groups gets null here.
        String groupcode = groups.isEmpty() ? null : groups.get(0).getId();
        JdbcTemplate jt = new JdbcTemplate();
        // There are three cases. A non-"sys" user without a group gets WHERE 1 = 0, so no rows and
        // the JSON "[]". A non-"sys" user with a group gets a join on MODELCODE limited to that
        // group. The user "sys" sees every row with STATE '1'.
        String condi = !"sys".equals(user.getId()) && groupcode == null ? " WHERE 1 = 0 " :
                !"sys".equals(user.getId()) ?
                ", METAPERMISSION b  WHERE  a.STATE = '1' " +
                        "AND b.groupcode='"+ groupcode +"' " +
                        "AND a.MODELCODE = b.MODELCODE" :
                        " WHERE a.STATE = '1' ";
        // distinct collapses duplicates that the permission join can produce, and rows are ordered
        // by SEQ, then by MODELCODE.
        String sql = "SELECT distinct a.MODELCODE,a.MODELNAME,a.PARENTCODE" +
                ",a.IMAGES,a.REMARK" +
                ",a.URL,a.SEQ FROM METAMODEL a " + condi + " ORDER BY a.SEQ,a.MODELCODE";
        List<Map<String, Object>> rs = jt.queryForList(sql);
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Each row map becomes one JSON object keyed by column name. On a serialization
            // failure the method returns null.
            return objectMapper.writeValueAsString(rs);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 数据统计
     * @param model
     */
    @RequestMapping(value = "dataex/reports/summary", method = RequestMethod.GET)
    public String summary(Model model) {
        // The service is created on each request, not injected. Because of the class-level /dataex
        // prefix, this page answers at /dataex/dataex/reports/summary.
        LogSummaryService logSummaryService = new LogSummaryService();
        model.addAttribute("labels", logSummaryService.getLabelsSummary());
        model.addAttribute("indexs", logSummaryService.getInexSummary());
        return "dataex/reports/summary";
    }
    
    @RequestMapping(value = "mgrMenu", method = RequestMethod.GET)
    public String mgrMenu(Model model) {
        return "dataex/sys/mgrMenu";
    }
}
