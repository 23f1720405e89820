/*
 * Resolves a requested file under the API's configured FTP proxy URL through Commons VFS, sets
 * download headers, and stores an input stream of the file in the shared StepPassVo for the next
 * step. A missing file, or a path outside the base location, gives error code 10202 with a
 * plain-text content type. The compress parameter picks a raw stream (0) or a gzip-decoding stream
 * (1). A Range header advances the stream to the requested start byte before it is handed on.
 */
package com.jalnovia.dacp.dataex.application.steps.ftp;

import com.jalnovia.dacp.dataex.application.ErrorResponse;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.NameScope;
import org.apache.commons.vfs2.VFS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpFile2StreamStep implements Step{
	private static final Logger LOG = LoggerFactory.getLogger(FtpFile2StreamStep.class);
	@Override
	public StepReturnVo handle(StepPassVo stepPassVo) {
		// A missing compress parameter counts as 0. A non-numeric value throws here, before the
		// try block, so it does not become an ErrorResponse.
		int compress = Integer.valueOf(stepPassVo.getHttpParam().getParameter("compress") == null ? "0"
				: stepPassVo.getHttpParam().getParameter("compress"));

		String filePath = stepPassVo.getHttpParam().getParameter("filePath");
		try{
			DataExApi openApi = stepPassVo.getOpenApi();
			FileSystemManager fsManager = VFS.getManager();
			String ftpUrl = (String) openApi.getDefine().get("FTP_PROXYURL");
			FileObject baseFtp = fsManager.resolveFile(ftpUrl);
			FileObject foFtp = fsManager.resolveFile(ftpUrl +File.separator+ filePath);
			
			// The DESCENDENT_OR_SELF check rejects paths such as "../x" that resolve outside the
			// base URL, so only the base or entries beneath it can be downloaded.
			if(foFtp == null || baseFtp == null
					|| !foFtp.getName().isDescendent(baseFtp.getName(), NameScope.DESCENDENT_OR_SELF)
					|| !foFtp.exists()) {
				stepPassVo.getHeaders().put("Content-Type", "text/plain");
				ErrorResponse errResp = new ErrorResponse(stepPassVo.getApiId(), "10202","解析ftpInputstream异常,文件不存在");
				return new StepReturnVo(false,errResp);
			}
			stepPassVo.getHeaders().put("Content-Type", "application/x-msdownload");
			stepPassVo.getHeaders().put("Content-Disposition", "attachment; filename=\"" + foFtp.getName().getBaseName() + "\"");
			// The length is the stored file size, so it is only sent for raw downloads without a
			// Range header.
			if (compress == 0 && stepPassVo.getHeaders().get("Range") == null) {
				stepPassVo.getHeaders().put("Content-Length",
						String.valueOf(foFtp.getContent().getSize()));
			}
			
			InputStream stream = null;
			switch(compress)
			{
				case 0:
					stream = foFtp.getContent().getInputStream();
					break;
				case 1:
					stream = new GZIPInputStream(new BufferedInputStream(foFtp.getContent().getInputStream()));
					break;
				default:
					break;
			}
			//判断下载的模式，根据range断点的位置和长度下载
			String range=stepPassVo.getHeaders().get("Range");
			if(range != null){
				range = range.replaceAll("bytes=", "");
				long fileLength = 0L;
				long pastLength = 0L;
				int rangeSwitch = 0;//0:从头开始的全文下载；1：从某字节开始的下载（bytes=27000-）；2：从某字节开始到某字节结束的下载（bytes=27000-39000）	
				
				long toLength=0L;
				long contentLength = 0L;
				// A range ending in '-' is open-ended: "bytes=27000-" gives pastLength 27000.
				if(range.indexOf('-')==range.length()-1)//1：从某字节开始的下载（bytes=27000-）
				{
					rangeSwitch = 1;//范围
					range=range.substring(0, range.indexOf('-'));				
					pastLength = Long.parseLong(range.trim());
					contentLength = fileLength - pastLength;
				}else//2：从某字节开始到某字节结束的下载（bytes=27000-39000）
				{
					rangeSwitch = 2;
					// For "27000-39000", pastLength is 27000, toLength is 39000 and contentLength
					// is 12000.
					String rangeStart = range.substring(0,range.indexOf('-'));
					String rangeEnd = range.substring(range.indexOf('-')+1,range.length());
					pastLength = Long.parseLong(rangeStart.trim());
					toLength = Long.parseLong(rangeEnd);
					contentLength = toLength - pastLength;
				}
				// Only the start offset is applied to the stream. With compress=1 the skip counts
				// decompressed bytes, not stored ones.
				stream.skip(pastLength);
			}
			// The open stream now belongs to the next step; FtpStream2OutputStep reads it and
			// closes it.
			stepPassVo.setStream(stream);
		}catch(Exception ex){
			// VFS failures, bad gzip headers and unparsable ranges all end here with the same
			// code, 10202, plus the exception message.
			stepPassVo.getHeaders().put("Content-Type", "text/plain");
			ErrorResponse errResp = new ErrorResponse(stepPassVo.getApiId(), "10202","解析ftpInputstream异常"+ex.getMessage());
			return new StepReturnVo(false,errResp);
		}
		return new StepReturnVo(true);
	}

}
