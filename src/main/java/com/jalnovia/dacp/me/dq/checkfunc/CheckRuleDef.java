package com.jalnovia.dacp.me.dq.checkfunc;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查规则定义及其检查结果
 */

public class CheckRuleDef {

  // 表名
  String		 object_name;

  // 规则编号
  String		 rulecode;

  // 父规则编号
  String		 parentcode;

  // 规则类型
  String		 ruletype;

  // 算法编号
  String		 func_id;

  // 算法名称
  String		 func_name;

  // 规则名称
  String		 rulename;

  // 操作级别（字段、表、数据库）
  String		 rulelevel;

  // 操作库
  String		 chkdb;

  // 校验规则定义
  String		 ruledef;

  // 校验周期
  String		 chkcycle;

  // 校验日期
  String		 chkdate;

  // 校验时间
  String		 chktime;

  // 校验结果（结果信息）
  String		 result;

  // 校验描述信息（描述详细信息）
  String		 remark;

  // 最小值
  String		 minval;

  // 最大值
  String		 maxval;

  // 校验实际值
  String		 chkresult;

  // 现值，有些算法要求有
  String		 curval;

  // 告警定义
  String		 alarmdef;

  // 告警等级
  String		 alarmLevel;

  // 规则开始执行时间
  private long	 startTime;

  // 规则结束执行时间
  private long	 endTime;

  // 保存检查结果的map
  public Map<String, String> getChekResultMap() {

    // Uses the same four keys as CheckFunNumber.makeResultMap, so a check result copies into and
    // back out of this object.
    Map<String, String> chekResultMap = new HashMap();
    chekResultMap.put("result", result);
    chekResultMap.put("remark", remark);
    chekResultMap.put("curval", curval);
    chekResultMap.put("alarmLevel", alarmLevel);

    return chekResultMap;
  }

  // 设置检查结果的map
  public void setChekResultMap(Map<String, String> chekResultMap) {
    // A missing key sets its field to null. Maps from CheckFunStd and CheckFunProcFlow carry only
    // result and remark, so curval and alarmLevel become null.
    result = chekResultMap.get("result");
    remark = chekResultMap.get("remark");
    curval = chekResultMap.get("curval");
    alarmLevel = chekResultMap.get("alarmLevel");
  }

  /**
   * @return the object_name
   */
  public String getObject_name() {
    // Every field except startTime and endTime is package-private, so classes in this package can
    // read them without going through these accessors.
    return object_name;
  }

  /**
   * @param object_name the object_name to set
   */
  public void setObject_name(String object_name) {
    this.object_name = object_name;
  }

  /**
   * @return the rulecode
   */
  public String getRulecode() {
    return rulecode;
  }

  /**
   * @param rulecode the rulecode to set
   */
  public void setRulecode(String rulecode) {
    this.rulecode = rulecode;
  }

  /**
   * @return the parentcode
   */
  public String getParentcode() {
    return parentcode;
  }

  /**
   * @param parentcode the parentcode to set
   */
  public void setParentcode(String parentcode) {
    this.parentcode = parentcode;
  }

  /**
   * @return the ruletype
   */
  public String getRuletype() {
    return ruletype;
  }

  /**
   * @param ruletype the ruletype to set
   */
  public void setRuletype(String ruletype) {
    this.ruletype = ruletype;
  }

  /**
   * @return the func_id
   */
  public String getFunc_id() {
    return func_id;
  }

  /**
   * @param func_id the func_id to set
   */
  public void setFunc_id(String func_id) {
    this.func_id = func_id;
  }

  /**
   * @return the func_name
   */
  public String getFunc_name() {
    return func_name;
  }

  /**
   * @param func_name the func_name to set
   */
  public void setFunc_name(String func_name) {
    this.func_name = func_name;
  }

  /**
   * @return the rulename
   */
  public String getRulename() {
    return rulename;
  }

  /**
   * @param rulename the rulename to set
   */
  public void setRulename(String rulename) {
    this.rulename = rulename;
  }

  /**
   * @return the rulelevel
   */
  public String getRulelevel() {
    return rulelevel;
  }

  /**
   * @param rulelevel the rulelevel to set
   */
  public void setRulelevel(String rulelevel) {
    this.rulelevel = rulelevel;
  }

  /**
   * @return the chkdb
   */
  public String getChkdb() {
    return chkdb;
  }

  /**
   * @param chkdb the chkdb to set
   */
  public void setChkdb(String chkdb) {
    this.chkdb = chkdb;
  }

  /**
   * @return the ruledef
   */
  public String getRuledef() {
    return ruledef;
  }

  /**
   * @param ruledef the ruledef to set
   */
  public void setRuledef(String ruledef) {
    this.ruledef = ruledef;
  }

  /**
   * @return the chkcycle
   */
  public String getChkcycle() {
    return chkcycle;
  }

  /**
   * @param chkcycle the chkcycle to set
   */
  public void setChkcycle(String chkcycle) {
    this.chkcycle = chkcycle;
  }

  /**
   * @return the chkdate
   */
  public String getChkdate() {
    return chkdate;
  }

  /**
   * @param chkdate the chkdate to set
   */
  public void setChkdate(String chkdate) {
    this.chkdate = chkdate;
  }

  /**
   * @return the chktime
   */
  public String getChktime() {
    return chktime;
  }

  /**
   * @param chktime the chktime to set
   */
  public void setChktime(String chktime) {
    this.chktime = chktime;
  }

  /**
   * @return the result
   */
  public String getResult() {
    return result;
  }

  /**
   * @param result the result to set
   */
  public void setResult(String result) {
    this.result = result;
  }

  /**
   * @return the remark
   */
  public String getRemark() {
    return remark;
  }

  /**
   * @param remark the remark to set
   */
  public void setRemark(String remark) {
    this.remark = remark;
  }

  /**
   * @return the minval
   */
  public String getMinval() {
    return minval;
  }

  /**
   * @param minval the minval to set
   */
  public void setMinval(String minval) {
    this.minval = minval;
  }

  /**
   * @return the maxval
   */
  public String getMaxval() {
    return maxval;
  }

  /**
   * @param maxval the maxval to set
   */
  public void setMaxval(String maxval) {
    this.maxval = maxval;
  }

  /**
   * @return the startTime
   */
  public long getStartTime() {
    return startTime;
  }

  /**
   * @param startTime the startTime to set
   */
  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  /**
   * @return the endTime
   */
  public long getEndTime() {
    return endTime;
  }

  /**
   * @param endTime the endTime to set
   */
  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  /**
   * @return the alarmdef
   */
  public String getAlarmdef() {
    return alarmdef;
  }

  /**
   * @param alarmdef the alarmdef to set
   */
  public void setAlarmdef(String alarmdef) {
    this.alarmdef = alarmdef;
  }

  /**
   * @return the alarmLevel
   */
  public String getAlarmLevel() {
    return alarmLevel;
  }

  /**
   * @param alarmLevel the alarmLevel to set
   */
  public void setAlarmLevel(String alarmLevel) {
    this.alarmLevel = alarmLevel;
  }


}
