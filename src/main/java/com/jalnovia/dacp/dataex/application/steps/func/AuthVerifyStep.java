/*
 * Decides whether a request may reach an API. handle collects the URI, api id, token, client
 * address and app key from the request, then verify exempts the auth and health paths, finds the
 * calling user and checks that the app key belongs to that user. A client whose address matches
 * the configured whitelist is identified by app key through the app cache. Any other client must
 * present a token that is found in the token cache. Rejections return a false StepReturnVo
 * carrying error 10101 (bad token) or 10105 (bad app key), and checkIp and matchesIp match the
 * client address against the semicolon-separated whitelist.
 */
package com.jalnovia.dacp.dataex.application.steps.func;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.dataex.application.ErrorResponse;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExAppVo;
import com.jalnovia.dacp.dataex.application.steps.PreStep;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;
import com.jalnovia.dacp.dataex.domain.user.models.DataExUser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 开放服务网关认证校验
 */
@PreStep("authVerify")
public class AuthVerifyStep implements Step {
    private static final Logger LOG = LoggerFactory.getLogger(AuthVerifyStep.class);
    /**
     * Read once when the class initializes, so later property changes are not seen; only the exact
     * text "true" turns on the test-key bypass in verify.
     */
    private static final String isEnableTestAppkey = Configuration.getInstance().getProperty(
            "com.jalnovia.dacp.open.steps.func.AuthVerifyStep.isEnableTestAppkey");

    @Override
    public StepReturnVo handle(StepPassVo stepPassVo, Map<String, Object> stepCfg) {
        String apiId = stepPassVo.getApiId();
        String uri = stepPassVo.getRequestUrl();
        String token = stepPassVo.getHttpParam().getParameter("token");
        String guestIp = stepPassVo.getRemoteAddr();
        String key = stepPassVo.getHttpParam().getParameter("appKey");
        // The camel-case appKey wins; lowercase appkey is consulted only when appKey is absent.
        if (key == null) {
            key = stepPassVo.getHttpParam().getParameter("appkey");
        }
        return verify(uri, key, apiId, token, guestIp);
    }

    /**
     * verify 身份验证
     * 
     * @param uri
     * @param key
     * @param apiId
     * @param token
     * @param guestIp
     * @return StepReturnVo
     */
    public StepReturnVo verify(String uri, String key, String apiId, String token, String guestIp) {
        // Read on every call, unlike isEnableTestAppkey; if the property is missing, checkIp
        // returns false and every other caller must present a token.
        String writelistIpAddrs = Configuration.getInstance().getProperty(
                "com.jalnovia.dacp.open.steps.func.AuthVerifyStep.writelistIpAddrs");// 白名单地址
        DataExCacheManager openCacheManager = BeanFactory.getBean(DataExCacheManager.class);
        Cache cache = openCacheManager.getCache("token");
        openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_API_PRIVAGE);
        DataExUser user = null;
        // 认证接口与健康检查接口不做校验
        if (uri.endsWith("/api/auth") || uri.endsWith("/api/health")) {
            return new StepReturnVo(true);
        }

        // A whitelisted caller's token is ignored; the user is whatever the app cache holds for
        // the key.
        if (checkIp(guestIp, writelistIpAddrs)) { // 白名单ip，按appKey取用户
            Cache<String, DataExAppVo> cacheApp = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_APP);
            DataExAppVo appVo = cacheApp.get(key);
            if (appVo == null) {
                ErrorResponse errResp = new ErrorResponse(apiId, "10105", "Appkey不合法," + key);
                return new StepReturnVo(false, errResp);
            }
            user = appVo.getUser();
        } else {
            // A missing token skips the cache lookup and ends as error 10101.
            user = token == null ? null : (DataExUser) cache.get(token);
            if (null == user) { // token不正确时
                ErrorResponse errResp = new ErrorResponse(apiId, "10101", "token不正确");
                return new StepReturnVo(false, errResp);
            }
        }

        // 测试Appkey放行
        if ("true".equals(isEnableTestAppkey) && "testAppkey".equals(key)) {
            return new StepReturnVo(true);
        }
        if (key == null || user.getAppKeys() == null || !user.getAppKeys().contains(key)) { // 若Appkey不存在或为空,用户所持有的Appkey集合不包含key
            ErrorResponse errResp = new ErrorResponse(apiId, "10105",
                    user.getId() + "的Appkey不合法,Appkey:" + key);
            return new StepReturnVo(false, errResp);
        }

        return new StepReturnVo(true);
    }

    /**
     * checkIp 验证ip白名单
     * 
     * @param ip
     * @param ipTables
     * @return boolean
     */
    private boolean checkIp(String ip, String ipTables) {
        // No whitelist configured means no address is whitelisted.
        if (ipTables == null) {
            return false;
        }
        String[] ips = ipTables.split(";");
        for (String indexIp : ips) {
            // 空项会匹配任意ip，跳过
            if (!indexIp.isEmpty() && matchesIp(ip, indexIp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * matchesIp 按完整地址或完整网段前缀匹配ip
     * 
     * @param ip
     * @param entry
     * @return boolean
     */
    private boolean matchesIp(String ip, String entry) {
        // A null client address matches no entry.
        if (ip == null) {
            return false;
        }
        if (ip.equals(entry)) {
            return true;
        }
        if (entry.endsWith(".") || entry.endsWith(":")) {
            return ip.startsWith(entry);
        }
        return ip.startsWith(entry + ".") || ip.startsWith(entry + ":");
    }
}
