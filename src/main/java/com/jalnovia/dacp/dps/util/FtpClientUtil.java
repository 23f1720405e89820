/*
 * Uploads one local file to an FTP server with Apache Commons Net and reports the outcome as a
 * string instead of throwing. uploadFile connects, logs in and checks the reply code, then
 * switches to binary mode. It changes into the target directory, creating it once if needed,
 * stores the file under the given name and logs out. The finally block disconnects whenever the
 * client is still connected.
 */
package com.jalnovia.dacp.dps.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpClientUtil
{
    private static final Logger LOG = LoggerFactory.getLogger(FtpClientUtil.class);

    public static String uploadFile(String ftpHost, String port, String userName, String passWord, String pathname, String fileName, String originfilename)
    {
        LOG.info("ftp created.");

        FTPClient ftpClient = new FTPClient();
        ftpClient.setControlEncoding("UTF-8");
        try
        {
            LOG.debug("ftp connect.");
            // port arrives as text; a non-numeric value throws NumberFormatException, which the
            // catch below turns into the returned message.
            ftpClient.connect(ftpHost, Integer.valueOf(port).intValue());
            LOG.debug("ftp login.");
            ftpClient.login(userName, passWord);
            // The reply to the login command decides the outcome; a code that is not a positive
            // completion skips the upload and returns the failure text with that code.
            int replyCode = ftpClient.getReplyCode();
            LOG.debug("ftp info  ftpHost = " + ftpHost + ",as ftpUserName = " + userName + " ,returning: " + replyCode);

            if (FTPReply.isPositiveCompletion(replyCode))
            {
                LOG.debug("filepath:" + pathname + "filename " + fileName + "originfilename " + originfilename);

                InputStream inputStream = new FileInputStream(new File(originfilename));

                // Binary mode sends the bytes unchanged; the client's default ASCII type may alter
                // line endings.
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                if (!ftpClient.changeWorkingDirectory(pathname)) {
                    LOG.debug("makeDir:" + pathname);
                    // Only one attempt is made to create the directory and then enter it again.
                    ftpClient.makeDirectory(pathname);
                    ftpClient.changeWorkingDirectory(pathname);
                }

                boolean stored = ftpClient.storeFile(fileName, inputStream);
                inputStream.close();

                // When the store fails, the server's last reply text is returned in place of the
                // success message.
                if (!stored) {
                    return ftpClient.getReplyString();
                }

                ftpClient.logout();

              return "\u4e0a\u4f20\u6210\u529f" ;
            }

            return "ftp\u8fde\u63a5\u5931\u8d25,\u63a5\u8fd4\u56decode:" + replyCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return e.getMessage();
        } finally {
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A return inside finally replaces whatever the try or catch had returned with
                    // this disconnect error message.
                    return e.getMessage();
                }

            }
        }

    }

}
