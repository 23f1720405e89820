/*
 * One shared instance resolves a URI to a commons-vfs FileObject through the default VFS manager,
 * and closes it again. A failed close is logged as a warning instead of thrown.
 */
package com.jalnovia.dacp.util.vfs;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Files by URI (file:, ftp:, sftp: ...) through commons-vfs.
 */
public class VfsUtils {

	private static Logger LOG = LoggerFactory.getLogger(VfsUtils.class);

	private static VfsUtils instance = new VfsUtils();

	public static VfsUtils getInstance() {
		return instance;
	}

	public FileObject resolveFile(String uri) throws FileSystemException {
		return VFS.getManager().resolveFile(uri);
	}

	public void closeFileObject(FileObject fileObject) {
		// Null is skipped, so callers can close in a finally block whether or not resolveFile
		// succeeded.
		if (fileObject != null) {
			try {
				fileObject.close();
			} catch (FileSystemException e) {
				LOG.warn("关闭文件[{}]失败，{}", fileObject, e.getMessage());
			}
		}
	}
}
