/*
 * Holds one key request: purpose, tenant, applicant, OA number and a list of per-field entries.
 * The constructor turns each KeyApply into a map, so the request carries plain key-value entries.
 */
package com.jalnovia.dacp.sdk.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 密钥申请
 */
public class Crypt {

    /**
     * 密钥申请目的
     */
    private String purpose;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 申请人
     */
    private String applicant;

    /**
     * OA单号
     */
    private String oaDocNumber;

    /**
     * 密钥申请集合
     */
    private List<Map<String, Object>> keyApplys;

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getOaDocNumber() {
        return oaDocNumber;
    }

    public void setOaDocNumber(String oaDocNumber) {
        this.oaDocNumber = oaDocNumber;
    }

    public List<Map<String, Object>> getKeyApplys() {
        return keyApplys;
    }

    /**
     * Maps set here are stored as given, skipping the KeyApply conversion done by the constructor.
     */
    public void setKeyApplys(List<Map<String, Object>> keyApplys) {
        this.keyApplys = keyApplys;
    }

    /**
     * Conversion keeps the input order, gives an empty list for an empty input and fails with
     * NullPointerException for a null list.
     */
    public Crypt(String purpose, String tenantId, String applicant, String oaDocNumber, List<KeyApply> applys) {
        this.purpose = purpose;
        this.tenantId = tenantId;
        this.applicant = applicant;
        this.oaDocNumber = oaDocNumber;

        List<Map<String, Object>> keyApplies = new ArrayList<>();

        for (KeyApply apply : applys) {
            Map<String, Object> keyApplyMap = new HashMap<>();
            keyApplyMap.put("dsId", apply.getDsId());
            // The map key is dataDefineId while the KeyApply getter is getDataDefinedId, so
            // readers of the map must use dataDefineId.
            keyApplyMap.put("dataDefineId", apply.getDataDefinedId());
            keyApplyMap.put("cryptFunc", apply.getCryptFunc());
            keyApplyMap.put("schemaName", apply.getSchemaName());
            keyApplyMap.put("tableName", apply.getTableName());
            keyApplyMap.put("fieldName", apply.getFieldName());

            // For keyApply1 in Apply.main this map holds dsId=mysql, dataDefineId=address,
            // cryptFunc=aesencrypt, schemaName=dataex, tableName=dataex_user and
            // fieldName=user_addr.
            keyApplies.add(keyApplyMap);
        }
        this.keyApplys = keyApplies;
    }
}
