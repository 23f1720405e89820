/*
 * Wraps an Apache Commons Net FTPClient to connect, upload, download, delete, rename, list and
 * remove directories on a remote server, using host, credentials and working directory from the
 * inherited config. connect must run first: it creates the client that every other method uses,
 * and disconnect clears it. Remote names are re-encoded into ISO-8859-1 strings before each
 * transfer call. Upload and move create missing parent directories and then return to the
 * configured working directory. Listing can recurse, and the attribute listing switches to a
 * name-only mode when ftpserEnv is CHINA.
 */
package com.jalnovia.dacp.util.file.ftp;

import com.jalnovia.dacp.core.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装ftpclient的会话
 */
@Deprecated
public class FtpHelperImpl extends FtpHelper {
	private static Logger LOG = LoggerFactory.getLogger(FtpHelperImpl.class);
	/**
	 * Created by connect and set back to null by disconnect; the other methods use it without a
	 * null check.
	 */
	private FTPClient ftpClient = null;
	/**
	 * Replaced by the configured charset on each connect; used to re-encode file names before FTP
	 * calls.
	 */
	private String chartset = "utf-8";
	/**
	 * Read once, when the instance is built; only the value CHINA (case ignored) changes how
	 * fetchAbsFileAttribute works.
	 */
	private String ftpserEnv=Configuration.getInstance().getProperty("com.jalnovia.dacp.util.file.ftp.FtpHelperImpl.ftpserEnv");//ftp服务器如果是中文环境的话要设置为"CHINA"

