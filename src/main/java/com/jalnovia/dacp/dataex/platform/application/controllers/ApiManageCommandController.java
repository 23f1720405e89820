/*
 * Provides the landing view and three JSON endpoints that manage which of the session user's app
 * keys hold permits for an API. getPrivage lists the app keys, authPrivage creates or refreshes
 * one permit per given app key, and unauthPrivage deletes all of the user's permits for an API.
 * Each JSON reply carries code 0000 on success, or only code 9999 when an exception was caught.
 * All three endpoints work through the same permit repository, keyed by API id and the session
 * user's id.
 */
package com.jalnovia.dacp.dataex.platform.application.controllers;

import com.jalnovia.dacp.dataex.domain.api.repos.DataExApiRepository;
import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiPermit;
import com.jalnovia.dacp.dataex.domain.permit.repos.DataExApiPermitRepository;
import com.jalnovia.dacp.dataex.domain.user.repos.DataExAppRepository;
import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.web.models.User;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @desc   接口管理command控制器，主要用来实现增删改接口操作  
 */
@Controller
@RequestMapping("/dataex")
public class ApiManageCommandController {
    private static Logger LOG = LoggerFactory.getLogger(ApiManageCommandController.class);
    
    @Autowired
    DataExAppRepository dataExAppRepository;
    
    @Autowired
    DataExApiRepository dataExApiRepository;
    
    @Autowired
    DataExApiPermitRepository dataExApiPrivageRepository;
    
    @RequestMapping(value = "", method = RequestMethod.GET)
    public String main(Model model) {
        return "dataex/index";
    }
    
    @RequestMapping("getPrivage")
    @ResponseBody
    public Map<String, String> getPrivage(HttpServletRequest request, @RequestParam String apiId) {
        // Collects the app keys as a comma-terminated string. For example, keys K1 and K2 give
        // "K1,K2,", and no permits give an empty string.
        String result = "";
        try {
            User user = ((User) request.getSession().getAttribute("userInfo"));
            List<DataExApiPermit> lstApiPrivage =
                    dataExApiPrivageRepository.findListByIds(apiId, user.getId());
            for(DataExApiPermit privage : lstApiPrivage) {
                result = result + privage.getAppKey() + ",";
            }
        } catch (Exception e) {
            // On any exception the reply holds only code 9999, with no result key.
            e.printStackTrace();
            return new HashMap<String, String>(){
                {
                    put("code", "9999");
                }
            };
        }
        HashMap map = new HashMap<String, String>();
        map.put("code", "0000");
        map.put("result", result);
        return map;
    }
    
    /**
     * Runs in one transaction, so all the permits saved for the given app keys commit together or
     * not at all.
     */
    @RequestMapping("authPrivage")
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    @ResponseBody
    public Map<String, String> authPrivage(HttpServletRequest request,
            @RequestParam(required = false) String apiId,
            @RequestParam(required = false) String[] appKeys){
        try {
            User user = ((User) request.getSession().getAttribute("userInfo"));
            // Each app key is looked up by API id, user id and key. An existing permit is reused
            // and updated, otherwise a new one is created with default values.
            for (String appKey : appKeys) {
                DataExApiPermit dataExApiPermit = dataExApiPrivageRepository.findApiPrivageByIds(
                        apiId, user.getId(), appKey);
                if (dataExApiPermit == null) {
                    dataExApiPermit = new DataExApiPermit();
                    dataExApiPermit.setId(SimpleKey.genUuid(16));
                    dataExApiPermit.setApiId(apiId);
                    dataExApiPermit.setApplyUser(user.getId());
                    dataExApiPermit.setAppKey(appKey);
                    // New permits start with times and traffic limits of "100", take effect now,
                    // and expire at a fixed date.
                    dataExApiPermit.setTimesLimit("100");
                    dataExApiPermit.setTrafficLimit("100");
                    dataExApiPermit.setCreateDt(new Date());
                    dataExApiPermit.setEffTime(new Date());
                    dataExApiPermit.setExpTime(DateUtils.parseDate("2037-12-31 23:59:59",
                            new String[]{"yyyy-MM-dd hh:mm:ss"}));
                }
                // These two settings apply to new and existing permits alike, so re-authorising
                // refreshes lastupd and resets state to "0".
                dataExApiPermit.setLastupd(new Date());
                dataExApiPermit.setState("0");
                dataExApiPrivageRepository.save(dataExApiPermit);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is caught and not rethrown, so rollbackFor alone would not trigger.
            // Marking the transaction rollback-only here undoes the saves already made in this
            // call.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return new HashMap<String, String>(){
                {
                    put("code", "9999");
                }
            };
        }
       
        return new HashMap<String, String>(){
            {
                put("code", "0000");
            }
        };
    }
    /**
     * Removes every permit the session user holds for apiId, whatever its app key, using one batch
     * delete.
     */
    @RequestMapping("unauthPrivage")
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    @ResponseBody
    public Map<String, String> unauthPrivage(HttpServletRequest request,
            @RequestParam(required = false) String apiId) {
        try {
            User user = ((User) request.getSession().getAttribute("userInfo"));
            List<DataExApiPermit> lstDataExApiPrivage =
                    dataExApiPrivageRepository.findListByIds(apiId, user.getId());
            dataExApiPrivageRepository.deleteInBatch(lstDataExApiPrivage);
            
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<String, String>() {
                {
                    put("code", "9999");
                }
            };
        }
        return new HashMap<String, String>() {
            {
                put("code", "0000");
            }
        };
    }
}
