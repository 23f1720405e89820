/*
 * Walks an HDFS folder tree and gathers the full path string of every regular file under it into a
 * caller-supplied list. collect takes the start path from the task map key hdfsPath and uses the
 * configured default only when that value is an empty string. It logs before and after the walk,
 * and any exception is printed rather than thrown. main runs the same walk on the default path and
 * prints each collected entry. All walks share one static Hadoop Configuration.
 */
package com.jalnovia.dacp.me.collection.hdfs;

import com.jalnovia.dacp.me.base.common.MapHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HdfsCollectService{
	
	public static Logger log = LoggerFactory.getLogger(HdfsCollectService.class);

	/** the HDFS folder listed when the task names none */
	private static String defaultHdfsPath = com.jalnovia.dacp.core.Configuration.getInstance().getProperty("com.jalnovia.dacp.me.collection.hdfs.HdfsCollectService.defaultHdfsPath");
	
	public static void main(String[] args) throws Exception {
		String path = defaultHdfsPath;  
        List<String> dirs = new ArrayList<String>();  
        readHDFSListAll(path, dirs);  
		for(String s : dirs){  
            System.out.println(s);  
        }  
	}
	
	public void collect(Map map){
		try{
			String path = MapHelper.getVal("hdfsPath", map);
			if("".equals(path)){
				path = defaultHdfsPath;
			}
			List<String> dirs = new ArrayList<String>();
			log.info("开始采集hdfs文件信息...");
		    readHDFSListAll(path, dirs);			    
		    log.info("采集hdfs文件信息完毕...");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void saveHdfsInfo(){
		
	}
	
	/**
	 * Shared by every call; FileSystem.get combines it with the URI scheme of the path to pick the
	 * filesystem.
	 */
	static Configuration conf = new Configuration();  
	public static void readHDFSListAll(String path,List<String> dirs) throws Exception  
    {  
         FileSystem hdfs = FileSystem.get(URI.create(path), conf); 
         Path listf = new Path(path);  
         
         int j = 0;
         // A missing start path prints a notice and returns with dirs unchanged, instead of
         // throwing.
         if (!hdfs.exists(listf)) {
             System.out.println("不存在此目录");
             return;
           }
         FileStatus stats[] = hdfs.listStatus(listf);  
        for (int i = 0; i < stats.length; ++i) {  
           // Each entry is listed again; for a directory this yields its children. Directories
           // among those recurse, so files are found at any depth.
           FileStatus[] temp  = hdfs.listStatus(new Path(stats[i].getPath().toString()));  
              for(int k=0; k<temp.length; k++) {  
                  FileStatus f = temp[k];  
           if (temp[k].isDir()) {  
               log.info("开始采集:{}",f.getPath().toString());
               readHDFSListAll(f.getPath().toString(),dirs);  
             } else {  
            	 log.info("添加文件:{}",f.getPath().toString());
            	 dirs.add(f.getPath().toString()); 
             }  
          }  
      }  
    }  

}