	@Override
	public boolean connect() {
		String host = config.getHost();
		int port = config.getPort();
		chartset = config.getChartset();
		String userName = config.getUserName();
		String passWord = config.getPassWord();

		LOG.info("开始链接主机" + host + " " + port);
		try {
			// A new client is built on every call, so calling connect again replaces the previous
			// session object.
			ftpClient = new FTPClient();
			ftpClient.connect(host, port);
			// Set after connecting and before login, so the login command and all later commands
			// use the configured charset.
			ftpClient.setControlEncoding(chartset);
			if (!ftpClient.login(userName, passWord)) {
				LOG.error("FTP登录失败，用户名密码不对");
				return false;
			}
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE); // 设置以二进制方式传输
			// The root needs no setup; any other working directory is created if missing and then
			// entered.
			if (!"/".equalsIgnoreCase(config.getWorkingDirectory())) {
				mkdirsAndChangeWorkDirectory(config.getWorkingDirectory());
			}
			
			LOG.info("链接主机" + host + "成功");
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void disconnect() {
		try {
			if (ftpClient != null) {
				ftpClient.logout();
				ftpClient.disconnect();
				ftpClient = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean upload(File file, String remoteAbsFileName) {
		LOG.info("FTP上传文件");
		try {
			ParseFilePathResultVo parseFilePathResultVo = this
					.parseFilePath(remoteAbsFileName);
			mkdirsAndChangeWorkDirectory(parseFilePathResultVo.getPaths());
			InputStream in = new FileInputStream(file);
			// The name's bytes in the configured charset are re-read as ISO-8859-1, so each char
			// holds one byte; a name char that is three bytes in UTF-8 becomes three chars.
			if (ftpClient.storeFile(new String(parseFilePathResultVo
					.getFullFileName().getBytes(chartset), "iso-8859-1"), in)) {
				in.close();
			} else {
				// RuntimeException is not caught by the IOException handler below, so a refused
				// store reaches the caller instead of returning false.
				throw new RuntimeException(
						parseFilePathResultVo.getFullFileName() + "文件上传失败");
			}
			LOG.info("文件上传FTP服务器成功："
					+ parseFilePathResultVo.getFullFileName());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean down(String remoteAbsFileName, OutputStream out) {
		LOG.info("下载文件");
		try {
			ParseFilePathResultVo parseFilePathResultVo = this
					.parseFilePath(remoteAbsFileName);
			String isoRemoteAbsFile = new String(parseFilePathResultVo
					.getFullFileName().getBytes(chartset), "iso-8859-1");

			FTPFile[] ftpFiles = ftpClient.listFiles(isoRemoteAbsFile);
			// Exactly one listing entry counts as the file existing; zero or several entries throw
			// a RuntimeException to the caller.
			if (ftpFiles.length != 1) {
				LOG.error("远程文件不存在："
						+ parseFilePathResultVo.getFullFileName());
				throw new RuntimeException("远程文件不存在："
						+ parseFilePathResultVo.getFullFileName());
			}
			if (ftpClient.retrieveFile(isoRemoteAbsFile, out)) {
				
			} else {
				throw new RuntimeException(
						parseFilePathResultVo.getFullFileName() + "文件下载失败");
			}
			LOG.info("远程文件下载成功："
					+ parseFilePathResultVo.getFullFileName());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean delete(String remoteAbsFileName) {
		LOG.info("删除文件");
		try {
			ParseFilePathResultVo parseFilePathResultVo = this
					.parseFilePath(remoteAbsFileName);
			String isoRemoteAbsFile = new String(parseFilePathResultVo
					.getFullFileName().getBytes(chartset), "iso-8859-1");

			// Same existence check as down: anything but exactly one entry throws instead of
			// returning false.
			FTPFile[] ftpFiles = ftpClient.listFiles(isoRemoteAbsFile);
			if (ftpFiles.length != 1) {
				LOG.error("远程文件不存在："
						+ parseFilePathResultVo.getFullFileName());
				throw new RuntimeException("远程文件不存在："
						+ parseFilePathResultVo.getFullFileName());
			}
			if (ftpClient.deleteFile(isoRemoteAbsFile)) {
				
			} else {
				throw new RuntimeException(
						parseFilePathResultVo.getFullFileName() + "文件删除失败");
			}
			LOG.info("远程文件删除成功："
					+ parseFilePathResultVo.getFullFileName());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public List<String> listFiles(String path, boolean deep) {

		List<String> result = new ArrayList<String>();
		fetchAbsFileName(result, path, deep);
		return result;
	}
	
	/**
	 * Appends the absolute path of every regular file under path to result; with isRec false,
	 * subdirectories are skipped rather than entered.
	 */
	protected void fetchAbsFileName(List<String> result, String path,boolean isRec) {
		// Normalises the path to start and end with a slash, e.g. "data/in" becomes "/data/in/",
		// so names can be appended directly.
		if (path == null || path.length() == 0) {
			path = "/";
		} else {
			if (!path.equals("/")) {
				if (!path.startsWith("/")) {
					path = "/" + path;
				}
				if (!path.endsWith("/")) {
					path = path + "/";
				}
			}
		}
		try {
			FTPFile ftpFiles[] = ftpClient.listFiles(path);
			for (int i = 0; i < ftpFiles.length; i++) {
				if (ftpFiles[i].getType() == FTPFile.FILE_TYPE) {
					result.add(path + ftpFiles[i].getName());
				} else if (ftpFiles[i].getType() == FTPFile.DIRECTORY_TYPE) {
					// Skipping the self and parent entries keeps the recursion from looping back
					// on the same or an upper directory.
					if(ftpFiles[i].getName().equals(".") || ftpFiles[i].getName().equals("..")) continue;
					if(!isRec) continue;
					// The child path has no trailing slash; the next call's normalisation adds it.
					this.fetchAbsFileName(result, path + ftpFiles[i].getName(),isRec);
				}
			}
		} catch (IOException e) {
			// A listing error is only printed, so result keeps whatever was collected before it.
			e.printStackTrace();
		}

	}
	
	@Override
	public List listFilesAttribute(String path, boolean deep) {
		List result = new ArrayList();
		fetchAbsFileAttribute(path, result, deep);
		return result;
	}
	
	/**
	 * Adds one String[5] per file: directory, name, owner, size in KB and modification time as
	 * yyyyMMddHHmmss.
	 */
	protected void fetchAbsFileAttribute(String path, List list, boolean isRec) {
		if (path == null || path.length() == 0) {
			path = "/";
		} else {
			if (!path.equals("/")) {
				if (!path.startsWith("/")) {
					path = "/" + path;
				}
				if (!path.endsWith("/")) {
					path = path + "/";
				}
			}
		}
		
		if ( "CHINA".equalsIgnoreCase(ftpserEnv)){
			System.out.println("ftpserv Env:CHINA");
			try {
				// Only names are listed in this mode, so directories are not told apart, nothing
				// is recursed into, and owner, size and time are filled with fixed values and the
				// current time.
				String ftpNames[] = ftpClient.listNames(path);
				
				for(int i = 0;i < ftpNames.length;i++){
					String fileInfo[] = new String[5];
					fileInfo[0] = path ;
					// Removes the directory prefix that the server may include in each returned
					// name.
					fileInfo[1] = ftpNames[i].replace(path,"");
					fileInfo[2] = "default";
					fileInfo[3] = "10";
					Calendar ca = Calendar.getInstance();
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
					fileInfo[4] = df.format(ca.getTime());
					list.add(fileInfo);
					
				}
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}else{
			System.out.println("ftpserv Env:English");
			try {
				FTPFile ftpFiles[] = ftpClient.listFiles(path);
				for (int i = 0; i < ftpFiles.length; i++) {
					if (ftpFiles[i].getType() == FTPFile.FILE_TYPE) {
						String fileInfo[] = new String[5];
						fileInfo[0] = path;
						fileInfo[1] = ftpFiles[i].getName();
						fileInfo[2] = ftpFiles[i].getUser();
						// Integer division rounds down: 2047 bytes gives "1", and files under 1024
						// bytes give "0".
						fileInfo[3] = String.valueOf(ftpFiles[i].getSize()/1024);
						Calendar ca = ftpFiles[i].getTimestamp();
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
						fileInfo[4] = df.format(ca.getTime());
						list.add(fileInfo);
					} else if (ftpFiles[i].getType() == FTPFile.DIRECTORY_TYPE) {
						if(ftpFiles[i].getName().equals(".") || ftpFiles[i].getName().equals("..")) continue;
						if(!isRec) continue;
						this.fetchAbsFileAttribute( path + ftpFiles[i].getName(), list, isRec);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean removeDirectory(String pathname) {
		try {
			// An absolute path is resolved from the root, so the working directory is reset first.
			if (pathname.startsWith("/")) {
				ftpClient.changeWorkingDirectory("/");
			}
			List<String> paths = parsePath(pathname);
			for (int i = 0; i < paths.size(); i++) {
				// The result of each removal is ignored; the method returns true unless an
				// IOException occurs.
				ftpClient.removeDirectory(paths.get(i));

			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	String pwd() {
		String prefixPath = "";
		try {
			// Returns an empty string when the server cannot be asked for the directory.
			prefixPath = ftpClient.printWorkingDirectory();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prefixPath;
	}

	private void mkdirsAndChangeWorkDirectory(List<String> paths)
			throws IOException {
		if (paths != null) {
			// Walks the list from its last entry back to its first, creating each path that cannot
			// be entered.
			for (int i = paths.size() - 1; i >= 0; i--) {
				String path = paths.get(i);
				if (!ftpClient.changeWorkingDirectory(path)) {
					boolean status = ftpClient.makeDirectory(path);
					LOG.warn(path + "路径不存在，创建路径：" + status);
				}
			}
			// Ends in the configured working directory, so later relative names resolve from
			// there.
			ftpClient.changeWorkingDirectory(config.getWorkingDirectory());
		}
	}

	private void mkdirsAndChangeWorkDirectory(String path) throws IOException {
		List<String> paths = parsePath(path);
		mkdirsAndChangeWorkDirectory(paths);
	}

	@Override
	public boolean move(String from, String to) {
		LOG.info("下载文件");
		try {
			ParseFilePathResultVo parseFilePathResultVo1 = this
					.parseFilePath(from);
			ParseFilePathResultVo parseFilePathResultVo2 = this
					.parseFilePath(to);
			String isoRemoteAbsFile1 = new String(parseFilePathResultVo1
					.getFullFileName().getBytes(chartset), "iso-8859-1");
			String isoRemoteAbsFile2 = new String(parseFilePathResultVo2
					.getFullFileName().getBytes(chartset), "iso-8859-1");

			// The target's parent directories are created before the source is checked, so they
			// remain even if the source is missing.
			mkdirsAndChangeWorkDirectory(parseFilePathResultVo2.getPaths());

			FTPFile[] ftpFiles = ftpClient.listFiles(isoRemoteAbsFile1);
			if (ftpFiles.length != 1) {
				LOG.error("远程文件不存在："
						+ parseFilePathResultVo1.getFullFileName());
				throw new RuntimeException("远程文件不存在："
						+ parseFilePathResultVo1.getFullFileName());
			}
			// A server-side rename; the file moves without passing through this client.
			if (ftpClient.rename(isoRemoteAbsFile1, isoRemoteAbsFile2)) {
				
			} else {
				throw new RuntimeException(
						parseFilePathResultVo1.getFullFileName() + "文件拷贝失败");
			}
			LOG.info("远程文件拷贝成功："
					+ parseFilePathResultVo1.getFullFileName());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
