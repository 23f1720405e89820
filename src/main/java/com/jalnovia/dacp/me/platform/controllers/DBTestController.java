/*
 * Checks whether a database can be reached with connection settings taken from an HTTP request.
 * connTest reads the driver, url, username and password parameters, wraps them in a DataSource and
 * asks getConn for a connection. A null result means failure; otherwise the connection is closed
 * at once, since it only serves as proof. The reply is a map with a single "message" entry, which
 * Spring writes as the response body.
 */
package com.jalnovia.dacp.me.platform.controllers;

import com.jalnovia.dacp.stat.olapcheck.DataSource;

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
public class DBTestController {
    private static Connection conn = null;

    /**
     * connTest连接测试
     */
    @RequestMapping("/conntest")
    @ResponseBody
    public Object connTest(HttpServletRequest request, HttpServletResponse response) {
        String message = "";
        String driver = request.getParameter("driver");
        String url = request.getParameter("url");
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        DataSource ds = new DataSource(driver, url, username, password);
        System.out.print(ds);
        // Opening the connection is the whole test; nothing is run on it before it is closed
        // below.
        Connection conn = getConn(ds);
        System.out.print(conn);
        if (conn == null) {
            message = "连接失败!";
        } else {
            message = "连接成功!";
            try {
                conn.close();
            } catch (SQLException e) {
                System.out.println("关闭测试连接失败!");
            }
        }
        Map map = new HashMap();
        map.put("message", message);
        return map;
    }

    /**
     * Loads the driver class named by the DataSource, then opens a connection through
     * DriverManager. A missing driver class or an SQLException prints a note and yields null.
     */
    public static Connection getConn(DataSource ds) {
        Connection conn = null;
        try {
            Class.forName(ds.getDriver());
            conn = DriverManager.getConnection(ds.getUrl(), ds.getUsername(), ds.getPassword());
        } catch (ClassNotFoundException e) {
            conn = null;
            System.out.println("驱动类无法找到!");
        } catch (SQLException e) {
            conn = null;
            System.out.println("数据库访问异常!");
        } finally {
            // Because the return sits in finally, any other exception thrown in the try is
            // discarded too, so callers only ever get a connection or null.
            return conn;
        }
    }

}
