/*
 * Reads a multidimensional model's settings from BUSI_MODELLIST and BUSI_MODELATTR, then compares
 * one period's indicator total with a comparison period's total. The constructor picks the table,
 * the time field and the indicator field, and builds one DimInfo for each plain dimension
 * attribute. loadOlapData works out the comparison period, fills the SQL templates through
 * delaSqlText, reads the totals and hands each dimension its own grouped SQL. With no filter, it
 * deletes the earlier check rows for the same model and periods and then writes the total row
 * again. The four-argument overload first narrows tabname to a filtered subquery and returns the
 * object as JSON.
 */
package com.jalnovia.dacp.stat.olapcheck;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.util.TaskDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 读取多维模型信息，并加载多维数据
 */
public class OlapInfo {
    public String olapCode = null;
    public String taskid ="";
    /**
     * Comparison period id; initTaskInfo sets it to the previous period unless comparetime
     * overrides it, and it is stored as COMPARETIME.
     */
    String ptaskid="";
    
    /**
     * Previous-month and previous-year ids, filled by initTaskInfo.
     */
    String pmtaskid = "";
    String pytaskid = "";

    public String comparetime = null; //对比日期

    /**
     * 模型表名
     */
    String tabname=null;//多维模型的表名
    /**
     * 时间字段名
     */
    String timefield = "optime";
    /**
     * 时间字段类型，若为int，则不加'号
     */
    String timefieldType = "string";
    /**
     * 日(D)还是月(M)
     */
    String cycletype = "D";
    /**
     * 指标字段
     */
    String zbfield="";
    /**
     * 统计指标为一个简单的sum sql字符串
     * val taskid日 的值
     * pval ptaskid 比对日 的值
     * r_sumcube 比对日的记录数
     */
    private String sumSql="select sum(case when {timefield}='{taskid}' then {zbfield} else 0 end) val,"
    +"sum(case when {timefield}='{ptaskid}' then coalesce({zbfield},0) else 0 end) pval,"
    +"sum(case when {timefield}='{ptaskid}' then 1 else 0 end) r_sumcube"
    +" from {tabname} where {timefield} in('{taskid}','{ptaskid}')";
    /**
     * 分维度统计时用此sql
     */
    private String dimSql="select {dimid},"
            +"sum(case when {timefield}='{taskid}' then {zbfield} else 0 end) val,"
            +"sum(case when {timefield}='{ptaskid}' then coalesce({zbfield},0) else 0 end) pval"
            +" from {tabname} where {timefield} in('{taskid}','{ptaskid}')"
            +" group by {dimid}";
    private String nowSelectSql = "";

    /**
     * sql数据源名称
     */
    private String cfgDBName ="";
    private String dataDBName="";
    //总体信息
    public List<DimInfo> dimList = new ArrayList();
    public double val;          //taskid日的val值
    public double pval;         //比对日val值
    /**
     * val minus pval, computed through MathUtil.subtract.
     */
    public double addval;      //val与pval差值
    public double drate;        //val差值百分比
    public double mrate;
    /**
     * Number of rows dated ptaskid, read from the r_sumcube column of sumSql.
     */
    public int sumcube;         //汇总量
    public int addcube;
    public int losecube;

    /**
     * Set only by dealParameter, when both a filter and an output list are given; while null,
     * proceDimData processes every dimension.
     */
    private List<Map> outdimList; //需要输出的维度列表

    private static Logger logger =LoggerFactory.getLogger(OlapInfo.class);

