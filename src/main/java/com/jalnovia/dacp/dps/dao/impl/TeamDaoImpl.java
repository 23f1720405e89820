/*
 * Reads and writes team records in the meta_team table and keeps two related tables, metaobj and
 * meta_team_role, in step with them. List queries left-join per-team counts from
 * meta_team_role_user and meta_team_object and hand the SQL to PageQuery, which does the paging.
 * Each method builds its own JdbcTemplate and the class keeps no state between calls, so calls
 * share nothing but the database. Most methods catch every exception and return a map with a
 * success flag and a msg text rather than throwing, so callers must check success.
 */
package com.jalnovia.dacp.dps.dao.impl;

import com.jalnovia.dacp.dps.dao.TeamDao;
import com.jalnovia.dacp.dps.jdbc.PageQuery;
import com.jalnovia.dacp.dps.model.MetaTeam;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

/**
 * A Spring repository bean whose only field is the logger, so one instance can serve concurrent
 * callers without sharing query state.
 */
@Repository
public class TeamDaoImpl implements TeamDao {

    private static Logger LOG = LoggerFactory.getLogger(TeamDaoImpl.class);

    @Override
    public Map<String, Object> findAll(int page, int rows) {
    	try {
            // The subquery counts member rows per team_code, and the LEFT JOIN keeps teams with no
            // members, which get a null team_num rather than zero.
            String sql = "SELECT a.*,b.team_num FROM meta_team a LEFT JOIN  " +
                    "(SELECT team_code,COUNT(team_code) team_num FROM meta_team_role_user GROUP BY team_code)b  " +
                    "ON a.team_code = b.team_code ";
            return PageQuery.queryForListWithPage(sql, page, rows);
        } catch (Exception e) {
            LOG.error("获取租户信息失败", e);
            Map<String, Object> resultMap = new HashMap<String, Object>();
        	resultMap.put("success", false);
        	resultMap.put("msg", "获取租户信息失败");
        	return resultMap;
        }
    }

	@Override
	public Map<String, Object> findByKey(int page, int rows, String searchText) {
		try {
			String sql = "SELECT a.*,b.team_num FROM meta_team a LEFT JOIN  " +
                    "(SELECT team_code,COUNT(team_code) team_num FROM meta_team_role_user GROUP BY team_code)b  " +
                    "ON a.team_code = b.team_code ";
			List<Object> args = new ArrayList<Object>();
			// The same text is matched against code and name, so it is bound twice; for example
			// "T00" becomes "%T00%" for both placeholders. A null or empty searchText skips the
			// filter and returns all teams. The base SQL ends in a space, which keeps "where" from
			// running into the join.
			if(StringUtils.isNotEmpty(searchText)) {
				sql += "where (a.team_code like ? or a.team_name like ?)";
				args.add("%"+searchText+"%");
				args.add("%"+searchText+"%");
			}
			return PageQuery.queryForListWithPage(sql, args.toArray(), page, rows);
        } catch (Exception e) {
            LOG.error("按条件查询租户信息失败", e);
            Map<String, Object> resultMap = new HashMap<String, Object>();
    		resultMap.put("success", false);
    		resultMap.put("msg", "按条件查询租户信息失败");
    		return resultMap;
        }
	}

	@Override
	public Map<String, Object> findTeamData(int page, int rows) {
		try {
			// Two independent counts are joined: team_num from member rows and tb_num from
			// meta_team_object rows, each null when a team has none.
			String sql = "SELECT a.*,b.team_num,c.tb_num FROM meta_team a "+
			"LEFT JOIN (SELECT team_code,COUNT(team_code) team_num FROM meta_team_role_user GROUP BY team_code)b  "+
			"ON a.team_code = b.team_code  LEFT JOIN (SELECT team_code,COUNT(team_code) tb_num FROM meta_team_object GROUP BY team_code)c  "+
			"ON a.team_code = c.team_code";
			return PageQuery.queryForListWithPage(sql, page, rows);
		}catch (Exception e) {
            LOG.error("查询租户的数据资源信息失败", e);
            Map<String, Object> resultMap = new HashMap<String, Object>();
    		resultMap.put("success", false);
    		resultMap.put("msg", "查询租户的数据资源信息失败");
    		return resultMap;
        }
	}

