/*
 * Lists files on an FTP server recursively and turns each entry into a FileMeta. scanFiles logs in
 * with a new FTPClient and, if a start directory is given, changes into it. traverse then walks
 * the tree depth-first by moving the client's working directory into each subdirectory and back,
 * so that directory is shared state each recursion step must restore. Each file records the
 * working directory at listing time as its path, plus the name, extension, permissions, owner,
 * group, size and timestamp taken from its FTPFile. The client is logged out and disconnected in a
 * finally block whether the walk succeeds or fails.
 */
package com.jalnovia.dacp.me.collection.file;

import com.jalnovia.dacp.me.collection.file.model.FileMeta;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpScanService {

	/**
	 * getInstance returns this shared instance, but scanFiles builds a fresh instance and a fresh
	 * client on each call, so calls share no connection.
	 */
	public static FtpScanService ftpScanService = new FtpScanService();
    public static   FtpScanService  getInstance(){ return  ftpScanService; }

    public List<FileMeta>  scanFiles(String ip,String username,String password,String dir)  throws  Exception{
    	 FtpScanService ListFtp = new FtpScanService();
         List<FileMeta> fms = new ArrayList<FileMeta>();
  	     FTPClient ftp = ListFtp.loginFtp(ip,username,password);
  	     // loginFtp returns null on a refused connection, an I/O error or rejected credentials,
  	     // and that null becomes an IOException here.
  	     if (ftp == null) throw new IOException("FTP login failed: " + username + "@" + ip);
         // traverse stores this value as each FileMeta's host, and the loop below then replaces it
         // with the bare ip.
         String path="ftp://"+ip+"/"+dir;  
         if (dir != null && !"".equals(dir)) ftp.changeWorkingDirectory(dir);
         
         try {
         ListFtp.traverse(path, ftp,ftp.printWorkingDirectory(),fms);
         for (FileMeta f:fms) f.setHost(ip);
         
         
         } catch (UncheckedIOException e) {
            // traverse wraps I/O errors in UncheckedIOException to get past its void signature,
            // and the original IOException is rethrown here.
            throw e.getCause();
         } catch (IOException e) {
            e.printStackTrace();
            throw e ;
         } finally {
            ListFtp.ftpClose(ftp);
         }
         return fms;
    }

   
   /**
    * Sets GBK as the control encoding, so file names are decoded as GBK. Returns the logged-in
    * client, or null if the first reply is not a positive completion, connect throws, or login is
    * refused.
    */
   public  FTPClient loginFtp(String host,String user,String pass) {
	      boolean loginFlag = false;
	      FTPClient ftp = new FTPClient();
	      ftp.setControlEncoding("GBK");
	      try {
	       ftp.connect(host);
	       System.out.println("Connected to " + host);
	       System.out.print(ftp.getReplyString());
	       int reply = ftp.getReplyCode();
	       ftp.setFileTransferMode(0);
	       if (!FTPReply.isPositiveCompletion(reply)) {
	        ftp.disconnect();
	        System.err.println("FTP server refused connection.");
	        return null;
	       }
	       loginFlag = ftp.login(user, pass);
	      } catch (IOException e) {
	       e.printStackTrace();
	      }
	      if (loginFlag) {
	       System.out.println("login success");
	       System.out.println("host"+host);
	       return ftp;
	      } else {
	       System.out.println("login failed");
	       return null;
	      }
	     }


    /**
     * A logout failure is only printed; disconnect is still attempted while the socket stays
     * connected.
     */
    public void ftpClose(FTPClient ftp) {
        try {
           ftp.logout();
        } catch (IOException e) {
           e.printStackTrace();
        }
        if (ftp.isConnected()) {
           try {
              ftp.disconnect();
           } catch (IOException ioe) {
              ioe.printStackTrace();
           }
        }
        System.out.println("与ftp断开连接!");
    }
    

    /**
     * Lists path, recurses into each subdirectory except . and .., and records every other entry.
     * Child paths are built from printWorkingDirectory, so the client's working directory must
     * match path on entry.
     */
    public void traverse(String host,FTPClient client,String path,List<FileMeta> fms){
        String prefix = "";
        try {
           FTPFile[] files = client.listFiles(path);
           for (int i = 0; i < files.length; i++) {
              if (files[i].isDirectory()) {
                 if (files[i].getName().equals(".") || files[i].getName().equals("..")) {
                    continue;
                 }
                 
                 // descend into the subdirectory, then step back up
                 String tempDir = client.printWorkingDirectory()+"/"+ files[i].getName();
                 // A directory the client cannot enter is skipped without recursing, so its
                 // contents are left out.
                 if (!client.changeWorkingDirectory(tempDir)) {
                    continue;
                 }
                 traverse(host,client,tempDir,fms);
                 prefix = prefix + client.printWorkingDirectory();
                 // Returning to the parent restores the working directory the loop uses to build
                 // the next sibling's path.
                 client.changeToParentDirectory();
              } else {
            	  FTPFile ftpFile   =null;
            	  String temp = client.printWorkingDirectory();
            	  Date date = null;
            	  // Root and non-root entries are recorded alike, with the working directory as
            	  // the path, for example '/' or '/data/in'.
            	  if (temp.equals("/"))
                  {
                	  ftpFile = files[i];
                	  FileMeta  fileMeta = new FileMeta();
                	  FileAdapterConvert(ftpFile,fileMeta);
                	  fileMeta.setHost(host);
                	  fileMeta.setPath(temp);
                	  
                	  fms.add(fileMeta);
                     
                  }
                  else
                  {
                	  ftpFile = files[i];
                	  FileMeta  fileMeta = new FileMeta();
                	  fileMeta.setHost(host);
                	  FileAdapterConvert(ftpFile,fileMeta);
                	  fileMeta.setPath(temp);
                	  fms.add(fileMeta);
                  }
                 
                 
              }
           }
        } catch (IOException e) {
           e.printStackTrace();
           // Wrapping the error lets it leave this void recursive method; scanFiles unwraps it.
           throw new UncheckedIOException(e);
        }
     }
    
    
    /**
     * The extension is the text after the last dot, so 'a.tar.gz' gives 'gz', and a name without a
     * dot gives the whole name. Permissions are the first whitespace-separated field of the raw
     * listing line, for example '-rw-r--r--', and the timestamp is formatted to the second.
     */
    public void FileAdapterConvert(FTPFile ftpFile,FileMeta fileMeta){
    	fileMeta.setUserGroup(ftpFile.getGroup());
    	String fileName = ftpFile.getName();
    	if (!"".equals(fileName))
    	{
    		String ext = fileName.substring(fileName.lastIndexOf(".")+1);
    		fileMeta.setFileExt(ext);
    	}
    	fileMeta.setFileName(ftpFile.getName());
    	fileMeta.setPermission(ftpFile.getRawListing().split("\\s+")[0]);
    	fileMeta.setOwner(ftpFile.getUser());
        fileMeta.setSize(ftpFile.getSize());
         Date date = ftpFile.getTimestamp().getTime();
      	 SimpleDateFormat sdf  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       	 String data_str =sdf.format(date);
    	fileMeta.setLastModifyTime(data_str);
    }
    
    /**
     * Scales by steps of 1024 into B, KB with one decimal, or MB and GB with two decimals,
     * rounding half-up. For example, 1536 gives 1 + 512/1024 = 1.5KB, and 5000000 gives 4 +
     * 805696/1048576, about 4.77MB.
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

    /**
     * Manual run against a local server that logs in, walks from the login directory and closes;
     * the collected list is not printed.
     */
    public static void main(String[] args) throws Exception {
      FtpScanService ListFtp = new FtpScanService();
      List<FileMeta> fms = new ArrayList<FileMeta>();
      FTPClient ftp = ListFtp.loginFtp("127.0.0.1","ftpuser","<password>");
      ListFtp.traverse("ftp://127.0.0.1/f", ftp,ftp.printWorkingDirectory(),fms);
      ListFtp.ftpClose(ftp);
    }

	
}
