/*
 * Collects file metadata from a remote host and replaces the stored listing for one collection id.
 * collect reads connection settings from a map. It then copies the current dag_collect_file rows
 * for that xmlid into dag_collect_file_his under a backup timestamp and deletes them. Next it
 * scans over FTP or SSH according to collectType and batch-inserts the results. Because backup and
 * delete come before the scan, a scan that throws leaves no current rows for that xmlid until a
 * later run succeeds. The class also holds a monitor-logging routine and date conversion helpers.
 */
package com.jalnovia.dacp.me.collection.file;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.MapHelper;
import com.jalnovia.dacp.me.collection.file.model.FileMeta;
import com.jalnovia.dacp.me.collection.service.CollectService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FileMetaCollect extends CollectService{
	/**
	 * An unrecognised collectType scans nothing, so the old rows are still backed up and removed,
	 * and an empty list is saved.
	 */
	public void collect(Map map) throws Exception
	{
		try{
			String ip = MapHelper.getVal("ip",map);
			String port = MapHelper.getVal("port", map);
			String xmlid = MapHelper.getVal("xmlid", map);
			String username = MapHelper.getVal("username", map);
			String password  = MapHelper.getVal("password", map);
			String cmd  = MapHelper.getVal("cmd", map);
			String type = MapHelper.getVal("collectType", map);
			String dir = MapHelper.getVal("dir", map);
			List<FileMeta>  fileMetas = new ArrayList<FileMeta>();
			
			
			// A non-numeric port is only printed and leaves p at 0; the FTP path does not use the
			// port.
			int p=0;
			try{
				p = Integer.parseInt(port);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			// backup
			bakMetaFileInfo(xmlid);
			// The type match is case-sensitive: only 'ftp' and 'ssh' are recognised.
			if ("ftp".equals(type)){
				FtpScanService fss = FtpScanService.getInstance();
				fileMetas =  fss.scanFiles(ip,username,password,dir);
			}else if ("ssh".equals(type)){
				SshScanService sss = SshScanService.getInstance();
				fileMetas =  sss.scanSshFileInfo(xmlid,cmd,dir,ip,p,username,password);
			}
			
			saveFileMeta(xmlid,fileMetas);
			
		}catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	private void bakMetaFileInfo(String xmlid)
	{
		// Every row copied in this run shares one backup timestamp. The four-digit fraction pads
		// milliseconds, so 45 ms becomes '0045'.
		String baktime= dateToString(new Date(),"yyyy-MM-dd HH:mm:ss.SSSS");
		String sql = "insert into dag_collect_file_his (xmlid,host,filename,filetype,filepath,filesize,fileperm,lastmodifytime,usergroup,createtime,updatetime,baktime) select xmlid,host,filename,filetype,filepath,filesize,fileperm,lastmodifytime,usergroup,createtime,updatetime,'"+baktime+"' baktime from dag_collect_file  where xmlid=?";
		JdbcTemplate jdbc = new JdbcTemplate();
		// The copy must run before the delete, since in the reverse order the history insert would
		// find no rows.
		jdbc.update(sql, new Object[]{xmlid});
		jdbc.update("delete from dag_collect_file where xmlid=?", new Object[]{xmlid});
	}
	
	
	/**
	 * Inserts one row per FileMeta, all stamped with the same updatetime, while createtime comes
	 * from the scanned metadata.
	 */
	private void saveFileMeta(String xmlid,List<FileMeta> fileMetas) throws Exception
	{
		 try{
			 JdbcTemplate jdbcTemplate = new JdbcTemplate();
			 StringBuffer sql = new StringBuffer();
			 sql.append("insert INTO dag_collect_file")
				.append("(xmlid,host,filename,filetype,filepath,filesize,")
				.append("fileperm,lastmodifytime,usergroup,createtime,updatetime)")
				.append("VALUES")
				.append("(?, ?,?,?,?,? ,?,?,?,?,?)");
			 
			 String updatetime = dateToString(new Date(),"yyyy-MM-dd HH:mm:ss.SSSS");
			 
			  List<Object[]> params = new ArrayList();
			  for (int i=0;i<fileMetas.size();i++)
			  {
				  FileMeta f  = fileMetas.get(i);
				  List param = new ArrayList();
				  param.add(xmlid);
				  param.add(f.getHost());
				  param.add(f.getFileName());
				  param.add(f.getFileExt());
				  param.add(f.getPath());
				  param.add(f.getSize());
				  param.add(f.getPermission());
				  param.add(f.getLastModifyTime());
				  param.add(f.getUserGroup());
				  param.add(f.getCreateTime());
				  param.add(updatetime);
				  params.add(param.toArray());
				  // A batch is sent after indexes 20, 40 and so on. Since i starts at 0, 45 files
				  // go out as 21 (indexes 0 to 20), then 20, then 4 in the final flush.
				  if(i!=0 && i%20==0){
					  jdbcTemplate.batchUpdate(sql.toString(),params);
					  params.clear();
				  }
			  }
			  // Sends the remainder; an empty list sends nothing.
			  if(params.size()!=0){
				 jdbcTemplate.batchUpdate(sql.toString(),params);
			  }
		 }catch(Exception e)
		 {
			 throw e;
		 }
	}
	
	
	/**
	 * Writes one dag_collect_monitor row. The source count comes from wrapping migDataSql in a
	 * count query run on sourceDs, and the target count is n. Duration is endtime minus starttime
	 * in whatever units they are given, and any error is only printed.
	 */
	private void refreshLog(long starttime,long endtime,Map map,String status,int n)
	{
		 try {
	            String sql = "insert INTO dag_collect_monitor(xmlid,starttime,endtime,status,duration,source,target,sour_record,targ_record) VALUE(?,?,?,?,? ,?,?,?,?)";
	            List param = new ArrayList();
	            String xmlid = getVal("xmlid",map);
	            long duration = endtime-starttime;
	            String source = getVal("sourceDs",map);
	            String target = getVal("targetDs",map);
	            String migDataSql=this.getVal("migDataSql", map);

	            StringBuffer migCntSql = new StringBuffer();
	            migCntSql.append("select count(*) from (");
	            migCntSql.append(migDataSql).append(" ) temp");

	            int sour_record = getTableCount(migCntSql.toString(),source);

	            param.add(xmlid);
	            // Converting through longToDate keeps the instant to the millisecond; the stored
	            // value is the formatted text.
	            param.add(dateToString(longToDate(starttime,"yyyy-MM-dd HH:mm:ss.SSSS"),"yyyy-MM-dd HH:mm:ss.SSSS"));
	            param.add(dateToString(longToDate(endtime,"yyyy-MM-dd HH:mm:ss.SSSS"),"yyyy-MM-dd HH:mm:ss.SSSS"));
	            param.add(status);
	            param.add(duration);
	            param.add(source);
	            param.add(target);
	            param.add(sour_record);
	            param.add(n);

	            JdbcTemplate jdbc =new JdbcTemplate();
	            jdbc.update(sql,param.toArray());
	        }catch(Exception e)
	        {
	            e.printStackTrace();
	        }
		
	}
	
	
	/**
	 * Counts on the named data source rather than the default connection used by the other
	 * queries.
	 */
	private int getTableCount(String sql,String dataSource)
    {
        int cnt = 0 ;
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        cnt = (int)jdbc.queryForObject(sql,Integer.class);
        return cnt;
    }
	
		
	/**
	 * Returns an empty string, never null, for a null map or for a missing or null value.
	 */
	public String getVal(String key,Map map)
	{
		return map!=null && map.get(key)!=null ? map.get(key).toString() :"";
	}
	
	/**
	 * Formats and then reparses the instant, so anything the pattern omits is dropped; with the
	 * millisecond pattern used in this class the date is unchanged.
	 */
	public  static Date longToDate(long currentTime, String formatType)
            throws ParseException
    {
        Date dateOld = new Date(currentTime);
        String sDateTime = dateToString(dateOld, formatType);
        return stringToDate(sDateTime, formatType);
    }
	
	/**
	 * Creating a SimpleDateFormat on each call avoids sharing that class, which is not
	 * thread-safe, across threads.
	 */
	public static String dateToString(Date data, String formatType)
    {
        return new SimpleDateFormat(formatType).format(data);
    }
	
	 /**
	  * Throws ParseException when the text does not match formatType.
	  */
	 public static Date stringToDate(String strTime, String formatType)
     throws ParseException
 {
     SimpleDateFormat formatter = new SimpleDateFormat(formatType);
     Date date = null;
     date = formatter.parse(strTime);
     return date;
 }

}