	@Override
	public Map<String, Object> findTeamDataByKey(int page, int rows, String searchText,String tbName) {
		try {
			String sql="SELECT a.*,b.team_num,c.tb_num FROM meta_team a  "+
			"LEFT JOIN (SELECT team_code,COUNT(team_code) team_num FROM meta_team_role_user GROUP BY team_code)b  "+
			"ON a.team_code = b.team_code ";
			List<Object> args = new ArrayList<Object>();
			// The object-name filter sits inside subquery c, so teams with no matching objects
			// stay in the list with a null tb_num instead of being dropped. Its argument is added
			// before the search arguments because its placeholder comes earlier in the SQL, and
			// binding is positional.
			if(StringUtils.isNotEmpty(tbName)) {
			sql+=" LEFT JOIN (SELECT team_code,COUNT(team_code) tb_num FROM meta_team_object WHERE objname LIKE ? GROUP BY team_code)c "+
			 " ON a.team_code = c.team_code";
			args.add("%"+tbName+"%");
			} else
			sql+=" LEFT JOIN (SELECT team_code,COUNT(team_code) tb_num FROM meta_team_object GROUP BY team_code)c  "+
				 "ON a.team_code = c.team_code";
			// The search filter is appended after both joins, so its two placeholders come last in
			// the argument list.
			if(StringUtils.isNotEmpty(searchText)) {
			sql+=" where a.team_code like ? or a.team_name like ? ";
			args.add("%"+searchText+"%");
			args.add("%"+searchText+"%");
			}
			return PageQuery.queryForListWithPage(sql, args.toArray(), page, rows);
		}catch (Exception e) {
            LOG.error("按条件查询租户的数据资源信息失败", e);
            Map<String, Object> resultMap = new HashMap<String, Object>();
    		resultMap.put("success", false);
    		resultMap.put("msg", "按条件查询租户的数据资源信息失败");
    		return resultMap;
        }
	}

	@Override
	public MetaTeam findByXmlid(String xmlid) {
		try {
			String sql="select * from meta_team where xmlid=?";
			JdbcTemplate jt = new JdbcTemplate();
	    	List<Map<String,Object>> teamList=jt.queryForList(sql, new Object[]{ xmlid });
			// Only the first row is used if several rows share the xmlid.
			if(teamList.size()>0)
				return transToModel(teamList.get(0));
			// A missing row gives a blank MetaTeam, not null, so callers detect "not found" from
			// its empty fields.
			LOG.error("未找到xmlid="+xmlid+"对应的租户信息");
			return new MetaTeam();
		}catch(Exception e){
			LOG.error("按xmlid查询租户信息失败",e);
			return new MetaTeam();
		}

	}

