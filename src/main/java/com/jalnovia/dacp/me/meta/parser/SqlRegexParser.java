/*
 * Extracts table-level lineage from a SQL insert statement: the target table named after "into"
 * and the source tables found after it, working on a lowercased copy with string searches and
 * regular expressions. Either StartParser overload fills target and the instance's sourceTabs
 * list, then adds one TransMap per source table to tabMapList, with "*" as both field names.
 * Neither list is ever cleared, so results from several calls on one instance accumulate.
 * dealTableName turns date placeholders in the target name into plain pattern letters.
 */
package com.jalnovia.dacp.me.meta.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlRegexParser {
    /**
     * Keys are Integer counts taken from the map's size at insert time, so entries are numbered 0,
     * 1, 2 in insertion order and values are TransMap objects.
     */
    public  Map                    tabMapList  = new HashMap();
    public  String                 target      = "";
    /**
     * Holds distinct source table names in first-seen order; duplicates are filtered with indexOf
     * before adding.
     */
    public  List<String>           sourceTabs  = new ArrayList();
    private static String          sql;
	
    
    /**
     * Returns the text after the first sStart up to the next sEnd found after it, or up to the end
     * when sEnd is absent; e.g. "insert into a.b (x)" with " into " and "(" gives iStart 6, iEnd
     * 16 and so "a.b ".
     */
    private static String getStringByRange(String strtext,String sStart,String sEnd)
	{
		if(strtext=="") return "";
		//start
		Integer iStart=0;
		Integer iEnd=strtext.length();
		if(!"".equals(sStart)&&sStart!=null)
		{
			
			iStart= strtext.indexOf(sStart);
			//if no found ,return start
			if(iStart==-1) iStart=0 ;
			
		}
		else iStart=0 ;
		//if no found ,return end
		if(!"".equals(sEnd)&&sEnd!=null)
		{
			iEnd=strtext.indexOf(sEnd,iStart+sStart.length());	
			if(iEnd==-1) iEnd=strtext.length() ;
			
		}
		else iEnd=strtext.length() ;
		
		return strtext.substring(iStart+sStart.length(),iEnd);
	}
    private static String parseTarget(String sqltext){  	
    	String target=getStringByRange(sqltext," into "," from ");
    	// The returned target is the text between the first " into " and the next "(", trimmed;
    	// the " from " lookup above does not affect it.
    	target=getStringByRange(sqltext," into ","(");
    	return target.trim();  	
    }
    private static String getSourceText(String sqltext){  	
    	 Integer iFrom=0;
    	 Integer iJoin=0;
    	 while (true) 
    	 {
    	 	// find from clause
    	 	iFrom=sqltext.indexOf(" from ");
    		 // if no found , return
      		if(iFrom==-1) return  "";
      		// find join clause
      		iJoin=sqltext.indexOf(" join ");
      		// remove text before
      		sqltext=sqltext.substring(iFrom);
     	 }
    	
    }
    /**
     * Narrows one FROM-list entry to its table name by keeping the text before the first ")", then
     * before the first "(", then before the first space; e.g. "db2qd.dim_channel_plan b" becomes
     * "db2qd.dim_channel_plan".
     */
    private static String parseSource(String sqltext){
    	String source="";
    	source=sqltext.trim();
    	source=getStringByRange(source,"",")");
    	//if it is in brakets, remove it
   		source=getStringByRange(source,"","(");
   		source=getStringByRange(source,""," ");
    	return source.trim(); 

    }
    private static String parseCols(String sqltext){
    	String tab="";
    	String regex="(select)(.+)(from)";
    	tab=getMatchedString(regex,sqltext);
    	return tab;
    }
    private static String parseTables(String sqltext){
    	String tab="";
    	String regex="";
    	//search where
    	if(isContains(sqltext,"\\s+where\\s+"))
    	{
    		regex="(from)(.+)(where)";
    	}
    	else 
    	{
    		regex="(from)(.+)($)";
    	}
    	tab=getMatchedString(regex,sqltext);
    	return tab;
    	
    }
    private String parseConditions(){
    	String regex="";
    	 //if contain where
    	if(isContains(sql,"\\s+where\\s+"))
    	{
    		//check group by
    		if(isContains(sql, "group\\s+by"))
    		{
    			regex="(where)(.+)(group\\s+by)";	
    		}
      		else 
	    	{
	      			//check order by
    				if(isContains(sql, "order\\s+by"))
    					regex="(where)(.+)(order\\s+by)";	
    	       else
    					regex="(where)(.+)($)";
    	    }
    	  return getMatchedString(regex,sql);
    	}
    	else
    	{
    		return ""; 
    	}
	
    }
    private static void parseGroupCols(String sql){
    	String regex="";
    	
    	 //if contains group by
    	if(isContains(sql, "group\\s+by"))
    	{
      		//check order by
    		if(isContains(sql, "order\\s+by"))
    			regex="(group\\s+by)(.+)(order\\s+by)";
    		else
    			regex="(group\\s+by)(.+)($)";	
    		 getMatchedString(regex,sql);
    	}
    		
    }
    private void parseOrderCols(){
    	String regex="";
    	
    	 //if contains order by
    	if(isContains(sql, "order\\s+by"))
    	{
     			regex="(order\\s+by)(.+)($)";	
     			getMatchedString(regex,sql);
    		
    	}
    }
    //get string by RegularExpression,please make sure (RegularExpression) mean
    private static String getMatchedString(String regex,String text){
    	Pattern pattern;
    	Matcher matcher;
    	pattern = Pattern.compile(regex,java.util.regex.Pattern.CASE_INSENSITIVE);
       matcher = pattern.matcher(text);

       while(matcher.find()) 
       {
    	   System.out.println("groupby field:"+matcher.group(2));
       
       }
      
       return null;
 
    }
    //search key word by RegularExpression
    private static boolean isContains(String text,String regex){
    	Pattern pattern;
    	Matcher matcher;
    	pattern = Pattern.compile(regex,java.util.regex.Pattern.CASE_INSENSITIVE);
       matcher = pattern.matcher(text);
       return matcher.find();
 
    }
    
    /**
     * Finds source tables from the FROM lists of the statement and records one mapping per source
     * to the target; target is not passed through dealTableName here.
     */
    public boolean StartParser(String sqltext){
    	sqltext=sqltext.toLowerCase();
    	//parse target's table name
    	target=parseTarget(sqltext);
    	//parse data source table
    	Pattern p= Pattern.compile("\\bfrom\\b([\\s\\w.=',]*?)(?:\\bwhere\\b(.*?))?(?:\\blimit\\b|\\border\\b|\\)|$)");
        Matcher m=p.matcher(sqltext);
    	String sourceTab;
    	while(m.find())
    	{
    		// each comma-separated table of the FROM list is a source
    		for(String fromTab:m.group(1).split(","))
    		{
    			sourceTab= parseSource(fromTab);
    			if(sourceTabs.indexOf(sourceTab)==-1)
         			   sourceTabs.add(sourceTab);
    		}
    	}
    	int i=0;
    	// Builds entries for every name in sourceTabs, which persists across calls, not only for
    	// names found by this call.
    	while(i<sourceTabs.size())
    	{
    		TransMap tabMap=new TransMap();
    		tabMap.id=0;
    		tabMap.targetTab=target;
    		tabMap.targetField="*";
    		tabMap.sourceTab=sourceTabs.get(i);
    		tabMap.sourceField="*";
    		tabMap.transRule="";
    		tabMapList.put(tabMapList.size(),tabMap);
    		i++;
    	}
    	return true;
    }
    
    /**
    * 功能描述 根据sql解析出目标表、数据源表
    * @param sqltext
    * @param tabFileList
    * @return
    */
   public boolean StartParser(String sqltext,List<String> tabFileList){
       sqltext=sqltext.toLowerCase();
       //parse target's table name
       target=parseTarget(sqltext).trim();

       // Source scanning starts just after the target's table name, so tables named before it,
       // and the target itself, are ignored.
       Matcher tm = Pattern.compile("\\b\\w+\\.\\w+\\b").matcher(target);
       // For "insert into ,db2qd.t( ..." the target is ",db2qd.t", tm ends at 8, and the scan
       // starts right after "db2qd.t" in the statement; with no schema.table token in the target
       // the offset is 0 and scanning starts where the target begins.
       String sourceText= sqltext.substring(sqltext.indexOf(target)+(tm.find()?tm.end():0));
       
       //数据源表和目标表中的month，day时间标志替换     
       target = this.dealTableName(target);
      
       //将目标表名取出
       Pattern pp = Pattern.compile("\\b\\w+\\.\\w+\\b");
       Matcher mt = pp.matcher(target);
       // Keeps the first schema.table token of the normalized target, dropping leading commas or
       // other text; with no such token the whole normalized text stays as target.
       if(mt.find()){
           target = mt.group();
       }
       
       //将数据源表名取出
       String source;
       Pattern p= Pattern.compile("\\b\\w+\\.\\w+\\b");
       Matcher m=p.matcher(sourceText);
       
       while(m.find())
       {
           source = m.group();
           // The pattern also matches column references such as a.org_id, so membership in
           // tabFileList is what separates tables from columns.
           if(tabFileList.contains(source) && sourceTabs.indexOf(source) == -1)
           {
               sourceTabs.add(source);
           }
       }
       
       int i=0;
       while(i<sourceTabs.size())
       {
           TransMap tabMap=new TransMap();
           
           tabMap.id=0;
           tabMap.targetTab=target;
           tabMap.targetField="*";
           tabMap.sourceTab=sourceTabs.get(i);
           tabMap.sourceField="*";
           tabMap.transRule="";
           tabMapList.put(tabMapList.size(),tabMap);
           i++;

       }
       
       return true;
   }
    
   /**
    * 
    * 功能描述 处理sql中半角中的月，日时间标志
    * @param table
    * @return
    */
   public String dealTableName(String table){
       table = table.toUpperCase();
       table = table.replaceAll("YTASK_ID", "YYYY");
       // Order matters: PPTASK_ID runs before PTASK_ID, which it contains.
       table = table.replaceAll("PPTASK_ID", "YYYYMM");
       table = table.replaceAll("PTASK_ID", "YYYYMM");
       table = table.replaceAll("MTASK_ID", "YYYYMM");
       table = table.replaceAll("NTASK_ID", "YYYYMM");
       table = table.replaceAll("PDTASK_ID", "YYYYMMDD");
       table = table.replaceAll("P2DTASK_ID", "YYYYMMDD");
       table = table.replaceAll("NTASK_DAY", "YYYYMMDD");
       table = table.replaceAll("MTASK_DAY", "YYYYMMDD");
       table = table.replaceAll("YTASK_DAY", "YYYYMMDD");
       table = table.replaceAll("WTASK_DAY", "YYYYMMDD");
       
       // Braces are escaped because replaceAll takes a regular expression, where a bare "{" starts
       // a repetition count.
       table = table.replaceAll("\\{", "");
       table = table.replaceAll("\\}", "");
       table = table.replaceAll("&", "");
       
       table = table.toLowerCase();
       return table;
   }
    /**
     * Prints every schema.table token in a sample statement, which includes the target, the source
     * tables and aliased columns such as a.org_id.
     */
    public static void main(String[] args) {
	
   
    	String s1="insert into ,db2qd.mv_rpt_channel_day_busi( agent_id , bill_date , res_code , type_id , type_name , number)select a.org_id , a.active_date , a.res_code , 4 , 'aa' , sum(a.is_active) from db2info.ods_res_inactive_phone a, db2qd.dim_channel_plan b, db2info.ods_channel_agent_info_20110501 c, db2info.ods_channel_entity_rel_info_20110501 d, db2info.ods_channel_entity_basic_info_20110501 e where a.org_id > 500000 and a.res_code=b.res_code and b.is_active=1 and c.rec_status=1 and d.rec_status=1  and e.rec_status=1  and a.org_id=c.agent_id and c.agent_id = d.channel_entity_id and d.channel_entity_id = e.channel_entity_id and ( e.channel_entity_status in(3,4) or (  e.channel_entity_status=5 and c.expire_date > active_date ) ) and a.active_date between substr('20110501',1,4)||'-'||substr('20110501',5,2)||'-01'   and substr('20110501',1,4)||'-'||substr('20110501',5,2)||'-'||substr('20110501',7,2) group by a.org_id , a.active_date ,a.res_code";
    	String sqltext="";
    	
    	Pattern p= Pattern.compile("\\b\\w+\\.\\w+\\b");
    	 Matcher m=p.matcher(s1);
        
    	while(m.find())
    	{
    		System.out.println("m.group()="+m.group());
    	}
    	
    }
}
