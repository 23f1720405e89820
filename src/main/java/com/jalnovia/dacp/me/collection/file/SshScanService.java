/*
 * Lists files on a remote host over SSH by running a listing command and parsing its text output
 * into FileMeta objects. scanSshFileInfo appends the directory to the command, runs it through
 * SSHService and closes the connection before reading the lines in order. A single-field line such
 * as '/data/in:' sets the current directory, and a nine-field line is a file entry recorded under
 * it. Any other line shape, such as a two-field total line, is skipped, so the output must be
 * shaped like ls -lR, with each header before its entries.
 */
package com.jalnovia.dacp.me.collection.file;

import com.jalnovia.dacp.me.collection.file.model.FileMeta;
import com.jalnovia.dacp.me.collection.service.SSHService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SshScanService {
	/**
	 * The class holds no per-call state, so this one shared instance can serve every caller.
	 */
	public static SshScanService ftpScanService = new SshScanService();
    public static   SshScanService  getInstance(){ return  ftpScanService; }
    
    public List<FileMeta>  scanSshFileInfo(String xmlid,String cmd,String dir,String ip,int port,String username,String password) throws Exception{
    	List<FileMeta> fileMetas = new ArrayList<FileMeta>();
    	try {
    		 SSHService ssh = new SSHService();
    		 ssh.connect(ip, port, username, password);
    		 // With a null or empty dir, the command runs exactly as given.
    		 if (!"".equals(dir) && dir!= null)
    		 {
    			 cmd = cmd+" "+dir;
    		 }
             
             List<String> lines = ssh.excuteCommand(cmd);
             // The connection is closed before parsing, since the whole output is already held in
             // lines.
             ssh.closeConnect();
             String dir_temp ="";
             for (int i=0; i<lines.size();i++)
             {
            	 FileMeta fileMeta = new FileMeta();
                 String line = lines.get(i);
                 System.out.println(line);
                 String arry[] = line.split("\\s+");
                 // 9 columns: a file entry; 1 column: a "dir:" header line
                 if (arry.length == 9)
                 {
                	 // Entries seen before any header keep an empty path.
                	 FileAdapterConvert(arry,fileMeta);
                	 fileMeta.setHost(ip);
                	 fileMeta.setXmlid(xmlid);
                	 fileMeta.setPath(dir_temp);
                	 fileMetas.add(fileMeta);
                	 
                 }else if(arry.length == 1)
                 {
                	 // A header such as '/data/in:' becomes '/data/in', while an empty output line
                	 // splits into one empty field and resets the path to empty.
                	 dir_temp = arry[0];
                	 if (!"".equals(dir_temp))
                	 {
                		 dir_temp = dir_temp.substring(0,dir_temp.lastIndexOf(":"));
                	 }
                 }else if (arry.length == 2){
                 }
             }
             
             return fileMetas;
             
        } catch (Exception e)
        {
             e.printStackTrace();
             throw e;
        } 
    	
    }
    
    /**
     * Maps ls -l fields by position: 0 permissions, 2 owner, 3 group, 4 size, 5 to 7 the date and
     * time joined by spaces, and 8 the name. A non-numeric size throws NumberFormatException.
     * Names containing spaces produce more than nine fields and are skipped by the caller. An
     * extension is set only when the name has a dot, so 'app.log' gives 'log'.
     */
    public void FileAdapterConvert(String[] arry,FileMeta fileMeta){
    	fileMeta.setPermission(arry[0]);
    	fileMeta.setOwner(arry[2]);
    	fileMeta.setUserGroup(arry[3]);
    	fileMeta.setSize(Long.parseLong(arry[4]));
    	fileMeta.setLastModifyTime(arry[5]+" "+arry[6]+" "+arry[7]);
    	String fileName = arry[8];
    	fileMeta.setFileName(fileName);
    	if (fileName!= null && fileName.indexOf(".")>-1)
    	{
    		String ext = fileName.substring(fileName.lastIndexOf(".")+1);
    		fileMeta.setFileExt(ext);
    	}
    }
    
    /**
     * Uses the same steps as FtpScanService.format; for example, 2048 gives 2048/1024 = 2 with no
     * remainder, returned as '2.0KB'.
     */
    public String format(long size) {
 	   if (size < 1024)
 	    return size + "B";
 	   if (size < 1048576) { // 1M
 	    double beforeNum = size / 1024;
 	    double temp = size % 1024;
 	    double afterNum = temp / 1024.0;
 	    double num = new BigDecimal(beforeNum + afterNum).setScale(
 	      1, BigDecimal.ROUND_HALF_UP).doubleValue();
 	    return num + "KB";
 	   }
 	   if (size < 1073741824) { // 1024*1024*1024
 	    double beforeNum = size / 1048576;
 	    double temp = size % 1048576;
 	    double afterNum = temp / 1048576.0;
 	    double num = new BigDecimal(beforeNum + afterNum).setScale(
 	      2, BigDecimal.ROUND_HALF_UP).doubleValue();
 	    return num + "MB";
 	   }
 	   double beforeNum = size / 1073741824;
 	   double temp = size % 1073741824;
 	   double afterNum = temp / 1073741824.0;
 	   double num = new BigDecimal(beforeNum + afterNum).setScale(2,
 	     BigDecimal.ROUND_HALF_UP).doubleValue();
 	   return num + "GB";
 	 }
    
    public static void main(String[] args)  throws Exception{
    	
    	
    }

}
