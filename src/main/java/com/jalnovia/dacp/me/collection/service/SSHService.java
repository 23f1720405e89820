/*
 * Runs shell commands on a remote host over SSH with the ch.ethz.ssh2 library. One shared instance
 * from getInstance holds a single Connection and a status flag, so callers must call connect
 * first, then excuteCommand as often as needed, then closeConnect, and all callers share that
 * state. excuteCommand opens a fresh Session for each command, reads its standard output line by
 * line into a list, and closes the reader and session afterwards. When not authenticated it logs
 * an error and returns an empty list rather than throwing.
 */
package com.jalnovia.dacp.me.collection.service;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHService {

    
    /**
     * Created at class load; every getInstance caller gets this same object with its connection
     * and session fields.
     */
    private static SSHService ssh = new SSHService();
    public static SSHService getInstance(){
        return ssh;
    }
    private Connection connection = null;
    private boolean connection_status = false;
    private Session session = null;
    private static Logger Log = LoggerFactory.getLogger(SSHService.class); 
    
    /**
     * Returns whether password login succeeded and copies that result into connection_status, so a
     * failed login makes later excuteCommand calls skip the command. Any exception is printed and
     * rethrown.
     */
    public boolean connect(String ip, int port, String username, String password) throws Exception {
        boolean result = false ;
        try {
                if(port > 0 ){
                    // A port of zero or below selects the single-argument constructor, which uses
                    // the library's default SSH port.
                    connection = new Connection(ip,port);
                }else{
                    connection = new Connection(ip);
                }


                // The transport must be connected before authenticateWithPassword is called.
                connection.connect();

                result = connection.authenticateWithPassword(username, password);
                connection_status = result;
        } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
        }

        return result;
}

    /**
     * Does nothing if connect was never called; otherwise it closes the connection and resets the
     * flag, while the field still refers to the closed object.
     */
    public void closeConnect() throws Exception{
        try {
                        if(connection != null){
                                connection.close();
                                connection_status = false;
                        }

        } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
}

    public List<String> excuteCommand( String cmd) throws Exception {
        BufferedReader dr = null;
        List<String> res = new ArrayList<String>() ;
        try {
            // When false, no command is sent and res stays empty, so an empty result can mean
            // either not connected or no output.
            if (connection_status) {
                        try {
                                session = connection.openSession();
                                session.execCommand(cmd);

                                InputStream stdout = session.getStdout();
                                // StreamGobbler drains the remote output in the background so the
                                // channel does not stall; only standard output is collected, never
                                // standard error.
                                stdout = new StreamGobbler(session.getStdout());
                                // InputStreamReader with no charset decodes with the platform
                                // default.
                                dr = new BufferedReader(new InputStreamReader(stdout));
                                String line = null;
                                // Reading stops at end of stream, once the remote side closes its
                                // output.
                                while((line = dr.readLine()) != null){
                                    res.add(line);
                                }

                        } catch (Exception e) {
                            throw e;
                        }finally{
                            if (dr != null) {
                                dr.close();
                            }
                            if (session != null) {
                                session.close();
                            }
                        }
                }else {
                    Log.error("执行命令失败:{}",cmd);
                }

                        return res;
                } catch (Exception e) {
                    // Only the message is printed before the same exception is rethrown to the
                    // caller.
                    System.err.println(e.getMessage());
                        throw e;
                }
    }
    
    
    
        public static void main(String[] args) throws Exception {
           
        }
    }