    public OlapInfo(String _olapCode){
        this.olapCode = _olapCode;
        
        JdbcTemplate jdbcTemplate = new JdbcTemplate(cfgDBName);
        // olapCode is escaped with sqlLiteral because it is joined straight into the quoted
        // literal.
        List data = jdbcTemplate.queryForList("select MODELCODE, MODELNAME,TABNAME from BUSI_MODELLIST where modelcode='"+sqlLiteral(olapCode)+"'");
        if(data.size()==0){
            System.out.println("error");
        }

        Map map = (Map)data.get(0);
        tabname = (String) map.get("tabname");
        
        //读多维属性
        List olapAttrList = jdbcTemplate.queryForList("select  ATTRCODE, PARENTCODE, ATTNAME, DATATYPE, ATTRTYPE,FKDIM_ID from BUSI_MODELATTR  where modelcode='"+sqlLiteral(olapCode)+"'");
        if(olapAttrList.size()==0){
            System.out.println("error");
            // Returning here leaves dimList empty, with timefield still "optime" and zbfield still
            // empty.
            return;
        }
        
        for(int i=0;i<olapAttrList.size();i++){
            Map attrMap = (Map)olapAttrList.get(i);
            String attrType = (String)attrMap.get("attrtype");
            // The time check must come before the generic 维度 check, because "维度-时间" also contains
            // 维度 and would otherwise become a DimInfo. If several indicator attributes exist, the
            // last one wins.
            if(attrType.indexOf("维度-时间")>=0){//时间
                timefield=(String)attrMap.get("attrcode");
                timefieldType = (String)attrMap.get("datatype");
            }
            else if(attrType.indexOf("指标")>=0){
                zbfield=(String)attrMap.get("attrcode");
            }
            else if(attrType.indexOf("维度")>=0){
                
                DimInfo dimInfo = new DimInfo((String)attrMap.get("attrcode"),this);
                dimList.add(dimInfo);

            }
        }
        System.out.println(tabname +",timefield:"+timefield+",zbfield="+zbfield+",dim num="+dimList.size());
    }

    /**
     * 加载指定时间的数据到类中，并与对比日期比较
     * @param _optime 数据日期
     * @param _comparetime 对比日期，为空时按周期取上一期
     * @param dimFilter 过滤条件，为空时更新数据库
     * @return 返回0
     */
    public Integer loadOlapData(String _optime,String _comparetime,String dimFilter ){

        // Both fields must be set before initTaskInfo, which reads them to derive ptaskid.
        taskid = _optime;
        comparetime = _comparetime;
        //根据taskid，算出其它对比的任务
        initTaskInfo();
        // Deleting by olapCode, taskid and ptaskid makes a rerun replace the stored rows instead
        // of adding duplicates; this needs ptaskid, so it follows initTaskInfo.
        if(dimFilter==null || dimFilter.equals("")){ //无过滤条件，更新数据库
        	JdbcTemplate cfgjdbcTemplate = new JdbcTemplate(cfgDBName);
        	cfgjdbcTemplate.update("delete from MINDER_OLAPDIM_CHKDETAIL where OLAPCODE=? and OPTIME=? and COMPARETIME=?",
									new Object[] {olapCode, taskid, ptaskid});
			cfgjdbcTemplate.update("delete from MINDER_OLAPDIM_CHKINFO where OLAPCODE=? and OPTIME=? and COMPARETIME=?",
									new Object[] {olapCode, taskid, ptaskid});
        }
        //sumchk
        String sql=delaSqlText(this.sumSql);
        System.out.println("sum sql:"+sql);
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataDBName);
        List sumData = jdbcTemplate.queryForList(sql);
        // An aggregate query with no GROUP BY yields exactly one row, so get(0) is the totals row.
        // Null sums become 0 through getDouble.
        Map map = (Map)sumData.get(0);
        val = getDouble(map.get("val"));
        pval = getDouble(map.get("pval"));
        addval = MathUtil.subtract(val, pval);
        sumcube = (int) getDouble(map.get("r_sumcube"));

        // Passes val minus pval, and pval, to MathUtil.divide.
        drate = MathUtil.divide(MathUtil.subtract(Double.valueOf(val), Double.valueOf(pval)), Double.valueOf(pval));
        
        JsonHelper jsonHelper = JsonHelper.getInstance();
        // The JSON is printed before the dimensions are processed, so it shows only the totals.
        System.out.println(jsonHelper.write(this));

        //dimchk
        proceDimData(dimFilter);
        
        if(dimFilter==null || dimFilter.equals("")){ //无过滤条件，更新数据库
        	//保存到sql
        	saveSumInfoToDb();
        }
        
