/*
 * Streams a file, resolved through Commons VFS under a configured base URL, to the caller's output
 * stream as a download. It can gunzip the file and skip to a Range start offset, and it reports a
 * billable line count in a response header. The compressFile, fileType and delimiter settings come
 * from the step configuration, and each can be overridden by a request parameter. The file path
 * comes only from the request.
 */
package com.jalnovia.dacp.dataex.application.steps.biz;

import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.application.ErrorResponse;
import com.jalnovia.dacp.dataex.application.steps.BizStep;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.VFS;

@BizStep("fileProxy")
public class FileProxyStep implements Step {
    @Override
    public StepReturnVo handle(StepPassVo stepPassVo, Map<String, Object> stepCfg)
            throws DataExException {

        String compressFile = (String)stepCfg.get("compressFile");//是否是压缩的文件
        // A non-null request parameter replaces the configured value, and fileType and delimiter
        // below follow the same rule.
        if (stepPassVo.getHttpParam().getParameter("compressFile") != null) {
            compressFile = stepPassVo.getHttpParam().getParameter("compressFile");
        }
        // Only the text true, in any letter case, turns on decompression; null or any other value
        // reads the file as stored.
        boolean compress = "true".equalsIgnoreCase(compressFile);//是否是压缩的文件
        String fileType = (String)stepCfg.get("fileType"); //文件类型
        if (stepPassVo.getHttpParam().getParameter("fileType") != null) {
            fileType = stepPassVo.getHttpParam().getParameter("fileType");
        }
        String delimiter = (String)stepCfg.get("delimiter");//分割符
        if (stepPassVo.getHttpParam().getParameter("delimiter") != null) {
            delimiter = stepPassVo.getHttpParam().getParameter("delimiter");
        }
        String filePath = stepPassVo.getHttpParam().getParameter("filePath");//文件路径
        
        try{
        	FileSystemManager fsManager = VFS.getManager();
        	String ftpUrl = (String)stepCfg.get("servaddr");
        	FileObject foFtp = null;
        	foFtp =  fsManager.resolveFile(ftpUrl+filePath);
        	// filePath may not lead out of servaddr, e.g. by "../"
        	FileObject baseFtp = fsManager.resolveFile(ftpUrl);
        	
            // getRelativeName from the base starts with .. when the resolved file lies outside it;
            // that case and a missing file both return error 10202 without the download
            // Content-Type.
            if (foFtp == null || baseFtp.getName().getRelativeName(foFtp.getName()).startsWith("..")
                    || !foFtp.exists()) {//文件不存在
            	stepPassVo.getHeaders().remove("Content-Type");
            	ErrorResponse errResp = new ErrorResponse(stepPassVo.getApiId(),
                        "10202","解析ftpInputstream异常,文件不存在");
            	return new StepReturnVo( false,errResp);
            }
            stepPassVo.getHeaders().put("Content-Type", "application/x-msdownload");
            stepPassVo.getHeaders().put("Content-Disposition", "attachment; filename=\"" + foFtp.getName().getBaseName() + "\"");
            
            InputStream stream = null;
            // With compression on, the gzip layer sits above the buffer, so the Range skip and the
            // line count apply to decompressed bytes.
            if (compress) {
                stream = new GZIPInputStream(new BufferedInputStream(foFtp.getContent().getInputStream()));
            } else {
                stream = foFtp.getContent().getInputStream();
            }
            int charging_times = 0;
            try {
            
            String range = stepPassVo.getHeaders().get("Range");
            if (range != null){
                range = range.replaceAll("bytes=", "");
                long fileLength = 0;
                long pastLength = 0;
                int rangeSwitch = 0; // 1:从起始位置到结尾 2:获取指定区间
                long toLength = 0;
                long contentLength = 0;
                // A dash as the last character means an open range, so bytes=100- gives pastLength
                // 100; otherwise bytes=100-199 gives pastLength 100 and toLength 199. The skip
                // uses pastLength, and reading then runs until the stream ends.
                if (range.indexOf('-') == range.length() - 1) {
                    rangeSwitch = 1;
                    range = range.substring(0, range.indexOf('-'));
                    pastLength = Long.parseLong(range.trim());
                    contentLength = fileLength - pastLength; // 客户端请求的是 start-资源的结尾
                } else{
                    rangeSwitch = 2;
                    String rangeStart = range.substring(0, range.indexOf('-'));
                    String rangeEnd = range.substring(range.indexOf('-') + 1, range.length());
                    pastLength = Long.parseLong(rangeStart.trim());  // 起始地址
                    toLength = Long.parseLong(rangeEnd);        // 终止地址
                    contentLength = toLength - pastLength;   // 客户端请求的是start-end之间的内容
                }
                // 断点下载跳过已下载过的文件内容
                stream.skip(pastLength);
            }
            
            //ftpInputstream
            File file = null;
            FileOutputStream fos = null;
            BufferedOutputStream bfStream = null;
            boolean localFlag = true;
            byte[] buffer = new byte[8192];
            int length = 0;
            // last starts as a newline so an empty stream bills 0 lines; otherwise the count is
            // the newline bytes plus one when the final byte is not a newline, so a\nb gives 2 and
            // a\n gives 1.
            int last = '\n';
            // Each chunk is written to the client before its newlines are counted, so billing
            // covers exactly the bytes sent after the skip.
            while((length = stream.read(buffer)) > 0){
            	stepPassVo.getOutputStream().write(buffer, 0, length);
            	for (int i = 0; i < length; i++) {
            		if (buffer[i] == '\n') {
            			charging_times++; // 计费行数
            		}
            	}
            	last = buffer[length - 1];
            }
            if (last != '\n') {
            	charging_times++; // 末行无换行符
            }
            
            stepPassVo.getOutputStream().flush();
            if (fos != null){
            	fos.close();
            }
            if (bfStream != null){
            	bfStream.close();
            }
            } finally {
                // The source stream, including any gzip wrapper, is closed whether copying
                // succeeds or throws.
                stream.close();
            }
            
            Map<String,String> headersMap = stepPassVo.getHeaders();
            headersMap.put("x-dacp-charging_times", String.valueOf(charging_times));
            return new StepReturnVo(true);
        }catch(Exception ex){
        	ex.printStackTrace();
        	// Any exception, such as a non-numeric Range bound or a VFS failure, becomes error
        	// 10203 with the exception message appended.
        	stepPassVo.getHeaders().remove("Content-Type");
        	ErrorResponse errResp = new ErrorResponse(stepPassVo.getApiId(),
                    "10203","outputStream输出异常"+ex.getMessage());
        	return new StepReturnVo( false,errResp);
        }
    }

}
