/*
 * Handles an /applife/analys request by loading the DACP_APP_INFO record for the appcode parameter
 * and splitting its comma-separated table and procedure lists into de-duplicated lists. It then
 * clears that app's earlier APP_SOURCE_ANALYS rows and analyses each entry. analysModel and
 * analysProc count TRANSDATAMAP lineage rows (TRANSNAME, SOURCE, TARGET) and write an
 * APP_SOURCE_ANALYS row with PERMITOFFLINE 'Y' or 'N' when a count case matches. They call each
 * other to follow the lineage upstream. Entries named by the app are analysed with DIRECTCONNECT
 * "Y", and everything reached through recursion with "N".
 */
package com.jalnovia.dacp.me.meta.controller;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/applife")
public class MetaApplifeAnalysController {
	
	/**
	 * One template instance serves every query and update in this controller.
	 */
	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	
	@RequestMapping(value = "/analys")
	@ResponseBody
	public void parseXyfx(HttpServletRequest  request,
            HttpServletResponse response){

		// There is no null check here: a missing appcode is bound as the query parameter, and when
		// no app row comes back the whole block is skipped, so nothing is deleted or inserted.
		String appcode = request.getParameter("appcode");
			
		String sql = " select APPCODE,APP_NAME,APP_TABLES,APP_PROC from DACP_APP_INFO where APPCODE=? ";
		List<Map<String,Object>> appList = null;
		// Both lists keep first-seen order and use contains for de-duplication, so "A,B,A" becomes
		// [A, B]. Entries from several matching app rows merge into the same two lists.
		List<String> appTables =  new ArrayList<String>();
		List<String> appProcs =  new ArrayList<String>();
		appList = this.jdbcTemplate.queryForList(sql, appcode);
				
		if(appList!=null&&appList.size()>0){
			for(int i=0;i<appList.size();i++){
				
				// A null column value becomes an empty string, and splitting "" on commas yields
				// one empty element, so an app with no tables still contributes a single "" entry.
				String app_table = "";
				if(appList.get(i).get("app_tables")!=null)
					app_table = appList.get(i).get("app_tables").toString();
				
				String app_proc = "";
				if(appList.get(i).get("app_proc")!=null)
					app_proc = appList.get(i).get("app_proc").toString();
				
				// Splitting is on bare commas and keeps surrounding spaces, so "T1, T2" yields
				// "T1" and " T2" as distinct names.
				String[] tables = app_table.split(",");
				String[] procs = app_proc.split(",");

				for(int j=0;j<tables.length;j++){
					if(!appTables.contains(tables[j]))
				        appTables.add(tables[j]);
				}
				for(int k=0;k<procs.length;k++){
					if(!appProcs.contains(procs[k]))
				        appProcs.add(procs[k]);
				}
			}
			
			// This runs only when the app record exists. It removes every earlier analysis row for
			// this appcode before the new inserts, so re-running the analysis replaces rather than
			// adds rows.
			this.jdbcTemplate.update(" delete from APP_SOURCE_ANALYS where appcode=?", appcode);
				
			
			if(appTables!=null&&appTables.size()>0){
				
				for(int ii=0;ii<appTables.size();ii++){
				// Each table named by the app is analysed with directConnect "Y", which is written
				// into the DIRECTCONNECT column of the row it produces.
				analysModel(appTables.get(ii),appcode,"Y");
				}
				
			}
			
			if(appProcs!=null&&appProcs.size()>0){
				for(int jj=0;jj<appProcs.size();jj++){
					analysProc(appProcs.get(jj),appcode,"Y");
				}
			}
		}
		
	}
	
