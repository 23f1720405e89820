/*
 * Computes and stores statistics for one named object. startStat loads the object's rows from the
 * wrapped query in op_time order. For each configured field that has a matching column, it builds
 * a StatItemArray over that column and writes it to DQ_KNOWLEDGE. When that item is labelled
 * monthly, dealMonthCycle builds items for days of the month from the same series and saves them.
 * Values, TaskIds, ZBName and valueItem are refilled for each field, so the per-day work must
 * finish before the next field starts.
 */
package com.jalnovia.dacp.me.stat;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatObjKnow {
	
	private double Values[] =null;
	String TaskIds[]=null;
	private String sqltext;
	private String allFieldArray[];	
	private List<Map<String,String>> knowMapList=null;
	private String objtype;
	private String ObjName;
	private String ZBName;
	private String STARTID;
	private String ENDID;
	public StatItemArray valueItem;
	JdbcTemplate jdbcTemplate=null;
	public  StatObjKnow(String objtype,String ObjName,List<Map<String,String>> knowMapList,String sqltext){
		this.ObjName=ObjName;
		this.objtype=objtype;
		this.sqltext=sqltext;
		this.knowMapList=knowMapList;
	}
	
	public void startStat(){
		this.jdbcTemplate=new JdbcTemplate();
		
		// Single quotes in the object name are doubled before the name is placed in the SQL text.
		String sql="select * from ("+ sqltext +") a where objname='"+ ObjName.replace("'", "''") +"'  order by  op_time";
		List data= this.jdbcTemplate.queryForList(sql);
		// The object must have at least one row, since get(0) on an empty list throws. The first
		// row supplies the column names and STARTID, and the last row supplies ENDID.
		Map tmpdata=(Map)data.get(0);
		Map tmpdata1=(Map)data.get(data.size()-1);
		allFieldArray=getFieldNames(tmpdata);
		
		Values= new double[data.size()] ;
		TaskIds=new String[data.size()] ;
		this.STARTID=tmpdata.get("op_time").toString();
		this.ENDID=(String)tmpdata1.get("op_time");
		
		for(int inds=0;inds<knowMapList.size();inds++){
			Map<String,String> knowMap=knowMapList.get(inds);
			String zbname=knowMap.get("field");
			String ruleCode=knowMap.get("rulecode");
			String parentCode=knowMap.get("parentcode");
			ZBName=zbname;//当前指标名称
			
			if(zbname==null||"".equals(zbname))continue;//指标为空，不统计
			if(!checkZbfiled(tmpdata,zbname))continue;//指标中没有该字段，不统计
			
			// A null or unparsable cell becomes 0 through getDouble, so it still takes part in the
			// statistics.
			for(int i=0;i<data.size();i++){
				Map tmpdata2=(Map)data.get(i);
				Values[i]=getDouble(tmpdata2.get(zbname));
				TaskIds[i]=(String)tmpdata2.get("op_time");
			}
				
				
			valueItem =new StatItemArray(ZBName,Values,TaskIds);
			
			saveKnowedge(valueItem,"rule",ruleCode,parentCode);
				
			saveExecptInfo();
			
			// 按日期统计月周期
			if(STARTID.length()>=8)
				dealMonthCycle(ruleCode);
				
			
		}
		
	}
	
	public void dealMonthCycle(String ruleCode){
		// Walks days 01 to 14 and stops at the first day whose values stay inside the whole
		// series' range.
		if(valueItem.lineCycle=="月"){//针对月分析
			StatItemArray value= valueItem;
			for(Integer i=1;i<15;i++){
				// Zero-pads the day so it matches the two ID characters: 7 becomes "07" and 12
				// stays "12".
				String MonDay="0"+i;
				if(i.intValue()>=10)MonDay=i+"";
				if(!getMonDateArray(MonDay,value,ruleCode))break;
				
			}
			return;
		}
	}
	
	/*
	 * 统计每月指定日期的取值，超出总体范围时保存
	 */
	public boolean getMonDateArray(String MonDate,StatItemArray parentItem,String ruleCode){
		List<Double> monVals=new ArrayList<Double>();
		double[] y=null;
		String x[] =TaskIds;
		String parentCode=parentItem.itemName;
		
		// A parent named A and the day "03" give the item name "A-M03".
		String zbname=parentCode+"-M"+MonDate;
		y=Values;
		
		for(Integer i=0;i<y.length;i++){
			if(x[i].substring(6, 8).equals(MonDate))monVals.add(y[i]);
		}
		
		StatItemArray monItemArray=new StatItemArray(zbname,parentCode,monVals);
		
		// The day's values come from the raw series, but valueItem's min and max describe the
		// trimmed series. Returning false ends the walk in dealMonthCycle.
		if(monItemArray.min>=valueItem.min&&monItemArray.max<=valueItem.max)return false;
		
		this.saveKnowedge(monItemArray,"ruleifdate",ruleCode+"-M"+MonDate,ruleCode);
		
		return true;
	}
	
	
	/*******************
	 * 保存分析知识
	 * @param item
	 * @param ruletype
	 * @param ruleCode			规则code，
	 * @param parentCode		规则的父节点code，为空表示是第一个生成点
	 * 
	 */
	public void saveKnowedge(StatItemArray item,String ruletype,String ruleCode,String parentCode){
		// Items with fewer than three points are not stored. For a full-series item, Num counts
		// only the points kept after trimming.
		if(item.Num<3)return;
		String rulename="";
		if(ruleCode==null)ruleCode="";
		if(parentCode==null)parentCode="";
		
		if("rule".equals(ruletype)&&!"".equals(ruleCode)){
			// A rule code such as "A-B-C" gives the parent code "A-B". The code must contain '-',
			// because substring(0,-1) throws.
			parentCode=ruleCode.substring(0,ruleCode.lastIndexOf("-"));
		}else if("ruleifdate".equals(ruletype)&&!"".equals(parentCode)){
			// A rule code such as "R1-M03" gives the rule name "M03".
			rulename=ruleCode.substring(ruleCode.lastIndexOf("-")+1);
		}else if("rule".equals(ruletype)&&"".equals(ruleCode)&&!"".equals(parentCode)){
		}
		
		String ruleType="ruleifdate";
		// Only items from the list constructor carry a parent code. Saving a full-series item
		// first deletes this object's earlier rows whose rule code or parent code equals the item
		// name, which removes its per-day rows too.
		if("".equals(item.parentCode)){
			ruleType="rule";	
			String sql="delete from DQ_KNOWLEDGE where objname=? and (RULECODE=? or parentcode=?) and objtype=?";
			this.jdbcTemplate.update(sql,new Object[]{this.ObjName,item.itemName,item.itemName,this.objtype});
		}
		
		String upSql="insert into DQ_KNOWLEDGE(V_MIN,V_MAX,V_AVG,P_MIN,P_MAX,FUNK,FUNU,FOCUSVAL,PERCENTMID,LINETYPE,LINECYCLE";
		upSql=upSql+", KURTOSIS, SKEWNESS,STANDARDSQRT,POINTNUM,EXCEPTPOINTNUM,STARTID,ENDID,MONEXCEPT,MONEXCEPTFUN2,MONEXCEPTFUN1,OBJTYPE,OBJNAME,RULECODE,PARENTCODE,RULETYPE,rulename,remark,remark2)";
		upSql=upSql+"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";//-- min, max, avg, P_min, P_max, funk, funu,
		
		 // Columns and values pair up by position. The local rulename goes to rulename, ruleCode
		 // to remark and the derived parentCode to remark2, while PARENTCODE receives
		 // item.parentCode.
		 this.jdbcTemplate.update(upSql, new Object[]{
				 	item.min,
				 	item.max,
				 	item.avg,
					item.percentileMin,
					item.percentileMax,
					item.lineFunK,
					item.lineFunU,
					item.focusVal,
					item.percenMid,
					item.lineType,
					item.lineCycle,
					item.kurtosis,
					item.skewness,
					item.standardSqrt,
					item.Num,
					item.exceptPoints.size(),
					this.STARTID, this.ENDID, 
					item.MONEXCEPT,
					item.MONEXCEPTFUN2,
					item.MONEXCEPTFUN1,
					this.objtype,
					this.ObjName,
					item.itemName,
					item.parentCode,
					ruleType,
					rulename,
					ruleCode,
					parentCode
			 });

	}
	public void saveExecptInfo(){
		
	}
	
	/**
	 * Joins the key names with commas and splits them again, so a key that contains a comma comes
	 * back as two names.
	 */
	private String[] getFieldNames(Map row){
		String fieldName="";
		Set keys = row.keySet();
		if(keys == null){
			return null;
		}
		Iterator iterator = keys.iterator();
		while(iterator.hasNext()){
		if(fieldName ==""){
			fieldName = (String)iterator.next();
		}else{
			fieldName = fieldName +","+(String)iterator.next();
		}
		}
		return fieldName.split(",");
	}
	
	private boolean checkZbfiled(Map row,String fieldName){
			boolean result = false;
			
			// Matches against the trimmed column names taken from the first row.
			for(int i = 0;i<allFieldArray.length;i++){
				if(fieldName.equals(allFieldArray[i].trim())){
					result = true;
					break;
				}
			}
		return result;
	}
	/**
	 * Null maps to 0. BigDecimal, Integer, Float and any other Number convert through doubleValue.
	 */
	protected static double getDouble(Object val)
	{
		try{
		if(val==null) return 0;
		if (val instanceof BigDecimal) {
			return ((BigDecimal) val).doubleValue();
		} else if (val instanceof Integer) {
			return ((Integer) val).doubleValue();
		} else if (val instanceof Float) {
			return ((Float) val).doubleValue();
		} else if (val instanceof String) {
			String valStr = (String)val;
			// Strings without '.' go through Long.parseLong. Any parse or cast failure returns 0.
			if(valStr.indexOf(".")<0)
				return Long.parseLong(valStr);
			return Double.parseDouble(valStr);
		} else {
			return ((Number) val).doubleValue();
		}
		}catch(Exception e){
			// The failure is printed and 0 is returned instead.
			e.printStackTrace();
			return 0;
		}
	
	}
}
