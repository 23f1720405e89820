/*
 * Builds the data-quality configuration for one object type: loadCfg reads the object's parameter
 * rows and the holiday table, then each constructor uses the loaded key field and rule table to
 * prepare rulesql, the query that fetches rule rows for one object key. The single-argument form
 * selects rules whose code starts with R01 from the rule table; the two-argument form switches to
 * the rule table with a _RESULT suffix and filters by op_time instead. Fields are public and
 * filled in place, so callers read them directly after construction.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaInfo {

  public String objtype; // 对象类型

  public String op_time; // 时点时间

  public String storetab; // 存储表名

  public String keyfield; // 对象维键字段

  public String namefield; // 对象维名称

  public String timefield; // 时间维字段

  public String ruletab; // 规则表名

  public String logtab; // 记录表名

  public String timefieldtype; // 时间类型，YYYYMMDD|YYYYMMDDHH24MISS

  public String knowmap = ""; // 知识地图

  public String rulesql = ""; // 校验规则

  public String runrule = ""; // 运行规则
  
  public String factsql = ""; // 事实表

  public String initruletask="";//初始化规则脚本

  /**
   * Set either from the metabase JSON or from a separate logfields row; whichever of the two is
   * processed later overwrites the other.
   */
  public Map logfields = null; // 日志字段成员

  public Map kowRuleMap = null; // 知识地图

  /**
   * Maps each holidayid to an array of holidayname, startid and endid in that order.
   */
  public Map<String, String[]> holiday = null; // 保存节假日

  /**
   * Parses a sample JSON array of two rule objects and prints the list size, which is 2.
   */
  public static void main(String[] args) {

    String jsonArrayStr = "[{field:'dura',rulecode:'R02-01-01'},{field:'dura',rulecode:'R02-01-01'}]";

    JsonHelper jsonHelper = JsonHelper.getInstance();

    // JSON转换为List
    List list = (List) jsonHelper.read(jsonArrayStr);

    System.out.println(list.size());
  }

  /***
   * 按对象类型加载配置，查询R01开头的规则
   */

  public MetaInfo(String objtype) {

    // loadCfg must run before rulesql is built because the query text needs keyfield and ruletab;
    // the uppercased objtype is what loadCfg puts in its objcode filter.
    this.objtype = objtype.toUpperCase();
    loadCfg();

    // 准备保存数据库分析检查结果的sql
    rulesql = "select " + keyfield + " object_name,"
        + "Rulecode,parentcode,ruletype,func_id,func_name,rulename,rulelevel,chkdb,ruledef,"
        + "chkcycle,chkdate,chktime,chkresult,remark,minval,maxval,chkremark,alarmdef" + " from "
        + ruletab.toUpperCase() + " where " + keyfield
        + "=? and rulecode like 'R01%' order by rulecode ";
  }

  /***
   * 按对象类型和时点时间加载配置，查询规则结果表
   */

  public MetaInfo(String objtype, String op_time) {

    this.objtype = objtype.toUpperCase();

    this.op_time = op_time;

    // The suffix is added after loadCfg so it applies to the configured rule table name, e.g. a
    // rule table T becomes T_RESULT.
    loadCfg();

    // 获取规则表的表名,将规则表名变为规则表名_result
    this.ruletab = this.ruletab + "_RESULT";

    // 准备保存数据库分析检查结果的sql
    this.rulesql = "select " + keyfield + " object_name,"
        + "Rulecode,parentcode,ruletype,func_id,func_name,rulename,rulelevel,chkdb,ruledef,"
        + "chkcycle,chkdate,chktime,chkresult,remark,minval,maxval,chkremark,alarmdef" + " from "
        + ruletab.toUpperCase() + " where " + keyfield + "=? and op_time=? order by rulecode ";
  }

  /***
   * 根据对象类型从数据库加载元数据配置和节假日信息
   */

  private void loadCfg() {

    // JSON 工具类
    JsonHelper jsonHelper = JsonHelper.getInstance();

    // jdbcTemplate
    JdbcTemplate jdbcTemplate = new JdbcTemplate();

    String sql = "select OBJCODE, ATTRCODE, PARACODE, ORDSEQ, RUNDB, PARATYPE, PARENTCODE, PARANAME, PARATEXT, REFNAME "
        + " from DQOBJMODEL_DEF" + " where objcode='" + this.objtype + "'";

    // 获取基础信息
    List data = jdbcTemplate.queryForList(sql);

    for (int i = 0; i < data.size(); i++) {

      Map row = (Map) data.get(i);

      String paracode = (String) row.get("paracode");

      String paratext = (String) row.get("paratext");

      // Rows with null or empty paratext are ignored; the rest are dispatched on paracode
      // case-insensitively, and paracodes not listed below are dropped.
      if (paratext == null || "".equals(paratext)) {
        continue;
      }

      // 数据基础信息，以JSON形式保存，里面包含处理信息

      // 存储基本信息
      if ("metabase".equalsIgnoreCase(paracode)) {
        // paratext holds a JSON object; keys absent from it leave the matching field null.
        Map basePara = (Map) jsonHelper.read(paratext);

        this.storetab = (String) basePara.get("tabname");

        this.keyfield = (String) basePara.get("keyfield");

        this.namefield = (String) basePara.get("nameField");

        this.ruletab = (String) basePara.get("ruletab");

        this.timefield = (String) basePara.get("timefield");

        this.logtab = (String) basePara.get("logtab");

        this.timefieldtype = (String) basePara.get("timefieldtype");

        // 日志字段
        this.logfields = (Map) basePara.get("logfields");
      } else if ("factsql".equalsIgnoreCase(paracode)) {
        this.factsql = paratext;
      }else if ("initruletask".equalsIgnoreCase(paracode)) {
        this.initruletask = paratext;
      }	else if ("knowmap".equalsIgnoreCase(paracode)) {
        // 此字段是知识地图,使用该参数生成"知识地图"脚本
        this.knowmap = paratext;
      } else if ("logfields".equalsIgnoreCase(paracode)) {
        // 日志字段配置
        this.logfields = (Map) jsonHelper.read(paratext);
      }

    }

    // 获取节假日信息
    sql = "select holidayid,holidayname,startid,endid from HOLIDAY";
    data = jdbcTemplate.queryForList(sql);

    // The map is rebuilt on each load, and a repeated holidayid keeps only the last row read.
    if (data != null) {
      
      holiday = new HashMap<String, String[]>();
      
      for (int i = 0; i < data.size(); i++) {

        Map row = (Map) data.get(i);

        String holidayid = (String) row.get("holidayid");

        String[] str = new String[3];

        str[0] = (String) row.get("holidayname");

        str[1] = (String) row.get("startid");

        str[2] = (String) row.get("endid");

        holiday.put(holidayid, str);

      }
    }

  }

}
