/*
 * Writes a text payload (`fileContent`) under a name (`fileName`) to local disk, to a VFS location
 * under the HDFS log path, or to both. Two configuration flags decide which, and `run` checks
 * them, so an instance can be handed to a thread or executor. Both fields must be set before
 * `run`. Local names get a millisecond-timestamp prefix, and remote names get a date folder plus a
 * short-UUID suffix, so repeated saves of one name do not collide. The static `saveFile`
 * separately copies an existing file into a directory.
 */
package com.jalnovia.dacp.dataex.application.services;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.util.vfs.VfsUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.commons.vfs2.FileObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenFile implements Runnable {
	
	private String fileName;
	
	private String fileContent;

	private OpenFile openFile = null;

	/**
	 * These three settings are read once, when the class loads, and the copies do not follow later
	 * configuration changes.
	 */
	private static String HDFS_LOG_PATH = Configuration
			.getInstance().getProperty("com.jalnovia.dacp.mq.listeners.hdfsLogPath");
	
	private static String STORE_FILE_TO_LOCALHOST = Configuration
			.getInstance().getProperty("com.jalnovia.dacp.open.models.OpenFile.storeFileToLocalHost");
	
	private static String STORE_FILE_TO_HDFS = Configuration
			.getInstance().getProperty("com.jalnovia.dacp.open.models.OpenFile.storeFileToHdfs");

	private final static Logger LOG = LoggerFactory.getLogger(OpenFile.class);

	public OpenFile getInstance(String fileName){
		if (openFile == null){
			return new OpenFile(fileName);
		}
		return openFile;
	}

	public OpenFile(String fileName){
		this.fileName = fileName;
	}
	
	public OpenFile(String fileName,String fileContent){
		this.fileName = fileName;
		this.fileContent = fileContent;
	}
	
	public OpenFile(){
		
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileContent() {
		return fileContent;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	@Override
	public void run() {
		// Only the exact lowercase string "true" enables a target, and null or any other value
		// skips it; with both flags on, the local write runs before the HDFS one.
		if ("true".equals(STORE_FILE_TO_LOCALHOST)){
			saveFileToLocal();
		}
		if ("true".equals(STORE_FILE_TO_HDFS)){
			saveFileToHdfs();
		}
	}
	

	public void saveFileToHdfs(){
		FileObject fileObject = null;
		BufferedWriter bw = null;
		try {
			fileObject = VfsUtils.getInstance().resolveFile(getHdfsFileName());
			// `getOutputStream(true)` opens the VFS content in append mode, and the writer encodes
			// with the platform default charset.
			bw = new BufferedWriter(new OutputStreamWriter(fileObject.getContent().getOutputStream(true)));
			// The content is followed by a line separator; null content throws here, and the
			// exception is printed rather than rethrown.
			bw.write(fileContent);
			bw.newLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This cleanup also runs after a failure: the writer is closed before the file object
			// it writes through is released.
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			VfsUtils.getInstance().closeFileObject(fileObject);
		}
	}
	
	/**
	 * 保存文件到本地
	 * @likeType:method
	 */
  public void saveFileToLocal(){
	  
	  	try {
			File file=createFile(getLocalFileName());
			if(file!=null){  
				BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file));
				// Uses the default charset and adds no trailing newline, unlike the HDFS write; if
				// the content is null this throws, and the outer catch logs it.
				fileOut.write(fileContent.getBytes());
				fileOut.close();
			}else{
				LOG.info("保存文件失败！");
			}
			
		} catch (Exception e) {
			LOG.error("保存文件{0}到本地出错{1}...", this.fileName, e);
		}
	  
  }

    /**
     *  解析文件存储路径并建立文件 
     * @methodName:createFile
     * @likeType:method
     */
    public File createFile(String fileName){
    	
    	File file=new File(fileName);
    	
    	// Creates missing parent directories first, because `createNewFile` fails when the
    	// directory does not exist.
    	if(!file.getParentFile().exists()){ //父路径不存在
    		file.getParentFile().mkdirs();//递归方式创建父路径
    	}
    	
    	// An existing file is left in place and is later overwritten by `FileOutputStream`; if
    	// creation fails, the error is only logged and the File is still returned.
    	if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				LOG.error("创建文件失败,{}",e);
			}
    	}
    	return file;
    }

	private String getHdfsFileName() {
		// For example, path P, date text D and name a.csv give
		// P/dacp_open_download_file/Da.csv_<uuid>, with no separator between the date and the
		// name; an empty date is skipped.
		StringBuilder fileName = new StringBuilder(HDFS_LOG_PATH);
        fileName.append("/dacp_open_download_file/");
        if (DataExCdrTableName.getInstance().getCurrentDate() != null
                && DataExCdrTableName.getInstance().getCurrentDate().length() > 0) {
            fileName.append(DataExCdrTableName.getInstance().getCurrentDate());
        }
        fileName.append( this.fileName).append("_").append(SimpleKey.genShortUuid());
        return fileName.toString();
	}
	
	
   public String getLocalFileName(){
	   
	    String storeFilePath = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.models.OpenFile.storeFilePath");
	    //如果没有配置存储路径，则保存到临时文件夹
		if (storeFilePath == null || storeFilePath.length() == 0) {
			storeFilePath = System.getProperty("java.io.tmpdir");
			// Only the temp-dir fallback gets a trailing separator added, so a configured path is
			// used as is and must end with a separator for the timestamp to start a new path
			// segment.
			if (!storeFilePath.endsWith(File.separator)) {
				storeFilePath = storeFilePath + File.separator;
			}
		}
		long timestamp = System.currentTimeMillis();
        StringBuilder fileNameBuffer = new StringBuilder();
        // For example, /tmp/ plus millis M and name r.txt gives /tmp/M_r.txt.
        fileNameBuffer.append(storeFilePath).append(timestamp).append("_").append(this.fileName);
        return fileNameBuffer.toString();
   }
	
	
	/**
	 * Copies `picFile` into `newsRootPath` + `filename`, joined with no separator, after creating
	 * the directory if needed; errors are printed, not rethrown.
	 */
	public static void  saveFile(String newsRootPath,String filename,File picFile){
		  
		     try{
		    	File newsFileRoot = new File(newsRootPath);
		    	if(!newsFileRoot.exists()){
		    		newsFileRoot.mkdirs();
		    	}
		    	FileOutputStream fos=new FileOutputStream(newsRootPath+filename);
				FileInputStream fis =new FileInputStream(picFile);
				byte[] buf=new byte[1024];   
				int len=0;   
				// `read` returns -1 at end of stream, which ends the loop of 1024-byte chunks.
				while((len=fis.read(buf))>0){   
				   fos.write(buf, 0, len);   
				}
				
				if(fis!=null){
				  fis.close();
				}
				
				if(fos!=null){
				 fos.close();
				}
		     }catch(Exception ex){
		    	 ex.printStackTrace();
		     }
	}
	
}
