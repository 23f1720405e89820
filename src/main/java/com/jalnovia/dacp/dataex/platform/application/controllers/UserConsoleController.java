/*
 * Serves the developer console under /dataex/dev_console: registration pages, saving a user from
 * the form, pushing cache refreshes, and returning the DES form of a password. The two user
 * registration views store an AES key in the HTTP session and hand it to the page. The page
 * encrypts the password with that key, and regUserData decrypts it with the same session key, then
 * DES-encrypts it before saving through DataExUserRepository. So a session only has a key after
 * one of those views has run. refreshOne writes each requested cache path's loader class name
 * through ZkOperator, and falls back to a local DataExCacheContext reload.
 */
package com.jalnovia.dacp.dataex.platform.application.controllers;

import com.jalnovia.dacp.crypto.cipher.AesCipher;
import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheContext;
import com.jalnovia.dacp.dataex.application.cache.loader.ApiAppUserLoader;
import com.jalnovia.dacp.dataex.application.cache.loader.ApiBodyPrivageCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.loader.ApiCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.loader.ApiPrivageCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.loader.ApiUserLoader;
import com.jalnovia.dacp.dataex.application.cache.loader.DesensInstCacheLoader;
import com.jalnovia.dacp.dataex.application.cache.loader.DesensRuleCacheLoader;
import com.jalnovia.dacp.dataex.domain.user.models.DataExUser;
import com.jalnovia.dacp.dataex.domain.user.repos.DataExUserRepository;
import com.jalnovia.dacp.dataex.platform.application.utils.ZkOperator;
import com.jalnovia.dacp.util.SimpleKey;
import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/dataex/dev_console")
public class UserConsoleController {

    private static Logger LOG = LoggerFactory.getLogger(UserConsoleController.class);

    @Autowired
    DataExUserRepository dataExUserRepository;

    /**
     * Maps each cache path to the loader class whose name refreshOne writes as that path's data.
     * ImmutableMap.get returns null for a path not listed here, so an unknown name is passed to
     * setData with null data.
     */
    private static Map<String, String> CACHE_TYPE = new ImmutableMap.Builder<String,String>()
            .put("/DACP/DATAEX/CACHE/DACP_DATAEX_APP", ApiAppUserLoader.class.getName())
            .put("/DACP/DATAEX/CACHE/DACP_DATAEX_APIBODY_PRIVAGE", ApiBodyPrivageCacheLoader.class.getName())
            .put("/DACP/DATAEX/CACHE/DACP_DATAEX_API", ApiCacheLoader.class.getName())
            .put("/DACP/DATAEX/CACHE/DACP_SECURITY_DESENS_INST", DesensInstCacheLoader.class.getName())
            .put("/DACP/DATAEX/CACHE/DACP_SECURITY_DESENS_RULE", DesensRuleCacheLoader.class.getName())
            .put("/DACP/DATAEX/CACHE/DACP_DATAEX_API_PRIVAGE", ApiPrivageCacheLoader.class.getName())
            .put("/DACP/DATAEX/CACHE/DACP_DATAEX_USER", ApiUserLoader.class.getName())
            .build();

    @Autowired
    private ZkOperator zkOperator;

    @RequestMapping(value = "/console_app_reg", method = RequestMethod.GET)
    public String regApp(Model model) {
        // No aesKey is put in the model here, unlike the two user registration views.
        return "dataex/devConsole/console_app_reg";
    }

    @RequestMapping(value = "/console_user_reg", method = RequestMethod.GET)
    public String regUser(HttpServletRequest request,Model model) {
        // Must run before the view renders so the page has the key it needs to encrypt the
        // password posted to user_reg.
        aesKey(request, model);
        return "dataex/devConsole/console_user_reg";
    }

    @RequestMapping(value = "/console_user_reg_info", method = RequestMethod.GET)
    public String regUserInfo(HttpServletRequest request,Model model) {
        aesKey(request, model);
        return "dataex/devConsole/console_user_reg_info";
    }

