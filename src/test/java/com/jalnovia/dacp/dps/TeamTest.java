/*
 * Saves, finds and updates teams through the team endpoints, and checks the role and metaobj rows
 * that a new team gets. The other tests read a team overview built from manager names and
 * dashboard counts, build a tree of function objects and grant and revoke them for a team, and set
 * which API functions a team may use. Duplicate codes, names and object codes are refused with a
 * message.
 */
package com.jalnovia.dacp.dps;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import java.util.Arrays;

import org.junit.Test;

/**
 * Teams: their records, overview, function objects and API permissions.
 */
public class TeamTest extends AbstractAppTest {

	@Test
	public void createsFindsAndUpdatesTeams() throws Exception {
		// Clearing T_TENANT, and any code that starts with it, lets the save below create the team
		// fresh.
		db.update("delete from meta_team where team_code like 'T_TENANT%'");
		// Without xmlid, save creates a team and returns the stored row in obj.
		mvc.perform(post("/dps/team/save").session(signedIn()).param("teamCode", "T_TENANT").param("teamName", "租户团队").param("teamMgr", "mgr_tenant")
				.param("creater", "tester")).andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.obj.team_name").value("租户团队"));
		String xmlid = db.queryForObject("select xmlid from meta_team where team_code='T_TENANT'", String.class);
		// A new team gets two roles, teamMgr and teamWfDeveloper, plus a TEAM entry in metaobj
		// under its xmlid.
		assertEquals(Arrays.asList("teamMgr", "teamWfDeveloper"), db.queryForList("select role_code from meta_team_role where team_code='T_TENANT' order by 1", String.class));
		assertEquals("租户团队", db.queryForObject("select objcnname from metaobj where xmlid=? and objtype='TEAM'", String.class, xmlid));
		// codes and names are unique
		mvc.perform(post("/dps/team/save").session(signedIn()).param("teamCode", "T_TENANT").param("teamName", "other")).andExpect(jsonPath("$.msg").value("租户编码已存在"));
		// A new code with a taken name is refused on the name.
		mvc.perform(post("/dps/team/save").session(signedIn()).param("teamCode", "T_NAME_TAKEN").param("teamName", "租户团队")).andExpect(jsonPath("$.msg").value("租户名称已存在"));

		// With xmlid given, save updates that team, here its name and remark.
		mvc.perform(post("/dps/team/save").session(signedIn()).param("xmlid", xmlid).param("teamCode", "T_TENANT").param("teamName", "租户团队改").param("remark", "r"))
				.andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.obj.remark").value("r"));
		// The search text is contained in the new name, so the renamed team is still found.
		mvc.perform(get("/dps/team/findByKey").session(signedIn()).param("page", "1").param("rows", "10").param("searchText", "租户团队"))
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].team_name").value("租户团队改"));
		mvc.perform(get("/dps/team/findByXmlid").session(signedIn()).param("xmlid", xmlid)).andExpect(jsonPath("$.teamCode").value("T_TENANT"));
	}

	@Test
	public void showsTeamOverview() throws Exception {
		// team_mgr holds two user names joined by a comma.
		db.update("replace into meta_team (xmlid, team_code, team_name, team_mgr, start_date, remark) values ('X_OVERVIEW', 'T_OVERVIEW', '概览', 'mgr_overview_a,mgr_overview_b', '2024-01-01', 'r')");
		db.update("replace into metauser (username, usecnname) values ('mgr_overview_a', '甲'), ('mgr_overview_b', '乙'), ('mgr_overview_c', '丙')");
		// Two rows for the Team page under different titles, and one row for another page.
		db.update("replace into dps_team_dev_detail values ('T_OVERVIEW', 'Team', '开发', '作业', '5'), ('T_OVERVIEW', 'Team', '运行', '失败', '1'), ('T_OVERVIEW', 'Home', '开发', 'x', '9')");
		// Each manager name becomes its metauser display name, still comma-joined; mgr_overview_c
		// is not a manager and is left out.
		mvc.perform(get("/dps/teamBaseInfo/getBaseInfo").session(signedIn()).param("teamCode", "T_OVERVIEW"))
				.andExpect(jsonPath("$.teamname").value("概览")).andExpect(jsonPath("$.mgrusers").value("甲,乙"));
		// Without a title, both Team rows count and the other page's row does not. data nests
		// values by title and then by item.
		mvc.perform(get("/dps/teamBaseInfo/getGeneralInfo").session(signedIn()).param("teamCode", "T_OVERVIEW"))
				.andExpect(jsonPath("$.datasize").value(2)).andExpect(jsonPath("$.data.开发.作业").value("5"));
		// The title parameter narrows the count to one row.
		mvc.perform(get("/dps/teamBaseInfo/getGeneralInfo").session(signedIn()).param("teamCode", "T_OVERVIEW").param("title", "运行"))
				.andExpect(jsonPath("$.datasize").value(1));
	}

	@Test
	public void grantsFunctionObjectsToTeams() throws Exception {
		db.update("delete from dps_team_obj where obj_code like 'funcobj%'");
		// Clearing T_TENANT's object grants lets the checks below depend only on this test's
		// grants.
		db.update("delete from dps_team_obj_permision where team_code='T_TENANT'");
		mvc.perform(post("/dps/teammgr/saveTeamObj").session(signedIn()).param("obj_code", "funcobj_dev").param("obj_name", "开发").param("parent_code", "root"));
		// The child names its parent's code; the tree below nests it under that parent's children.
		mvc.perform(post("/dps/teammgr/saveTeamObj").session(signedIn()).param("obj_code", "funcobj_sql").param("obj_name", "SQL").param("parent_code", "funcobj_dev"))
				.andExpect(jsonPath("$.success").value(true));
		// Saving an existing code again is refused, and the message names the code.
		mvc.perform(post("/dps/teammgr/saveTeamObj").session(signedIn()).param("obj_code", "funcobj_sql")).andExpect(jsonPath("$.msg").value("对象编号已存在:funcobj_sql"));
		mvc.perform(get("/dps/teammgr/getTeamObjTree").session(signedIn()))
				.andExpect(jsonPath("$.data[?(@.obj_code=='funcobj_dev')].children[0].name").value("SQL"));

		// Both objects are granted and then only the child is revoked, so the parent stays
		// granted.
		mvc.perform(get("/dps/teammgr/grantTeamObj").session(signedIn()).param("teamCode", "T_TENANT").param("objCodes", "funcobj_dev,funcobj_sql"));
		mvc.perform(get("/dps/teammgr/checkTeamObjGrant").session(signedIn()).param("teamCode", "T_TENANT").param("objCode", "funcobj_sql"))
				.andExpect(jsonPath("$.hasGrant").value(true));
		mvc.perform(get("/dps/teammgr/revokeTeamObj").session(signedIn()).param("teamCode", "T_TENANT").param("objCodes", "funcobj_sql"));
		mvc.perform(get("/dps/teammgr/checkTeamObjGrant").session(signedIn()).param("teamCode", "T_TENANT").param("objCode", "funcobj_sql"))
				.andExpect(jsonPath("$.hasGrant").value(false));
		mvc.perform(get("/dps/teammgr/checkTeamObjGrant").session(signedIn()).param("teamCode", "T_TENANT").param("objCode", "funcobj_dev"))
				.andExpect(jsonPath("$.hasGrant").value(true));
	}

	@Test
	public void savesTeamApiPermissions() throws Exception {
		// Two functions in one apply group; T_TENANT starts with only f_strip_newline.
		db.update("replace into proc_func_def_java (func_code, apply, memo) values ('f_strip_blank', '文本清洗', '去空格'), ('f_strip_newline', '文本清洗', '去换行')");
		db.update("replace into meta_team_func values ('T_TENANT', 'f_strip_newline')");
		// func_codes replaces the team's list, so afterwards f_strip_blank is checked and
		// f_strip_newline no longer is.
		mvc.perform(get("/dps/teamapi/saveApiPermission").session(signedIn()).param("teamCode", "T_TENANT").param("func_codes", "f_strip_blank"))
				.andExpect(jsonPath("$.success").value(true));
		// getApi gives each function CHECKED 1 or 0 and its apply group as pId.
		mvc.perform(get("/dps/teamapi/getApi").session(signedIn()).param("teamCode", "T_TENANT"))
				.andExpect(jsonPath("$.data[?(@.FUNC_CODE=='f_strip_blank')].CHECKED").value(1))
				.andExpect(jsonPath("$.data[?(@.FUNC_CODE=='f_strip_newline')].CHECKED").value(0))
				.andExpect(jsonPath("$.data[?(@.FUNC_CODE=='f_strip_newline')].pId").value("文本清洗"));
	}
}