	/**
	 * Decides from lineage counts whether a table may go offline. The full modelName is matched
	 * against SOURCE and TARGET, but only the text after the last dot is stored as SOURCE_NAME,
	 * with the text before it as SOURCE_DB. With exactly one reading row, the rows producing the
	 * table are counted: one gives 'Y' plus a walk into the producing transformation, several give
	 * 'N', and none gives 'Y'. Several reading rows give 'N' directly. Zero reading rows write
	 * nothing and return "".
	 */
	public String analysModel(String modelName,String appcode,String directConnect){	
		String result = "";
		
		String sourceSql = " select distinct TRANSNAME,SOURCE,TARGET from TRANSDATAMAP where SOURCE=? ";
		String targetSql = " select distinct TRANSNAME,SOURCE,TARGET from TRANSDATAMAP where TARGET=? ";
		
		
        String objRelaName = "";
        String objDbName = "";
        // Example: "dw.sales.orders" gives SOURCE_DB "dw.sales" and SOURCE_NAME "orders". A name
        // without a dot keeps SOURCE_DB as "".
        if(modelName.indexOf(".")!=-1){
              objDbName = modelName.substring(0,modelName.lastIndexOf("."));
              objRelaName = modelName.substring(modelName.lastIndexOf(".")+1);
        }else{
              objRelaName = modelName;
        }
	
		List<Map<String,Object>> relations = null;
		    relations = this.jdbcTemplate.queryForList(sourceSql, modelName);
		    // Only when exactly one lineage row reads from this table is its producing side
		    // checked. With zero reading rows no branch matches, so no row is written and the
		    // result stays "".
		    if(relations!=null&&relations.size()==1){
		        relations = this.jdbcTemplate.queryForList(targetSql, modelName);
			    // Exactly one row targets this table, so it is recorded as permitted, and that
			    // row's TRANSNAME is then analysed as an indirect procedure.
			    if(relations!=null&&relations.size()==1){
			   //可以下线
				 result = "ALLOWOFFLINE";
				 //记录
			this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
			+"values(?,?,'model',?,'Y',?)", appcode, objRelaName, directConnect, objDbName);
            		
			 //处理目标表
			String relaProc = relations.get(0).get("TRANSNAME").toString();
			// In "N" mode, analysProc looks the transformation up by name and, if it has one row,
			// calls analysModel on that row's source. The walk continues upstream one link at a
			// time.
			String procAllowOffline = analysProc(relaProc,appcode,"N");
			
			if(procAllowOffline.toUpperCase()=="ALLOWOFFLINE"){
				analysModel(relations.get(0).get("SOURCE").toString(),appcode,"N");
			}
			  }else if(relations!=null&&relations.size()>1){
			 // More than one row writes into this table, so it is recorded as not permitted to go
			 // offline.
			 this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
					+"values(?,?,'model',?,'N',?)", appcode, objRelaName, directConnect, objDbName);
             //不可以下线
				  result = "NOTALLOWOFFLINE";
			  }else if(relations!=null&&relations.size()==0){
			//记录
			this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
					+"values(?,?,'model',?,'Y',?)", appcode, objRelaName, directConnect, objDbName);
			    // No row writes into this table, so it is recorded as permitted.
			    result = "ALLOWOFFLINE";
			  }
		}else if(relations!=null&&relations.size()>1){
			// Several lineage rows read from this table, so it is recorded as not permitted
			// without checking what produces it.
			this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
				+"values(?,?,'model',?,'N',?)", appcode, objRelaName, directConnect, objDbName);
			 //不可以下线
			  result = "NOTALLOWOFFLINE";
		}
		
		return result;
	
	}
	
	/**
	 * Decides whether a procedure may go offline. Unlike analysModel, both lookups use only the
	 * name after the last dot. In "Y" mode, exactly one SOURCE row must exist before the TRANSNAME
	 * rows are counted, and zero or several SOURCE rows write nothing or 'N'. In "N" mode, the
	 * TRANSNAME rows are counted directly. One row writes 'Y', recurses into analysModel on its
	 * source and returns "". Several rows write 'N', and none writes 'Y'. A directConnect value
	 * outside these two modes writes nothing.
	 */
	public String analysProc(String procName,String appcode,String directConnect){
		String result = "";
		
		String sourceSql = " select distinct TRANSNAME,SOURCE,TARGET from TRANSDATAMAP where SOURCE=? ";
		String transNameSql = " select distinct TRANSNAME,SOURCE,TARGET from TRANSDATAMAP where TRANSNAME=? ";
	
		List<Map<String,Object>> relations = null;
		
        String objRelaName = "";
        String objDbName = "";
        if(procName.indexOf(".")!=-1){
              objDbName = procName.substring(0,procName.lastIndexOf("."));
              objRelaName = procName.substring(procName.lastIndexOf(".")+1);
        }else{
              objRelaName = procName;
        }
		if(directConnect.toUpperCase()=="Y"){//procName是作为计算过程的
			
			// In top-level mode the procedure name must first appear as SOURCE of exactly one
			// lineage row. Zero matches falls through every branch without an insert.
			relations = this.jdbcTemplate.queryForList(sourceSql, objRelaName);
			if(relations!=null&&relations.size()==1){
				relations = this.jdbcTemplate.queryForList(transNameSql, objRelaName);
			    if(relations!=null&&relations.size()==1){
			 //可以下线
			//记录
			this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
			        +"values(?,?,'proc',?,'Y',?)", appcode, objRelaName, directConnect, objDbName);
			        //处理源表
			    analysModel(relations.get(0).get("source").toString(),appcode,"N");			
			   }else if(relations!=null&&relations.size()>1){
			 this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
			 		+"values(?,?,'proc',?,'N',?)", appcode, objRelaName, directConnect, objDbName);
			//不可以下线
					result = "NOTALLOWOFFLINE";
				}else if(relations!=null&&relations.size()==0){
					//记录
		 this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
				 +"values(?,?,'proc',?,'Y',?)", appcode, objRelaName, directConnect, objDbName);
				//可以下线
					result = "ALLOWOFFLINE";
				}
			}else if(relations!=null&&relations.size()>1){
             this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
			             +"values(?,?,'proc',?,'N',?)", appcode, objRelaName, directConnect, objDbName);
			//不可以下线
				result = "NOTALLOWOFFLINE";
			}
			
		}else if(directConnect.toUpperCase()=="N"){//procName是作为转换过程的
			
			// Indirect mode skips the SOURCE check and counts only rows whose TRANSNAME equals the
			// name.
			relations = this.jdbcTemplate.queryForList(transNameSql, objRelaName);
			if(relations!=null&&relations.size()==1){
				    //记录
			this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
					+"values(?,?,'proc',?,'Y',?)", appcode, objRelaName, directConnect, objDbName);
			    //处理源表
			    analysModel(relations.get(0).get("source").toString(),appcode,"N");
			}else if(relations!=null&&relations.size()>1){
             this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
			             +"values(?,?,'proc',?,'N',?)", appcode, objRelaName, directConnect, objDbName);
			//不可以下线
				result = "NOTALLOWOFFLINE";
			}else if(relations!=null&&relations.size()==0){
					//记录
			this.jdbcTemplate.update(" insert into APP_SOURCE_ANALYS (APPCODE,SOURCE_NAME,SOURCE_TYPE,DIRECTCONNECT,PERMITOFFLINE,SOURCE_DB) "
				       +"values(?,?,'proc',?,'Y',?)", appcode, objRelaName, directConnect, objDbName);
			//可以下线
				result = "ALLOWOFFLINE";
			}
		}
		
		// "" is also returned after a single-row match, since those branches record the row and
		// recurse without setting result.
		return result;
	}


}