    /**
     * The session's AES key, with which the registration page sends the password to user_reg.
     */
    private void aesKey(HttpServletRequest request, Model model) {
        HttpSession session = request.getSession();
        // The key is created once per session and then reused, so every page rendered in that
        // session and the later POST all share one key. Replacing it on each visit would leave an
        // already open page encrypting with a key the session no longer holds.
        if (session.getAttribute("aesKey") == null) {
            session.setAttribute("aesKey", SimpleKey.genUuid(16));
        }
        model.addAttribute("aesKey", session.getAttribute("aesKey"));
    }

    @RequestMapping(value = "/user_reg", method = RequestMethod.POST)
    public @ResponseBody String regUserData(WebRequest request,HttpServletRequest httpServletRequest, Model model) {
        HttpSession session = httpServletRequest.getSession();
        String   mesaageInfo = "";

        String userId = request.getParameter("user_id");
        String userName = request.getParameter("user_name");
        String aesKey = (String)session.getAttribute("aesKey");
        // This runs before the try block, so a decryption failure propagates instead of producing
        // "fail".
        String userPwd = AesCipher.decrypt(request.getParameter("user_pwd"), aesKey);
        String cardType = request.getParameter("card_type");
        String idCard = request.getParameter("card_no");
        String phone_no = request.getParameter("phone_no");
        String email = request.getParameter("email");
        String method = request.getParameter("method");
        String role = request.getParameter("role");
        String state = request.getParameter("state");
        try {
            DataExUser dataExUser = new DataExUser();
            dataExUser.setId(userId);
            dataExUser.setName(userName);
            // The stored password uses the same DesCipher transform that /pwdEncrypt returns.
            dataExUser.setPassword(DesCipher.encrypt(userPwd));
            dataExUser.setCardType(cardType);
            dataExUser.setCardNo(idCard);
            dataExUser.setEmail(email);
            // Only the exact value "add" stamps a new creation time. Any other value, including a
            // missing one, is treated as an edit and keeps the stored record's creation date, or
            // null when no record has that id.
            if("add".equals(method)){
                dataExUser.setCreateDt(new Date());
            }else{
                DataExUser stored = dataExUserRepository.findOne(userId);
                dataExUser.setCreateDt(stored == null ? null : stored.getCreateDt());
            }
            dataExUser.setRole(role);
            dataExUser.setState(state);
            dataExUser.setPhoneNo(phone_no);
            dataExUserRepository.save(dataExUser);
            mesaageInfo = "success";
        }catch (Exception ex){
            ex.printStackTrace();
            mesaageInfo = "fail";
        }
        return mesaageInfo;
    }

    @RequestMapping(value = "/refreshSelf", method = RequestMethod.GET)
    public @ResponseBody String refreshOne(@RequestParam String cache) {
        String rs = "success";
        if(cache == null || "".equals(cache.trim())){
            return rs;
        }
        LOG.warn("refresh cacheName:{}",cache);
        String cacheNames[] = cache.split(",");
        try {
            zkOperator.connect();
            if (zkOperator.isConnected()) {
                for(String cacheName:cacheNames){
                    zkOperator.setData(cacheName,CACHE_TYPE.get(cacheName));
                }
                zkOperator.close();
            }else{
                LOG.info("ZK 连接不上，刷新本地缓存");
                // With no connection, the caches are reloaded locally through DataExCacheContext
                // instead of being signalled through ZkOperator.
                DataExCacheContext.getInstance().autoScanCacheLoader();
            }
        }catch (Exception e){
            e.printStackTrace();
            // The same local reload is used when any step throws, including partway through the
            // loop after some paths were already written.
            DataExCacheContext.getInstance().autoScanCacheLoader();
        }
        return rs;
    }
    @RequestMapping(value = "/pwdEncrypt", method = RequestMethod.GET)
    public @ResponseBody String pwdEncrypt(@RequestParam String pwd) {
        String pwdEncrypt = DesCipher.encrypt(pwd);
        LOG.warn("pwdEncrypt:{}",pwdEncrypt);
        return pwdEncrypt;
    }
}
