/*
 * Wraps JSch to open password-authenticated SFTP channels and to upload, rename and delete remote
 * files. getChannel connects a session and an sftp channel and also stores both in per-thread
 * slots, so closeChannel must run on the same thread to disconnect them. The upload, rename and
 * delete helpers take the returned ChannelSftp, catch and log their own exceptions, and report the
 * outcome through return strings or not at all. sftpUploadAll and listFiles call each other to
 * walk local subdirectories.
 */
package com.jalnovia.dacp.dps.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class SftpClientUtil {

	/**
	 * Holds the session from the latest getChannel call on this thread, replaced by each later
	 * call on that thread.
	 */
	static ThreadLocal<Session> session = new ThreadLocal<Session>();
	static ThreadLocal<Channel> channel = new ThreadLocal<Channel>();
	private static final Logger LOG = LoggerFactory.getLogger(SftpClientUtil.class);
	
	public static ChannelSftp getChannel(String port,String ftpUserName,String ftpPassword,String ftpHost,int timeout) throws JSchException{
		// The port arrives as text, so a non-numeric value throws NumberFormatException before any
		// connection is attempted.
		int ftpPort = Integer.valueOf(port);
		JSch jsch = new JSch();
		Session session = jsch.getSession(ftpUserName, ftpHost, ftpPort);
		LOG.debug("Session created.");
		if (ftpPassword != null) {
			session.setPassword(ftpPassword);
		}
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "no");
		session.setConfig(config);
		// Key-exchange algorithms offered to the server, in preference order.
		session.setConfig("kex", "ecdh-sha2-nistp256,ecdh-sha2-nistp384,ecdh-sha2-nistp521,diffie-hellman-group-exchange-sha256,diffie-hellman-group14-sha1,diffie-hellman-group1-sha1");
		// JSch reads this timeout in milliseconds.
		session.setTimeout(timeout);
		session.connect();
		LOG.debug("Session connected.");

		LOG.debug("Opening Channel.");
		Channel channel = session.openChannel("sftp");
		channel.connect();
		// Both values are stored only after both connect calls succeed, so a failed connect leaves
		// this thread's earlier values in place.
		SftpClientUtil.session.set(session);
		SftpClientUtil.channel.set(channel);
		LOG.debug("Connected successfully to ftpHost = " + ftpHost
				+ ",as ftpUserName = " + ftpUserName + ", returning: " + channel);
		return (ChannelSftp) channel;
	}
	
	/**
	 * Disconnects the channel before its session. The thread-local values are not cleared, so a
	 * repeated call acts on the same objects again.
	 */
	public static void closeChannel() throws Exception {
		if (channel.get() != null) {
			channel.get().disconnect();
		}
		if (session.get() != null) {
			session.get().disconnect();
		}
	}
	

	public static void main(String[] args) throws Exception{
		ChannelSftp csftp = getChannel("22", "sftpuser", "<password>", "203.0.113.10", 3000);
		
		csftp.cd("/home/sftpuser"); 
		
			System.out.println("end");
	}
    	
	public static String sftpUpload(ChannelSftp chSftp,String srcPath,String dstPath,String fileName) {
		try {  
			
			String initpath = chSftp.pwd();
		    try{
		    	// A failing cd is taken to mean dstPath is missing, and mkdir creates that one
		    	// level.
		    	chSftp.cd(dstPath);
		    }catch(Exception e){
		    	 chSftp.mkdir(dstPath);
		    }
		    
		    // Returns to the starting directory so that relative paths in put resolve from the
		    // same place as before.
		    chSftp.cd(initpath);
			// Mode 0 is JSch's overwrite mode, so an existing remote file is replaced.
			chSftp.put(srcPath+"/"+fileName, dstPath+"/"+fileName,0);
		 
		} catch (Exception e) { 
			e.printStackTrace();
			LOG.error("",e);
            return e.getMessage();
		} 
		return "上传成功";
	} 
	
	public static String sftpUploadAll(ChannelSftp chSftp,String path,String serPath) {
		List<String> uploadFileList;
		 try{
			 try{
				 chSftp.cd(path);
			 }catch(Exception e){
				 chSftp.mkdir(path);
			 }
			 uploadFileList = listFiles(path,chSftp,serPath); //将listFile的返回值赋给uploadFileList, uploadFileList 就是需要上传的文件的集合
			 Iterator<String> it = uploadFileList.iterator();
			 boolean failed = false;
			 while(it.hasNext()){
				String fileName = it.next().toString();
				// Directories are skipped here because listFiles has already recursed into them.
				if(new File(path, fileName).isDirectory()) continue;
				// Any result other than sftpUpload's success string marks a failure, but the
				// remaining files are still uploaded.
				if(!"上传成功".equals(sftpUpload(chSftp,path,serPath,fileName))) failed = true;
			 }
			 if(failed) return "error";
		 } catch (Exception e) { 
 			e.printStackTrace();
 			LOG.error("",e);
            return "error";
 		} 
		return "success";
	}
	
	/**
	 * 列出本地目录下的文件名，子目录递归上传
	 * @param filePath
	 * @param chSftp
	 * @param serPath
	 * @return
	 */
	private static List<String> listFiles(String filePath,ChannelSftp chSftp,String serPath) {
		if(StringUtils.isEmpty(filePath)) return null;

		File root = new File(filePath);
		File[] files = root.listFiles();
		List<String> data = new ArrayList<String>();
		// Subdirectories are uploaded while listing, before this directory's own files, and all
		// files land flat in serPath. For example, a/x plus a/b/y gives serPath/y and then
		// serPath/x.
		for(File file:files){  
			if(file.isDirectory()){ // 子目录递归上传
				sftpUploadAll(chSftp,file.getAbsolutePath(),serPath);
			} 
			data.add(file.getName());
		}
 		
	    
	    return data;
	}
	
	/**
	 * 修改远程端下文件名称
	 * @param chSftp
	 * @param path
	 * 			远程端路径
	 * @param oldName
	 * 			老名称
	 * @param newName
	 * 			新名称
	 */
	public static void fileRename(ChannelSftp chSftp,String path,String oldName,String newName){
		try {  
		    try{
		    	chSftp.cd(path);
		    }catch(Exception e){
		    	 chSftp.mkdir(path);
		    }
			// Relative names resolve against path because of the cd above.
			chSftp.rename(oldName, newName);
		} catch (Exception e) { 
			e.printStackTrace();
			LOG.error("",e);
		}
			
	}
	
	/**
	 * 删除目录下的文件或文件夹
	 * @param chSftp 
	 *          sftp连接对象
	 * @param path
	 *          FTP路径
	 * @param fileName
	 *          删除文件夹时拼接在路径后的名称
	 * @param deleteType
	 *            删除方式:
	 *                    deletePath   删除文件夹
	 *                    其他         仅删除文件
	 */
	public static void deleteFile(ChannelSftp chSftp,String path,String fileName,String deleteType){
		// 判断文件夹是否存在，如果存在删除文件夹下的所有文件，保留文件夹
		try {
			@SuppressWarnings("unchecked")
			Vector<ChannelSftp.LsEntry> files = chSftp.ls(path);
			// 遍历删除文件夹下的所有文件
			for (Iterator<ChannelSftp.LsEntry> it = files.iterator(); it.hasNext();) {
				ChannelSftp.LsEntry entity = it.next();
				SftpATTRS s = entity.getAttrs();
				if(s.isDir()){
					// 过滤掉 /. /.. 这样的 ls 句柄
					if (!entity.getFilename().toString().startsWith(".")) {
						// Passes an empty fileName with deletePath so that each emptied
						// subdirectory is removed after its contents.
						deleteFile(chSftp, path + "/" + entity.getFilename(), "", "deletePath");
					} 
				}else{
					chSftp.cd(path);
					chSftp.rm(path + "/" + entity.getFilename());
				}
			}
			if (deleteType.equals("deletePath")) {
				// 删除文件夹
				chSftp.rmdir(path + fileName);
			}
		} catch (Exception e) {
			LOG.error("",e);
			e.printStackTrace();
		}
	}
}
