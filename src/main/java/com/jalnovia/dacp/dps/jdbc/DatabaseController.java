/*
 * Exposes an HTTP endpoint, /dps/db/conntest, that tries a JDBC connection using the driver, url,
 * username and password request parameters, and returns a map with a single message key. connTest
 * calls getConn, which loads the driver class and opens a connection through DriverManager. The
 * connection is kept in the static conn field, which every request shares; connTest then closes it
 * if it opened and picks one of two messages.
 */
package com.jalnovia.dacp.dps.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/dps/db")
public class DatabaseController {
    /**
     * Shared by both methods and by all requests: getConn writes it, and connTest reads it and
     * closes it straight after.
     */
    private static Connection conn=null;

    /**
     * 测试链接是否成功
     * @param request,response
     * @return Object
     */
    @RequestMapping(value = "/conntest")
    @ResponseBody
    public Object connTest(HttpServletRequest request, HttpServletResponse response) {
    	String message="";
    	String driver=request.getParameter("driver");
    	String url=request.getParameter("url");
    	String username=request.getParameter("username");
    	String password=request.getParameter("password");
    	// getConn gives null both when the driver class cannot be loaded and when the connection
    	// attempt throws SQLException, so null here covers either failure.
    	conn=getConn(driver,url,username,password);
    	System.out.print(conn);
    	if(conn==null)
    		message="\u8fde\u63a5\u5931\u8d25!";
    	else {
    		message="\u8fde\u63a5\u6210\u529f!";
    		try {
    			// The connection is opened only to prove it works, so it is closed at once; a
    			// failure to close is ignored and the success message still stands.
    			conn.close();
    		} catch (SQLException e) {
    		}
    	}
    	// Returned as the response body through @ResponseBody, holding only the message entry.
    	Map map = new HashMap();
		map.put("message",message);
		return map;
      }

    /**
     * 测试链接是否成功(测试用方法)
     * @param driver,url,username,password
     * @return Connection
     */
  	public static Connection getConn(String driver,String url,String username,String password){
		try {                     
			// Class.forName loads the caller's driver class before DriverManager is asked for a
			// connection, so an unknown class name ends in the ClassNotFoundException branch.
			Class.forName(driver);	
			conn = DriverManager.getConnection(url,username,password);		                                            
			}catch(ClassNotFoundException e){
				conn=null;
				System.out.println("\u9a71\u52a8\u7c7b\u65e0\u6cd5\u627e\u5230!");
			}catch(SQLException e){
				conn=null;
				System.out.println("\u6570\u636e\u5e93\u8bbf\u95ee\u5f02\u5e38!");
			}finally{	
				{return conn;}             			
			}	
		}

}
