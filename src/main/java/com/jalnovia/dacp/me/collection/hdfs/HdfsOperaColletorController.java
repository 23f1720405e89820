/*
 * Exposes an HTTP endpoint that reads HDFS root paths from conf/hdfs/dam.conf under the classpath
 * root. It connects with the core-site and hdfs-site files there, logs in with Kerberos when
 * configured, and walks each root to build one attribute map per regular file in the static
 * odslist. init must run before readHdfs: confLoad fills conf, authentication reads it, and
 * instanceBuild opens the static fSystem that every listing uses. Table names come from each
 * file's path.
 */
package com.jalnovia.dacp.me.collection.hdfs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.security.UserGroupInformation;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class HdfsOperaColletorController {

	/**
	 * Static, so it is shared by all instances; instanceBuild sets it, and readHdfs and
	 * findFileStatus read it.
	 */
	private static FileSystem fSystem;//hdfs相关操作
	
	private Configuration conf;
	
	/**
	 * These two strings are configuration key names, used only to carry the principal and keytab
	 * path into conf for the keytab login.
	 */
	private String PRINCIPAL = "username.client.kerberos.principal";
	
	private static String KEYTAB = "username.client.keytab.file";
	
	private static List<HashMap<String, Object>> odslist = new ArrayList<HashMap<String, Object>>();
	
	private static HashMap<String,Object> map = null;
	
	private static List<HashMap<String, Object>> dwdlist = new ArrayList<HashMap<String, Object>>();
	
	private static List<HashMap<String, Object>> dwlist = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * hdfs初始化
	 * @param realPath
	 * @param layer
	 * @throws IOException 
	 */
	public void init(String realPath, String layer) throws IOException{
		System.out.println("init................."+layer);
		try {
			confLoad(realPath);
			authentication(realPath, layer);
			instanceBuild();
			System.out.println("init failed end.................");
		} catch (IOException e) {
			System.err.println("Init hdfs filesystem failed.");
			e.printStackTrace();
			throw e;
		}
		
	}
	/**
	 * Lists only the direct children of path and hands each to findFileStatus, which does the
	 * recursive walk. A listing failure is printed and the method returns.
	 */
	public void readHdfs(String layer,String path, String monthStr, String dayStr) {
		Path dst = new Path(path);
		try {
			FileStatus[] files = fSystem.listStatus(dst);
			for (FileStatus file : files) {
				findFileStatus(layer,file.getPath().toString(), monthStr, dayStr);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	public static void findFileStatus(String laryer,String path, String monthStr, String dayStr) {
		Path dst = new Path(path);
		FileStatus[] files;
		try {
			files = fSystem.listStatus(dst);
			FileStatus file = null;
			for (int i = 0; i < files.length; i++) {
				file = files[i];//查看文件目录下的子文件夹
				// The pattern is matched against the whole path, so a parent folder can supply the
				// name: in /ods/t_user_yyyymmdd/part-0 the first match is t_user_yyyymmdd. Only
				// the Y, M and D letters are case-insensitive.
				String regEx="[a-zA-Z0-9_]+[Yy]{1,4}[Mm]{1,2}[Dd]{0,2}";
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(file.getPath().toString());
				String tableName = "";
				if (matcher.find()) {
					 tableName = matcher.group();
				}else{
					// Without a match, a last segment of exactly six digits makes the name the
					// segment before it: /ods/t_user/123456 gives t_user/123456 from getSubStr,
					// cut to t_user. In every other case the name stays empty.
					String dateDir = file.getPath().toString().substring(file.getPath().toString().lastIndexOf("/")+1);
					if(isNumeric(dateDir)&&dateDir.length()==6){//匹配日期目录
						 tableName = getSubStr(file.getPath().toString(),2);
						 tableName = tableName.substring(0,tableName.lastIndexOf("/"));
					}
				}
				if(!file.isDir()) {
					map = new HashMap<String,Object>();
					map.put("tablename", tableName);
					map.put("name", file.getPath().getName());
					map.put("filesize", file.getLen());
					map.put("blocksize", file.getBlockSize());
					map.put("accesstime", file.getAccessTime());
					map.put("owner", file.getOwner());
					map.put("len", file.getLen());
					map.put("permission", file.getPermission());
					map.put("path", file.getPath());
					map.put("tablename", tableName);
					map.put("replication", file.getReplication());
					map.put("modificationTime", file.getModificationTime());
					odslist.add(map);
					
				}else if(file.isDir()){
						findFileStatus(laryer,file.getPath().toString(), monthStr, dayStr);
					}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@RequestMapping("/hdfsread")
	public void machineUpload(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Locks on the class because fSystem and odslist are static and shared by all requests.
		synchronized (HdfsOperaColletorController.class) {
		HdfsOperaColletorController controller = new HdfsOperaColletorController();
		URL classpath = this.getClass().getResource("/");
		String dest_path = readValue(classpath.getPath()+File.separator+"conf/hdfs/"+File.separator+"dam.conf","dest_path");
		try {
			 // init runs on a new instance, but readHdfs below runs on this one; both see the same
			 // static fSystem. The Kerberos entries are always those for the ods layer.
			 controller.init(classpath.getPath(), "ods");
			 odslist = new ArrayList<HashMap<String,Object>>();
			 // dest_path holds comma-separated roots, and the last segment of each is passed as
			 // the layer, so /data/ods gives ods.
			 String[] path_arr = dest_path.split(",");
			 System.out.println("path"+path_arr);
			 for(int i=0;i<path_arr.length;i++){
				 System.out.println("into rootpath"+path_arr[i]);
				 String layer = path_arr[i].substring(path_arr[i].lastIndexOf("/")+1);
				 readHdfs(layer, path_arr[i],"","");
			 }
		}catch(Exception e){
			System.out.println("初始化失败");
			e.printStackTrace();
		}
		System.out.println("hdfs=============="+odslist.size());
		if(odslist.size()>0){
		}
		}
	}
	
	
	public static String readValue(String filePath, String key) {
        Properties props = new Properties();
        try {
                InputStream in = new BufferedInputStream(new FileInputStream(filePath));
                props.load(in);
                String value = props.getProperty(key);
                // Double quotes are stripped from the value. A missing key leaves value null, so
                // replace throws and the catch returns null, as it does for a missing file.
                value = value.replace("\"", "");
                return value;
        } catch (Exception e) {
                e.printStackTrace();
                return null;
        }
    }
	
	/**
	 * 引入配置文件,只有用到core-site/hdfs-site才有配置
	 * @param realPath
	 * @throws IOException
	 */
	private void confLoad(String realPath) throws IOException {
		conf = new Configuration();
		conf.addResource(new Path(realPath+File.separator+"conf/hdfs/"+File.separator+"hdfs-site.xml"));
		System.out.println(realPath+File.separator+"conf/hdfs/"+File.separator+"hdfs-site.xml");
		conf.addResource(new Path(realPath+File.separator+"conf/hdfs/"+File.separator+"core-site.xml"));
		System.out.println(realPath+File.separator+"conf/hdfs/"+File.separator+"core-site.xml");
    }
	
	/**
	 * 认证:如果涉及到认证启用kerberos
	 * @param realPath
	 * @throws IOException
	 */
	private void authentication(String realPath,String layer) throws IOException {
		// Login happens only when hadoop.security.authentication is kerberos, with case ignored.
		// For layer ods, the keys odsuser and odskey are read, and the key value is a file name
		// resolved inside conf/hdfs.
		if ("kerberos".equalsIgnoreCase(conf.get("hadoop.security.authentication"))) {
			String userinfo = readValue(realPath+File.separator+"conf/hdfs/"+File.separator+"dam.conf", layer+"user");
			String userkey = readValue(realPath+File.separator+"conf/hdfs/"+File.separator+"dam.conf", layer+"key");
			System.out.println("user="+userinfo);
			System.out.println("userkey="+userkey);
	        conf.set(PRINCIPAL, userinfo);
	        conf.set(KEYTAB, realPath+File.separator+"conf/hdfs/"+File.separator+userkey);
	        System.out.println(realPath+File.separator+"conf/hdfs/"+File.separator+userkey);
	        String krbfilepath = realPath+File.separator+"conf/hdfs/"+File.separator+"krb5.conf";
	        // The krb5.conf location is set as a system property before UserGroupInformation is
	        // configured and the keytab login runs, so the login can find the realm settings.
	        System.setProperty("java.security.krb5.conf", krbfilepath);
	        krbfilepath = realPath+File.separator+"conf/hdfs/"+File.separator+"krb5.conf";
	        System.out.println(krbfilepath);
	        UserGroupInformation.setConfiguration(conf);
	        UserGroupInformation.loginUserFromKeytab(conf.get(PRINCIPAL), conf.get(KEYTAB));
		}
    }
	
	/**
	 * 获取文件系统
	 * @throws IOException
	 */
	private void instanceBuild() throws IOException {
		try {
			fSystem = FileSystem.get(conf);
		} catch (IOException e) {
			throw new IOException("Get fileSystem failed.");
		}
	}
	
	/**
	 * The pattern allows zero digits, so an empty string returns true; the caller also requires a
	 * length of six.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns the last num slash-separated segments without the leading slash: for /a/b/c and num
	 * 2 the loop builds /b/c, and the result is b/c. The string needs at least num slashes, or
	 * substring gets index -1 and throws.
	 */
	private static String getSubStr(String str,int num){
		String result = "";
		for(int i=0;i<num;i++){
			int lastFirst = str.lastIndexOf('/');
			result = str.substring(lastFirst)+result;
			str = str.substring(0,lastFirst);
		}
		return result.substring(1);
	}
	
	public static void main(String[] args) {
	}

}