        // Always returns 0; save errors are logged inside saveSumInfoToDb and are not reported
        // here.
        return 0;
    }

    /**
     * 加载指定时间的数据，仅输出指定的维度
     * @return 结果的json字符串
     */
    public String loadOlapData(String _optime,String _comparetime,String dimFilter,String outdimStr ){
    	// Must run first, because it rewrites tabname, which every SQL template built in
    	// loadOlapData uses.
    	dealParameter(dimFilter,outdimStr);
        loadOlapData(_optime,_comparetime,dimFilter);
        //修改dimList,仅输出指定的outdim
        List<DimInfo> list = new ArrayList<DimInfo>();
        // The output follows the order of outdimList; ids that match no model dimension are
        // dropped.
        for(Map outDimObj:outdimList){
        	for(DimInfo diminfo:this.dimList){
        		if(diminfo.dimid.equals(outDimObj.get("dimid"))){
        			list.add(diminfo);
        			break;
        		}
        	}
        }
        this.dimList = list;
    	JsonHelper jsonHelper = JsonHelper.getInstance();
        return jsonHelper.write(this);
    }
    /**
     * dimFilter is a JSON list such as [{"dimid":"city","member":[{"city":"A"},{"city":"B"}]}].
     * Each member's value is read under its dimid key and escaped with sqlLiteral.
     */
    public void dealParameter(String dimFilter,String outdimStr){
    	if(dimFilter==null || dimFilter.equals("")){
    		return;
    	}
    	JsonHelper jsonHelper = JsonHelper.getInstance();
    	List<Map> fiterdimList = (List<Map>) jsonHelper.read(dimFilter);
    	String filter = "1=1";
    	for(Map map:fiterdimList){
    		String filterdimid = (String)map.get("dimid");
    		List<Map> member = (List)map.get("member");
    		String mem = filterdimid +" in ('";
    		for(Map m:member){
    			mem = mem +sqlLiteral(String.valueOf(m.get(filterdimid)))+"','";
    		}
    		// Trace for members A and B: mem ends as "city in ('A','B','"; cutting the last two
    		// characters and adding ")" gives "city in ('A','B')", which is appended after "1=1
    		// and".
    		filter=filter +" and " + mem.substring(0,mem.length()-2) +")";
    	}
    	// This changes tabname for the rest of the object's life; calling it again wraps the
    	// subquery already built.
    	this.tabname = "(select * from "+ tabname +" where "+filter +")";
    	if(outdimStr==null || outdimStr.equals("")){
    		return;
    	}
    	else{
    		outdimList=(List)jsonHelper.read(outdimStr);
    	}
    	
    }

    /**
     * Each dimension gets dimSql with {dimid} replaced by its own id. Dimensions that are absent
     * from a non-null outdimList are skipped.
     */
    public void proceDimData(String dimFilter){
       for(int i=0;i<dimList.size();i++){
            DimInfo diminfo = dimList.get(i);
            if(outdimList!=null){
            		boolean flag = false;
            		for(Map map:outdimList){
            			if(diminfo.dimid.equals(map.get("dimid"))){
            				flag =true;
            				break;
            			}
            		}
            		if(flag){
            			String dimdatasql = delaSqlText(dimSql,diminfo.dimid);
            			diminfo.proceDim(dimdatasql,dataDBName,dimFilter);
            		}
            }
            else{
            		String dimdatasql = delaSqlText(dimSql,diminfo.dimid);
            		diminfo.proceDim(dimdatasql,dataDBName,dimFilter);
            }

       }
    }
    private void initTaskInfo(){
        // A six-character taskid is treated as a month: the previous month serves as both ptaskid
        // and pmtaskid. Any other length is treated as a day, and ptaskid is then the previous
        // day.
        if(taskid.length()==6){//月
            cycletype="M";
            ptaskid = TaskDate.getTaskID(taskid, "m", -1);;
            pmtaskid = ptaskid;
            pytaskid = TaskDate.getTaskID(taskid, "y", -1);
        }
        else{
            cycletype="D";
            ptaskid = TaskDate.getTaskID(taskid, "d", -1);
            pmtaskid = TaskDate.getTaskID(taskid, "m", -1);
            pytaskid = TaskDate.getTaskID(taskid, "y", -1);
        }
        // A non-empty comparetime replaces only ptaskid; cycletype, pmtaskid and pytaskid keep
        // their derived values.
        if(comparetime!=null && !comparetime.equals("")){
            ptaskid = comparetime;
        }
    }
    /**
     * Converts driver values to double. Null gives 0. A string without a dot is parsed as a long,
     * so "42" gives 42.0 and "4.5" gives 4.5. Any other type not listed must be a Double;
     * otherwise the cast fails, like a bad string, and the method returns -999.
     */
    protected static double getDouble(Object val) {
          try {
                if (val == null) {
                      return 0;
                } else if (val instanceof BigDecimal) {
                      return ((BigDecimal) val).doubleValue();
                } else if (val instanceof Integer) {
                      return ((Integer) val).doubleValue();
                } else if (val instanceof Float) {
                      return ((Float) val).doubleValue();
                } else if (val instanceof String) {
                      String valStr = (String) val;
                      if (valStr.indexOf(".") < 0) {
                          return Long.parseLong(valStr);
                      }
                      return Double.parseDouble(valStr);
                }else if(val instanceof Long){
                	return Double.valueOf(val.toString()).doubleValue();
                }
                else {
                      return (Double) val;
                }
          } catch (Exception e) {
                e.printStackTrace();
                return -999;
          }
    }
    /**
     * 处理sql模板
     * 处理内容：{taskid},{ptaskid},{tabname},{timefield},{zbfield}
     */
    private String delaSqlText(String insql){
        String resultsql=insql;
        //时间字段为int时，去掉日期两侧的引号
        if("int".equals(this.timefieldType)){
            String taskidNum = sqlNumber(this.taskid);
            String ptaskidNum = sqlNumber(this.ptaskid);
            // String.replace already replaces every occurrence; the later passes change the text
            // only when an inserted value itself contains a placeholder.
            for(int i=0;i<10;i++){
                resultsql = resultsql.replace("'{taskid}'",taskidNum) ;
                resultsql = resultsql.replace("'{ptaskid}'",ptaskidNum) ;
                resultsql = resultsql.replace("{tabname}",this.tabname) ;
                resultsql = resultsql.replace("{timefield}",this.timefield);
                resultsql = resultsql.replace("{zbfield}",this.zbfield);
            }
        }
        else{
            String taskidStr = sqlLiteral(this.taskid);
            String ptaskidStr = sqlLiteral(this.ptaskid);
            for(int i=0;i<10;i++){
                resultsql = resultsql.replace("{taskid}",taskidStr) ;
                resultsql = resultsql.replace("{ptaskid}",ptaskidStr) ;
                resultsql = resultsql.replace("{tabname}",this.tabname) ;
                resultsql = resultsql.replace("{timefield}",this.timefield);
                resultsql = resultsql.replace("{zbfield}",this.zbfield);
            }
        }
        return resultsql;
    }	
    private static String sqlLiteral(String value){
        // Doubles each single quote, so a'b becomes a''b and stays inside the surrounding SQL
        // literal.
        return value == null ? null : value.replace("'", "''");
    }
    private static String sqlNumber(String value){
        // Trims and reparses as a long, so " 007" becomes "7"; non-numeric text throws
        // NumberFormatException.
        return value == null ? null : String.valueOf(Long.parseLong(value.trim()));
    }
    private String delaSqlText(String insql,String dimid){
        // {dimid} is filled after the common placeholders have been substituted.
        String resultsql = delaSqlText(insql);
        for(int i=0;i<10;i++){
            resultsql = resultsql.replace("{dimid}",dimid) ;
        }
        return resultsql;
    }
    
    /**
     * Writes one detail row with DIMCODE and ITEMCODE set to "sum", ITEMNAME 总体 and COMPARETIME
     * set to ptaskid. An error is logged and swallowed, so the caller carries on.
     */
    public void saveSumInfoToDb(){
    	JdbcTemplate jdbcTemplate = new JdbcTemplate("");
		
		String sql = "insert into MINDER_OLAPDIM_CHKDETAIL(OLAPCODE,OPTIME,DIMCODE,ITEMCODE,VAL,PVAL,DRATE,ADDVAL,ITEMNAME,COMPARETIME)"+
					" values(?,?,?,?,?,?,?,?,?,?)";
		try{
			jdbcTemplate.update(sql, new Object[] {olapCode,taskid,"sum","sum",val,pval,drate,addval,"总体",ptaskid});
		}catch(Exception sqlex){
			logger.info("保存总体信息错误:"+sqlex.toString()+"sql:"+sql);
			sqlex.printStackTrace();
		}
    }
}
