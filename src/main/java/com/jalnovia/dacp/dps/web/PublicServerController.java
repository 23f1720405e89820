/*
 * Two endpoints under /dps, each returning a map that Spring writes as the response body, and each
 * needing a User stored under the session attribute "userInfo". getUserRoles looks up the current
 * user's group types and team roles with JdbcTemplate. connTest opens and then closes a JDBC
 * connection built from request parameters and reports whether opening it worked.
 */
package com.jalnovia.dacp.dps.web;

import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.web.models.User;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dps")
public class PublicServerController {
	private static Logger LOG = LoggerFactory.getLogger(PublicServerController.class);
	
	@RequestMapping("/getUserRoles")
	public @ResponseBody Object getUserRoles(HttpServletRequest request) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try{
			// The team code is taken from the first non-empty parameter, tried in the order
			// teamCode, TEAM_CODE, TEAMCODE, team_code, teamcode; if ?teamcode=T1 alone is sent,
			// all four earlier lookups are empty and teamCode becomes "T1".
			String teamCode = request.getParameter("teamCode");
			if (teamCode == null || teamCode.length() == 0) {
				teamCode = request.getParameter("TEAM_CODE");
			}
			if (teamCode == null || teamCode.length() == 0) {
				teamCode = request.getParameter("TEAMCODE");
			}
			if (teamCode == null || teamCode.length() == 0) {
				teamCode = request.getParameter("team_code");
			}
			if (teamCode == null || teamCode.length() == 0) {
				teamCode = request.getParameter("teamcode");
			}
			JdbcTemplate jt = new JdbcTemplate();
			User user=(User) request.getSession().getAttribute("userInfo");
			 if(user==null){
				 resultMap.put("success", false);
				 resultMap.put("msg", "请登录");
				 return resultMap;
			 }
			 String username = user.getId();
			 // "admin" lists every distinct metagroup type for a group whose members include this
			 // user.
			 List<String> list=jt.queryForList("select distinct type from metagroup a where exists(select 1 from metagroupuser where groupcode = a.groupcode and username = ?)",new Object[]{username},String.class);
			
			 resultMap.put("admin", list.toArray());
			 
			 // teamCode may still be null here when no parameter was given; it is bound as the
			 // second query argument.
			 list=jt.queryForList("select distinct role_code from meta_team_role_user where username = ? and team_code = ?",new Object[]{username,teamCode},String.class);
			 resultMap.put("team", list.toArray());
			 resultMap.put("success", true);
		}catch (Exception e) {
			LOG.error("获取用户角色失败", e);
			resultMap.put("success", false);
			resultMap.put("msg", "获取用户角色失败");
		}
				
		
		return resultMap;
	}
	
	/*数据库连接测试的服务*/
	@RequestMapping("/conntest")  
    public @ResponseBody Object connTest(HttpServletRequest request, HttpServletResponse response) {
        String message = "连接失败!";
        User user = (User) request.getSession().getAttribute("userInfo");
        if (user == null) {
            Map<String,Object> denied = new HashMap<String,Object>();
            denied.put("success", false);
            denied.put("msg", "请登录");
            return denied;
        }
        String driver = request.getParameter("driver");
        String url = request.getParameter("url");
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        // The password arrives DES-encrypted and must be decrypted before it is given to the
        // driver.
        password = DesCipher.decrypt(password); 
        Connection conn = null;
        Map<String,Object> map = new HashMap<String,Object>();
        // success starts false, so only a connection that actually opens changes it and the
        // message.
        map.put("success",false);
        try {
            // The driver class named in the request is loaded so that DriverManager can find it
            // for the URL.
            Class.forName(driver);
            conn = DriverManager.getConnection(url, username, password);
            message = "连接成功!";
            map.put("success",true);
        } catch (ClassNotFoundException e) {
            LOG.error("数据库连接测试："+e.getMessage());
        } catch (SQLException e) {
        	LOG.error("数据库连接测试："+e.getMessage());
        } finally {
            // The connection serves only as a test, so it is closed at once on every path where it
            // was opened.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();  
                }
            }
        }
        map.put("msg",message);
        return map;
	}
}
