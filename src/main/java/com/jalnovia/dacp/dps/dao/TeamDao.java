/*
 * Data-access contract for team records (MetaTeam): paged listing and keyword search of teams and
 * their members, existence checks by English or Chinese name with or without the team itself, save
 * and update, lookup by xmlid, the highest system code, and syncing a team into metaobj tables and
 * meta_team_role. Most operations return result maps.
 */
package com.jalnovia.dacp.dps.dao;

import com.jalnovia.dacp.dps.model.MetaTeam;

import java.util.Map;

public interface TeamDao {
	
	/**获取所有团队信息，分页 */
	public Map<String, Object> findAll(int page,int rows);

	/**保存团队信息 */
	public Map<String, Object> save(MetaTeam team);
	
	/**判断团队是否存在 */
	public Map<String, Object> isExist(String engname, String cnname);
	
	/**根据xmlid获取团队 */
	public MetaTeam findByXmlid(String xmlid);

	/**更新团队信息*/
	public Map<String,Object> update(MetaTeam team);
	
	/**根据关键字查询信息 */
	public Map<String, Object> findByKey(int page,int rows, String key);

	/**获取team的所有人员信息，分页 */
	public Map<String, Object> findTeamData(int page, int rows);

	/**根据关键字查询信息 */
	public Map<String, Object> findTeamDataByKey(int page, int rows,
			String key, String tbName);

	/**将团队信息同步到metaobj相关表 */
	public Map<String, Object> synToMetaobj(MetaTeam team, String sysUid)
			 ;
	

	/**获取系统表最大code*/
	public int getMaxCode();

	/**判断是否存在，排除自己*/
	public Map<String,Object> isExistExceptSelf(String xmlid, String cnname);

	/**将team信息同步到meta_team_role */
	public Map<String, Object> synToMetaTeamRole(MetaTeam team);

}
