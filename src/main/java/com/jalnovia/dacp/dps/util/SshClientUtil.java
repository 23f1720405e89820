/*
 * Runs one shell command on a remote host over SSH with JSch, using password login, and turns the
 * lines the command prints into a result string. connect opens a session, then an exec channel,
 * and reads the channel's extended-data stream line by line into the shared result list. The
 * finally block always calls closeSSH, so session and channel last for a single call only.
 */
package com.jalnovia.dacp.dps.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SshClientUtil {
  private static Logger LOG = LoggerFactory.getLogger(SshClientUtil.class);
  Session session;
  Channel channel;
  JSch jsch = new JSch();
  /**
   * Instance field that is never cleared, so a reused instance judges each call on every line
   * collected so far.
   */
  private List<String> result = new ArrayList<String>();

  public String connect(String hostIp, int port, String userName, String password, String command, int timeout)
          throws Exception {
    try {
      String charset = "UTF-8";
      Properties config = new Properties();
      config.put("StrictHostKeyChecking", "no");
      LOG.info("连接信息" + userName + " " + hostIp + " " + port);
      session = jsch.getSession(userName, hostIp, port);
      session.setPassword(password);
      session.setConfig(config);
      session.connect();
      channel = session.openChannel("exec");
      ((ChannelExec) channel).setCommand(command);

      channel.setInputStream(null);
      ((ChannelExec) channel).setErrStream(System.err);
      // The extended-data stream must be taken before channel.connect(), because the loop below
      // reads from it.
      InputStream in = channel.getExtInputStream();

      channel.connect();
      LOG.info("是否连接" + channel.isConnected());
      BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName(charset)));
      String buf;
      while ((buf = reader.readLine()) != null) {
        System.out.println(buf);
        result.add(buf);
      }
      LOG.info(result.toString());
      // List.toString() starts with "[", so "OK" can never sit at index 0; for example ["load OK"]
      // becomes "[load OK]", "OK" is found at 6 and the call succeeds. No output at all also
      // counts as success.
      if (result.toString().indexOf("OK") > 0 || result.isEmpty()) {
        LOG.info(result.toString());
        return "success";
      } else {
        LOG.error(result.toString());
        // Any other output ends in an exception carrying the last line read, which propagates to
        // the caller rather than being returned.
        throw new Exception(result.get(result.size() - 1));
      }

    } catch (JSchException e) {
      LOG.error(e.getMessage());
      return e.getMessage();
    } catch (IOException e) {
      LOG.error(e.getMessage());
      return e.getMessage();
    } finally {
      closeSSH();
    }

  }


  public void closeSSH() {
    // The null checks cover a failure before getSession or openChannel had assigned these fields.
    if (null != channel) {
      channel.disconnect();
    }
    if (null != session) {
      session.disconnect();
    }
  }
}
