/*
 * Copies the stream left by an earlier step to the response output stream line by line, and can
 * also write each line to a local file created through OpenFile. Each line is re-terminated with
 * CRLF and encoded with the platform default charset, so the bytes sent can differ from the source
 * bytes. Any failure returns error code 10203.
 */
package com.jalnovia.dacp.dataex.application.steps.ftp;

import com.jalnovia.dacp.dataex.application.ErrorResponse;
import com.jalnovia.dacp.dataex.application.services.OpenFile;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpStream2OutputStep implements Step {
	private static final Logger LOG = LoggerFactory.getLogger(FtpStream2OutputStep.class);
	//内存中的数据是否保存到磁盘
	private boolean  localFlag ;
	/**
	 * Location passed to OpenFile when localFlag is set. The one-argument constructor leaves it
	 * null.
	 */
	private String localPath;

	public FtpStream2OutputStep(boolean localFlag,String localPath){
		this.localFlag = localFlag;
		this.localPath = localPath;
	}

	public FtpStream2OutputStep(boolean localFlag){
		this.localFlag = localFlag;

	}


	@Override
	public StepReturnVo handle(StepPassVo stepPassVo) {
		//从stream中获取文件内容，构建一个缓冲区并包装一个字符流 
		InputStream stream = stepPassVo.getStream();


		InputStreamReader in = new InputStreamReader(stream);  
        BufferedReader br = new BufferedReader(in);  

        try{

        	File file = null;

        	FileOutputStream fos = null;
        	BufferedOutputStream bfStream = null;
			// The local file is created before any line is read, so it exists even when the stream
			// is empty.
			if(this.localFlag){
					OpenFile openFile = new OpenFile(this.localPath);	
					file = openFile.createFile(openFile.getLocalFileName());
					fos = new FileOutputStream(file); 
					bfStream = new BufferedOutputStream(fos);  
			}

			String temp = null;  
			// readLine strips the original line ending, so every line gets "\r\n" whatever
			// separator the source used. A final line that had no terminator gains one.
			while ((temp = br.readLine()) != null) {  
				temp+= "\r\n";
				byte[] bytes = temp.getBytes();

				stepPassVo.getOutputStream().write(bytes, 0, bytes.length);  

				//写到本地磁盘
				if(this.localFlag){
					bfStream.write(bytes, 0, bytes.length);
				}
			}


			stepPassVo.getWriter().flush();      
			if (bfStream != null)  bfStream.close();
			if (fos != null)  fos.close();
			br.close();	
			in.close();
			stream.close();
        }catch(Exception ex){
        	ErrorResponse errResp = new ErrorResponse(stepPassVo.getApiId(),"10203","outputStream输出异常"+ex.getMessage());
			return new StepReturnVo(false,errResp);
        }
        
		

		return new StepReturnVo(true);
	}

}
