/*
 * Collects per-mount disk usage rows from a remote host over SSH and stores them in
 * dag_collect_host. collect reads the address, port, credentials, command and xmlid from the task
 * map, runs the command once, and splits each output line into a HostMeta. It then moves that
 * xmlid's current rows into dag_collect_host_his before batch-inserting the new ones. Failures are
 * printed and rethrown to the caller.
 */
package com.jalnovia.dacp.me.collection.host;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.base.common.MapHelper;
import com.jalnovia.dacp.me.collection.host.model.HostMeta;
import com.jalnovia.dacp.me.collection.service.CollectService;
import com.jalnovia.dacp.me.collection.service.SSHService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostMetaCollect extends CollectService{
	private static Logger Log=LoggerFactory.getLogger(HostMetaCollect.class);

	public void collect(Map map) throws Exception{	
		try{
			String ip = MapHelper.getVal("ip", map);
			String port = MapHelper.getVal("port", map);
			String xmlid = MapHelper.getVal("xmlid", map);
			String username = MapHelper.getVal("username", map);
			String password = MapHelper.getVal("password", map);
			String cmd = MapHelper.getVal("cmd", map);
			SSHService ssh = new SSHService();
			int p = 0;
			try{
				// A non-numeric port is printed and leaves p at 0, and the connection is still
				// attempted with that value.
				p = Integer.parseInt(port);
			}catch(Exception e){
				e.printStackTrace();
			}
			ssh.connect(ip, p, username, password);
			List<String> lines = ssh.excuteCommand(cmd);
			ssh.closeConnect();
			 List<HostMeta> hostMetas = new ArrayList<HostMeta>();
			for(int i=0;i<lines.size();i++){
				String line = lines.get(i);
				HostMeta hostMeta = new HostMeta();
				hostMeta.setIp(ip);
				hostMeta.setXmlid(xmlid);
				hostMetaAdapter(line, hostMeta);
				hostMetas.add(hostMeta);
			}
			backHostInfo(xmlid);
			saveHostMeta(hostMetas);
			}catch(Exception e){
				e.printStackTrace();
				 throw e; 
			}
		}

	
	private void hostMetaAdapter(String line,HostMeta hostMeta){
		// Splits on runs of whitespace and needs at least seven fields, or indexing throws; a line
		// with leading spaces yields an empty first field. Fields map in order: for "a b 10 4 6
		// 40% /x", filesystem is a, filetype b, size 10, used 4, use 6, usedpercent 40% and
		// mountpoint /x.
		String [] arry = line.split("\\s+");
		hostMeta.setFilesystem(arry[0]);
		hostMeta.setFiletype(arry[1]);
		hostMeta.setSize(arry[2]);
		hostMeta.setUsed(arry[3]);
		hostMeta.setUse(arry[4]);
		hostMeta.setUsedpercent(arry[5]);
		hostMeta.setMountpoint(arry[6]);
		
	}
	
    /**
     * Copies the current rows for this xmlid into the history table with one shared backup time,
     * then deletes them. The copy must run first, or the old rows are lost.
     */
    private void backHostInfo(String xmlid){
    	 String baktime = DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss.SSSS");
    	 // escape quotes so the id cannot break out of the SQL literal
    	 String safeXmlid = String.valueOf(xmlid).replace("'", "''");
    	 String sql = "INSERT into dag_collect_host_his(xmlid,ip,filesystem,filetype,size_val,used,available,usedpercent,mountpoint,collecttime,baktime) "
    	 		+ "select xmlid,ip,filesystem,filetype,size_val,used,available,usedpercent,mountpoint,collecttime,'"+baktime+"' baktime "
    	 				+ "from dag_collect_host  where xmlid='"+safeXmlid+"'";
    	 this.excuteSQL(sql);
    	 this.excuteSQL("delete from dag_collect_host where xmlid='"+safeXmlid+"'");
    }
	private void saveHostMeta(List<HostMeta> HostMetas) throws Exception {
		try{
			JdbcTemplate jdbcTemplate = new JdbcTemplate();
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO dag_collect_host(xmlid,ip,filesystem,filetype,size_val,used,available,usedpercent,mountpoint,collecttime)");
			sql.append("VALUES(?,?,?,?,?"+" ,?,?,?,?,?)");
			String updatetime = DateHelper.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss.SSSS");
			List<Object[]> params = new ArrayList<Object[]>();
			 // The loop starts at index 1, so the first parsed line is never saved. A batch is
			 // sent each time i reaches a multiple of 20: with 45 entries, rows 1 to 20 go at
			 // i=20, rows 21 to 40 at i=40, and the last four after the loop.
			 for(int i=1;i<HostMetas.size();i++){
				  HostMeta h = HostMetas.get(i);
				  List param = new ArrayList();
				  param.add(h.getXmlid());
				  param.add(h.getIp());
				  param.add(h.getFilesystem());
				  param.add(h.getFiletype());
				  param.add(h.getSize());
				  param.add(h.getUsed());
				  // The use value fills the available column, following the column order of the
				  // insert.
				  param.add(h.getUse());
				  param.add(h.getUsedpercent());
				  param.add(h.getMountpoint());
				  param.add(updatetime);
				  params.add(param.toArray());
				  if(i!=0&&i%20==0){
					  jdbcTemplate.batchUpdate(sql.toString(), params);
					  params.clear();
				  }
		 	 }
			 if(params.size()!=0){
			     jdbcTemplate.batchUpdate(sql.toString(), params);
			 }
		}catch(Exception ex){
			ex.printStackTrace();
			 throw ex; 
		}
		
	}
	
	
	 /**
	  * Writes one monitor row with the start and end times formatted as text and the duration as
	  * their plain difference. Any failure is printed and not rethrown.
	  */
	 private void refreshLog(long  starttime,long  endtime,Map map,String status,int n){
	       try{
	         String sql = "insert INTO dag_collect_monitor(xmlid,starttime,endtime,status,duration,source,target,sour_record,targ_record) VALUE(?,?,?,?,? ,?,?,?,?)";
	    	 List param = new ArrayList();
	         String xmlid = MapHelper.getVal("xmlid", map);
	         long duration = endtime-starttime;
	         String source = MapHelper.getVal("sourceDs", map);
	         String target = MapHelper.getVal("targetDs", map);
	         String migDataSql = MapHelper.getVal("migDataSql", map);
	        
	         StringBuffer migCntSql = new StringBuffer();
	           migCntSql.append("select count(*) from (");
	           migCntSql.append(migDataSql).append(" ) temp");
	         
	         param.add(xmlid);
	         param.add(DateHelper.dateToString(DateHelper.longToDate(starttime,"yyyy-MM-dd HH:mm:ss.SSSS"), "yyyy-MM-dd HH:mm:ss.SSSS"));
	         param.add(DateHelper.dateToString(DateHelper.longToDate(endtime,"yyyy-MM-dd HH:mm:ss.SSSS"), "yyyy-MM-dd HH:mm:ss.SSSS"));
	         param.add(status);
	         param.add(duration);
	         param.add(source);
	         param.add(target);
	         param.add(n);
	         JdbcTemplate jdbc = new JdbcTemplate();
	         jdbc.update(sql, param.toArray());
	       }catch(Exception e){
	    	 e.printStackTrace();
	       }
	 } 

}
