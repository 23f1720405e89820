/*
 * Plain holder for one logged execution event: sequence number, language, target database, status,
 * failure reason, time, xmlId, user name and action. All of them are kept as strings and exposed
 * through getter and setter pairs, with no checks or conversion.
 */
package com.jalnovia.dacp.dps.pojo;

/**
 * 事件日志POJO配置类
 */
public class LogInfo {
    private String seqNo;
    private String execLang;
    private String execDB;
    private String execStatus;
    /**
     * Free-form text; nothing here ties it to execStatus or requires it to be set when a run
     * fails.
     */
    private String failReason;
    /**
     * Kept as a String, so its format is whatever the writer sets; nothing here parses or checks
     * it.
     */
    private String execTime;
    private String xmlId;
    private String userName;
    private String action;

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getExecLang() {
        return execLang;
    }

    public void setExecLang(String execLang) {
        this.execLang = execLang;
    }

    public String getExecDB() {
        return execDB;
    }

    public void setExecDB(String execDB) {
        this.execDB = execDB;
    }

    public String getExecStatus() {
        return execStatus;
    }

    public void setExecStatus(String execStatus) {
        this.execStatus = execStatus;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getExecTime() {
        return execTime;
    }

    public void setExecTime(String execTime) {
        this.execTime = execTime;
    }

    public String getXmlId() {
        return xmlId;
    }

    public void setXmlId(String xmlId) {
        this.xmlId = xmlId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
