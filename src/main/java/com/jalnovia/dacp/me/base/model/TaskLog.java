/*
 * Holds one task-run log record as ten String properties with plain getters and setters. Nothing
 * here validates, converts or links the values, so callers set and read each one on its own.
 */
package com.jalnovia.dacp.me.base.model;

public class TaskLog {
    private String xmlid;
    private String taskid;
    private String invoke_Type;
    /**
     * Times are kept as text with no enforced format, so any parsing or ordering is left to
     * callers.
     */
    private String start_Time;
    private String end_time;
    /**
     * Stored as its own value rather than derived from the start and end times; setting those
     * fields never updates it.
     */
    private String duration;
    private String run_status;
    private String run_result;
    private String params;
    /**
     * Kept as a String rather than a boolean, so any marker value a caller stores passes through
     * unchecked.
     */
    private String islatest;


    public String getXmlid() {
        return xmlid;
    }

    public void setXmlid(String xmlid) {
        this.xmlid = xmlid;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    /**
     * Accessor names keep the field's mixed underscore casing exactly as written.
     */
    public String getInvoke_Type() {
        return invoke_Type;
    }

    public void setInvoke_Type(String invoke_Type) {
        this.invoke_Type = invoke_Type;
    }

    public String getStart_Time() {
        return start_Time;
    }

    public void setStart_Time(String start_Time) {
        this.start_Time = start_Time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getRun_status() {
        return run_status;
    }

    public void setRun_status(String run_status) {
        this.run_status = run_status;
    }

    public String getRun_result() {
        return run_result;
    }

    public void setRun_result(String run_result) {
        this.run_result = run_result;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getIslatest() {
        return islatest;
    }

    public void setIslatest(String islatest) {
        this.islatest = islatest;
    }
}
