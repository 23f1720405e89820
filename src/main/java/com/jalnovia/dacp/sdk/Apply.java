/*
 * Sends a key request built from a Crypt to a REST endpoint, with a fixed user and key, through
 * HttpHelper.post; main builds a sample request with two field entries and sends it.
 */
package com.jalnovia.dacp.sdk;

import com.jalnovia.dacp.sdk.vo.Crypt;
import com.jalnovia.dacp.sdk.vo.KeyApply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 密钥申请
 */
public class Apply {

    /** 密钥申请地址 */
    private static String restUrl = "http://localhost:8086/dacp/open/datams/sign/cryptApply.json";

    private static final String key = "<API_KEY>";

    private static final String user = "T001";

    public static String apply(Crypt crypt) throws Exception {
        Map<String, Object> cryptMap = new HashMap<>();
        cryptMap.put("purpose", crypt.getPurpose());
        cryptMap.put("tenantId", crypt.getTenantId());
        cryptMap.put("applicant", crypt.getApplicant());
        cryptMap.put("oaDocNumber", crypt.getOaDocNumber());
        cryptMap.put("keyApplys", crypt.getKeyApplys());

        // The Crypt object itself is posted, and the string returned by HttpHelper.post is passed
        // back to the caller.
        return HttpHelper.post(user, key, restUrl, crypt);
    }

    public static void main(String[] args) throws Exception {
        List<KeyApply> applys = new ArrayList<>();

        KeyApply keyApply1 = new KeyApply("mysql", "address", "aesencrypt", "dataex", "dataex_user", "user_addr");
        KeyApply keyApply2 = new KeyApply("mysql", "phoneNo", "aesencrypt", "dataex", "dataex_user", "phone_number");

        applys.add(keyApply1);
        applys.add(keyApply2);

        // Arguments are purpose, tenant id, applicant and OA number, followed by the entry list
        // that Crypt turns into maps.
        Crypt crypt = new Crypt("测试目的", "T001", "sys", "820jd10001", applys);

        apply(crypt);
    }
}
