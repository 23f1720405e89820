/*
 * Exercises the SQL editor. A script of six statements run on a team database returns one result
 * per statement in order, and statements outside the allowed tables are refused but still logged.
 * A second save of a query under the same comment is refused with num -1 unless isCover is true. A
 * saved query is deleted only from the session of its owner. The formatter lays out several
 * statements in one message.
 */
package com.jalnovia.dacp.dps;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.web.models.User;

import org.junit.Test;

/**
 * The SQL editor on the team database of T_DEV (test-data.sql).
 */
public class SqlEditorTest extends AbstractAppTest {

	/**
	 * Requests made with sessionAttr carry this user, so runs and saved queries are recorded under
	 * 'sqluser'.
	 */
	private final User user = new User("sqluser", "SQL user");

	@Test
	public void runsStatementsOnTeamDatabase() throws Exception {
		mvc.perform(post("/sqleditor/getDBInfo").session(signedIn()).param("teamcode", "T_DEV"))
				.andExpect(jsonPath("$.dbdatas[?(@.dbname=='team_db')].dbtype").value("mysql"));
		// The script splits on semicolons into six results, 0 to 5. The '-- empty it' comment goes
		// along with the delete. Result 2 is the insert; result 3 is the one row of 'limit 1,1',
		// value 2; result 4 lists all three rows in descending order, 3 first.
		mvc.perform(post("/sqleditor/runsqls").sessionAttr("userInfo", user).param("teamcode", "T_DEV").param("dbname", "team_db")
				.param("sqltext", "create table if not exists temp_x (x int);\ndelete from temp_x; -- empty it\n"
						+ "insert into temp_x values (1),(2),(3);select x from temp_x order by x limit 1,1;"
						+ "select x from temp_x order by x desc;drop table t_user"))
				.andExpect(jsonPath("$.results[2].type").value("exec"))
				.andExpect(jsonPath("$.results[3].datas[0].x").value("2"))
				.andExpect(jsonPath("$.results[4].title").value("x"))
				.andExpect(jsonPath("$.results[4].datas.length()").value(3))
				.andExpect(jsonPath("$.results[4].datas[0].x").value("3"))
				// only temp* tables may be changed
				.andExpect(jsonPath("$.results[5].success").value(false))
				.andExpect(jsonPath("$.results[5].msg").value("你没有该操作权限！"));
		// The refused drop is still logged with the session user's name.
		assertTrue(db.queryForObject("select count(*) from dev_sqleditor_log where username='sqluser' and runsql='drop table t_user'", Integer.class) > 0);
	}

	@Test
	public void savesQueriesAndFormatsStatements() throws Exception {
		// Removing this user's saved queries first makes the first save a fresh insert.
		db.update("delete from dev_sqleditor_sqlcomment where username='sqluser'");
		mvc.perform(post("/sqleditor/saveSqltext").sessionAttr("userInfo", user).param("teamcode", "T_DEV").param("dbname", "team_db")
				.param("sqlcomment", "counts").param("sqltext", "select 1")).andExpect(jsonPath("$.num").value(1));
		mvc.perform(post("/sqleditor/saveSqltext").sessionAttr("userInfo", user).param("teamcode", "T_DEV").param("dbname", "team_db")
				.param("sqlcomment", "counts").param("sqltext", "select 2")).andExpect(jsonPath("$.num").value(-1));
		mvc.perform(post("/sqleditor/saveSqltext").sessionAttr("userInfo", user).param("teamcode", "T_DEV").param("dbname", "team_db")
				.param("sqlcomment", "counts").param("sqltext", "select 2").param("isCover", "true")).andExpect(jsonPath("$.num").value(1));
		// The search matches the comment by the partial text 'coun' and finds the overwritten
		// text.
		mvc.perform(post("/sqleditor/query").session(signedIn()).param("username", "sqluser").param("sqlcomment", "coun")
				.param("page", "1").param("rows", "10"))
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].sqltext").value("select 2"));
		// another user's delete leaves the saved query of sqluser
		mvc.perform(post("/sqleditor/update").session(signedIn()).param("sqltype", "delete").param("username", "sqluser").param("team_code", "T_DEV")
				.param("dbname", "team_db").param("sqlcomment", "counts"));
		// The username parameter did not select the row. The delete below, made in sqluser's own
		// session, does remove it.
		assertEquals(1, (int) db.queryForObject("select count(*) from dev_sqleditor_sqlcomment where username='sqluser'", Integer.class));
		mvc.perform(post("/sqleditor/update").sessionAttr("userInfo", user).param("sqltype", "delete").param("team_code", "T_DEV")
				.param("dbname", "team_db").param("sqlcomment", "counts")).andExpect(jsonPath("$.success").value(true));
		assertEquals(0, (int) db.queryForObject("select count(*) from dev_sqleditor_sqlcomment where username='sqluser'", Integer.class));

		// Both statements are formatted into one msg, with clauses and column lists indented by
		// eight spaces.
		mvc.perform(post("/sqleditor/formatsql").session(signedIn()).param("sql", "select a,b from t where a=1;create table temp_f(x int)"))
				.andExpect(jsonPath("$.msg").value(containsString("select\n        a,\n        b \n    from\n        t")))
				.andExpect(jsonPath("$.msg").value(containsString("create table temp_f(\n        x int\n    );")));
		// With no sql parameter the endpoint still reports success and returns an empty msg.
		mvc.perform(post("/sqleditor/formatsql").session(signedIn())).andExpect(jsonPath("$.result").value(true)).andExpect(jsonPath("$.msg").value(""));
	}
}