	@Override
	public Map<String, Object> save(MetaTeam metaTeam) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try{
			String sql="insert into meta_team(xmlid,team_code,team_name,team_type,team_mgr,icon_path,state,start_date,remark" +
					") values(?,?,?,?,?,?,?,?,?)";

			JdbcTemplate jt = new JdbcTemplate();
			// team_type is always written as "1" and state as "ON", whatever the model holds;
			// end_date, res_cfg and team_flag are not inserted.
			jt.update(sql,new Object[]{ metaTeam.getXmlid(),metaTeam.getTeamCode(),metaTeam.getTeamName(),"1",
					metaTeam.getTeamMgr(),metaTeam.getIconPath(),"ON",metaTeam.getStartDate(),metaTeam.getRemark()
			});
			// The row is read back with its member count so the caller gets the stored form; if no
			// row is found, "obj" is absent but success is still true.
			List<Map<String,Object>> teamList = jt.queryForList("SELECT a.*,b.team_num FROM meta_team a LEFT JOIN  " +
					"(SELECT team_code,COUNT(team_code) team_num FROM meta_team_role_user GROUP BY team_code)b  " +
					"ON a.team_code = b.team_code where a.xmlid='"+metaTeam.getXmlid()+"'");

			if(teamList.size()>0) //temList长度理论只应该有1
				resultMap.put("obj", teamList.get(0));

			resultMap.put("success", true);
			resultMap.put("msg", "新增租户成功");
			return resultMap;
		}catch(Exception e){
			LOG.error("新增租户失败",e);
			resultMap.put("success", false);
			resultMap.put("msg", "新增租户失败");
			return resultMap;
		}
	}

	@Override
	public Map<String, Object> update(MetaTeam metaTeam) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try{
			// Only name, start date, icon path and remark change; code, type, manager and state
			// keep their stored values.
			String sql=" update meta_team  set team_name=?,start_date=?,icon_path=?,remark=?  where xmlid=?";
			JdbcTemplate jt = new JdbcTemplate();
			jt.update(sql,new Object[]{metaTeam.getTeamName(),metaTeam.getStartDate(),metaTeam.getIconPath(),
					metaTeam.getRemark(),metaTeam.getXmlid()});
			List<Map<String,Object>> teamList = jt.queryForList("SELECT a.*,b.team_num FROM meta_team a LEFT JOIN  " +
					"(SELECT team_code,COUNT(team_code) team_num FROM meta_team_role_user GROUP BY team_code)b  " +
					"ON a.team_code = b.team_code where a.xmlid=?", new Object[]{ metaTeam.getXmlid() });

			//理论上只应该返回一条
			if(teamList.size()>=0)
				teamList.get(0);
			// If no row has this xmlid, get(0) throws IndexOutOfBoundsException and the catch
			// reports failure; since no row matched, the UPDATE changed nothing.
			resultMap.put("obj", (teamList.get(0)));
			resultMap.put("success", true);
			resultMap.put("msg", "修改租户成功");
			return resultMap;
		}catch(Exception e){
			LOG.error("修改租户失败",e);
			resultMap.put("success", false);
			resultMap.put("msg", "修改租户失败");
			return resultMap;
		}
	}

	@Override
	public Map<String, Object> isExist(String teamCode, String teamName) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<Map<String, Object>> codeList;
		List<Map<String, Object>> nameList;
		try{
			JdbcTemplate jt = new JdbcTemplate();
			// The code is checked before the name, so only the first clash is reported even when
			// both exist.
			codeList = jt.queryForList("select * from meta_team where team_code=?", new Object[]{ teamCode });
			if(codeList.size()>0){
				resultMap.put("success", false);
				resultMap.put("msg", "租户编码已存在");
				return resultMap;

			}
			nameList = jt.queryForList("select * from meta_team where team_name=?", new Object[]{ teamName });
			if(nameList.size()>0){
				resultMap.put("success", false);
				resultMap.put("msg", "租户名称已存在");
				return resultMap;

			}
			resultMap.put("success", true);
			resultMap.put("msg", "校验通过");
			return resultMap;
		}catch(Exception e){
			LOG.error("校验租户是否存在失败",e);
			resultMap.put("success", false);
			resultMap.put("msg", "校验租户是否存在失败");
			return resultMap;
		}

	}

	@Override
	public Map<String, Object> isExistExceptSelf(String xmlid, String teamName) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<Map<String, Object>> teamList;
		List<Map<String, Object>> nameList;
		try{
			JdbcTemplate jt = new JdbcTemplate();
			teamList = jt.queryForList("select * from meta_team where xmlid=?", new Object[]{ xmlid });
			// success is preset to true and set to false only on a name clash; the success case
			// puts no msg.
			resultMap.put("success", true);
			if(teamList.size()>=0){
				// The self-join finds other rows whose team_name equals the name stored on the row
				// with this xmlid. An unknown xmlid leaves subquery b empty, so no rows return and
				// the check passes.
				nameList = jt.queryForList("select a.xmlid from meta_team a join (select team_name from meta_team where xmlid=?)b " +
								"on a.team_name=b.team_name and a.xmlid !=?", new Object[]{ xmlid, xmlid });
				if(nameList.size()>0){
					resultMap.put("success", false);
					resultMap.put("msg", "租户名称已存在");
				}
			}
			return resultMap;
		}catch(Exception e){
			resultMap.put("success", false);
			resultMap.put("msg", "校验租户失败");
			return resultMap;
		}

	}

	@Override
	public Map<String, Object> synToMetaobj(MetaTeam metaTeam,String creater) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try{
			String sql="insert into metaobj(xmlid,objname,objcnname,objtype,eff_date," +
					"state,state_date,creater,curdutyer,remark)values(?,?,?,?,?,?,?,?,?,?)";
			String xmlid=metaTeam.getXmlid();
            JdbcTemplate jt = new JdbcTemplate();
			// Deleting first makes the sync repeatable: a second call replaces the metaobj row
			// instead of adding a duplicate.
			jt.update("delete from metaobj where xmlid=?", new Object[]{ xmlid });

			// The start date fills both eff_date and state_date, and creater fills both creater
			// and curdutyer.
			jt.update(sql,new Object[]{ metaTeam.getXmlid(),metaTeam.getTeamCode(),metaTeam.getTeamName(),"TEAM",metaTeam.getStartDate(),
					"ON",metaTeam.getStartDate(),creater,creater,metaTeam.getRemark()
			});
			resultMap.put("success", true);
			resultMap.put("msg", "同步到metaobj成功");
			return resultMap;
		}catch(Exception e){
			LOG.error("同步到metaobj失败",e);
			resultMap.put("success", false);
			resultMap.put("msg", "同步到metaobj失败");
			return resultMap;
		}
	}

	@Override
	public Map<String, Object> synToMetaTeamRole(MetaTeam metaTeam) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try{
			String sql="insert into meta_team_role(team_code,role_code,role_name,role_remark) values(?,?,?,?)";

			JdbcTemplate jt = new JdbcTemplate();
		    // Existing roles for the team code are removed first, so rerunning always leaves
		    // exactly the two fixed roles below.
		    jt.update("delete from meta_team_role where team_code=?", new Object[]{ metaTeam.getTeamCode() });

		    jt.update(sql,new Object[]{ metaTeam.getTeamCode(),"teamMgr","团队管理","负责团队的管理工作"});
		    jt.update(sql,new Object[]{ metaTeam.getTeamCode(),"teamWfDeveloper","开发角色","负责开发的工作"});
			resultMap.put("success", true);
			resultMap.put("msg", "同步到meta_team_role成功");
			return resultMap;
		}catch(Exception e){
			LOG.error("同步到meta_team_role失败",e);
			resultMap.put("success", false);
			resultMap.put("msg", "同步到meta_team_role失败");
			return resultMap;
		}
	}

	/*返回以T00开头的团队编码中，第三位之后为纯数字部分的最大值，
	* 最小为1；查询失败时返回0
	* @see com.jalnovia.dacp.dps.dao.TeamDao#getMaxCode()
	*/
	@Override
	public int getMaxCode() {
		List<Map<String,Object>> resultList=new ArrayList<Map<String,Object>>();
		try {
			int maxCode=1;
			String sql="select team_code from meta_team where team_code like 'T00%' ";
			JdbcTemplate jt = new JdbcTemplate();
			resultList=jt.queryForList(sql);
			for(int i=0;i<resultList.size();i++) {
				// substring(3) strips the "T00" prefix; for codes T001, T0012 and T00AB the parts
				// are "1", "12" and "AB", so "AB" is skipped and the result is 12.
				String s = ((String) resultList.get(i).get("team_code")).substring(3);
				if(StringUtils.isNumeric(s)){
					// A digit string beyond int range makes parseInt throw NumberFormatException,
					// which the catch turns into a return of 0.
					if(Integer.parseInt(s)>maxCode)
					maxCode=Integer.parseInt(s);
				}
			}
			return maxCode;
		}catch(Exception e) {
			LOG.error("获取新的团队编码失败",e);
			return 0;
		}
	}

	/**
	 * Copies twelve snake_case columns into the model; a missing key leaves its field null, and a
	 * value that is not a String throws ClassCastException, which findByXmlid catches and answers
	 * with a blank MetaTeam.
	 */
	public MetaTeam transToModel(Map<String, Object> map) {
		MetaTeam metaTeam = new MetaTeam();
		metaTeam.setXmlid((String) map.get("xmlid"));
		metaTeam.setTeamCode((String) map.get("team_code"));
		metaTeam.setTeamName((String) map.get("team_name"));
		metaTeam.setTeamType((String) map.get("team_type"));
		metaTeam.setStartDate((String) map.get("start_date"));
		metaTeam.setEndDate((String) map.get("end_date"));
		metaTeam.setState((String) map.get("state"));
		metaTeam.setRemark((String) map.get("remark"));
		metaTeam.setResCfg((String) map.get("res_cfg"));
		metaTeam.setTeamMgr((String) map.get("team_mgr"));
		metaTeam.setTeamFlag((String) map.get("team_flag"));
		metaTeam.setIconPath((String) map.get("icon_path"));
		return metaTeam;
	}
}
