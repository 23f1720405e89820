/*
 * Loads the HOLIDAY table once into a shared static list and tests whether a task id fits a date
 * code: an M code matches two day digits of the id, while H and W codes match the inclusive
 * start–end range of the holiday row with that id.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.List;
import java.util.Map;

public class Holiday {

	/**
	 * Stays null until the first Holiday is constructed; checkHolidayDateFit reads it without
	 * loading, so a Holiday must be created before any H or W check.
	 */
	public static List holidayList=null;
	
	
	public Holiday(){
		// Later constructions reuse the list already loaded instead of querying again.
		if (holidayList!=null) return ;
		JdbcTemplate   jdbcTemplate = new JdbcTemplate();
		String sql="select holidayid,holidayname,startid,endid from HOLIDAY";
		holidayList=jdbcTemplate.queryForList(sql);
				

	}
	
	public static boolean checkHolidayDateFit(String dateType,String taskid){
	
		boolean result=false;
		
		// Compares characters 6–7 of taskid with the text after M, e.g. dateType M15 matches a
		// taskid whose seventh and eighth characters are 15.
		if (dateType.startsWith("M") && taskid.length()>=8){
			if (dateType.equals("M"+taskid.substring(6,8))){
				result=true;
			}
		}
		if (dateType.startsWith("H")){
			 for (int i = 0; i < holidayList.size(); i++) {
				 	Map row = (Map) holidayList.get(i);
					String startid=(String)row.get("startid");
					String endid=(String)row.get("endid");					
					// Rows with a null bound or one shorter than six characters are skipped;
					// matching rows compare as integers, so a non-numeric taskid or bound throws
					// NumberFormatException.
					if (startid==null || endid==null) continue;
					if (startid.length()<6 || endid.length()<6) continue;
					if (dateType.equals((String)row.get("holidayid")) ){
						int taskid_int = Integer.parseInt(taskid);  
						int startid_int = Integer.parseInt(startid);  
						int endid_int = Integer.parseInt(endid);
						if (startid_int<=taskid_int && endid_int>=taskid_int ) result=true;
						
					}					
				
			}
		}
		// W codes use the same holidayid row lookup and range test as H codes.
		if (dateType.startsWith("W")){
			 for (int i = 0; i < holidayList.size(); i++) {
				 	Map row = (Map) holidayList.get(i);
					String startid=(String)row.get("startid");
					String endid=(String)row.get("endid");					
					if (startid==null || endid==null) continue;
					if (startid.length()<6 || endid.length()<6) continue;
					if (dateType.equals((String)row.get("holidayid")) ){
						int taskid_int = Integer.parseInt(taskid);  
						int startid_int = Integer.parseInt(startid);  
						int endid_int = Integer.parseInt(endid);
						if (startid_int<=taskid_int && endid_int>=taskid_int ) result=true;
						
					}					
				
			}
		}
				
		return result;
		
		
	}
}
