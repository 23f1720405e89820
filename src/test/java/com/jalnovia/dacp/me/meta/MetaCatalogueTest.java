/*
 * Exercises the metadata catalogue over HTTP against the real database: registering, querying and
 * deleting tables, procedures and apps through /metaDataBase, and reading an interface's table
 * model through /meta/api. Each test first deletes its own TT16-tagged rows with the shared
 * JdbcTemplate `db`, so a rerun starts from the same state. It then drives the controllers with
 * MockMvc under a signed-in session and checks the JSON fields or the rows left behind.
 */
package com.jalnovia.dacp.me.meta;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;

/**
 * The metadata-object interface (/metaDataBase) and the model description for an interface (/meta/api).
 */
public class MetaCatalogueTest extends AbstractAppTest {

	@Test
	public void tableRegisteredQueriedAndDeleted() throws Exception {
		// Table and column rows are removed together because the register call writes both, and a
		// leftover TT16 would change what the query returns.
		db.update("delete from tablefile where xmlid='TT16'");
		db.update("delete from column_val where xmlid='TT16'");
		// One table, TT16_ORDERS in team T, carrying exactly one column ID, so the query below can
		// check index 0 of both lists.
		String data = "{\"metaTableList\":[{\"xmlId\":\"TT16\",\"tableName\":\"TT16_ORDERS\",\"teamCode\":\"T\","
				+ "\"metaColumnList\":[{\"xmlId\":\"TT16\",\"colName\":\"ID\",\"dataType\":\"VARCHAR(8)\"}]}]}";
		mvc.perform(post("/metaDataBase/register").session(signedIn()).param("type", "table").param("data", data))
				.andExpect(jsonPath("$.resultCode").value("0"));
		mvc.perform(get("/metaDataBase/query").session(signedIn()).param("type", "table").param("teamCode", "T").param("ids", "TT16"))
				.andExpect(jsonPath("$.resultInfo[0].tableName").value("TT16_ORDERS"))
				.andExpect(jsonPath("$.resultInfo[0].metaColumnList[0].colName").value("ID"));
		// A batch naming one unknown id is expected to fail, with a message that names only the
		// missing id, TT16X.
		mvc.perform(get("/metaDataBase/delete/table/TT16,TT16X").session(signedIn())).andExpect(jsonPath("$.resultMsg").value("失败:TT16X不存在"));
		mvc.perform(get("/metaDataBase/delete/table/TT16").session(signedIn())).andExpect(jsonPath("$.resultCode").value("0"));
		assertEquals(0, (int) db.queryForObject("select count(*) from tablefile where xmlid='TT16'", Integer.class));
		// queryAll is not accepted for the view type; the call is answered with a parameter error
		// rather than an empty list.
		mvc.perform(get("/metaDataBase/queryAll/view").session(signedIn())).andExpect(jsonPath("$.resultMsg").value("参数错误"));
	}

	@Test
	public void procKeptByNameAndRegisteredOnlyOnceAppByCode() throws Exception {
		// The LIKE pattern clears both P_TT16 and P_TT16_2, which the test registers under the
		// same xmlId.
		db.update("delete from proc where proc_name like 'P_TT16%'");
		db.update("delete from dacp_app_info where appcode='APP_TT16'");
		mvc.perform(post("/metaDataBase/register").session(signedIn()).param("type", "proc")
				.param("data", "{\"metaProcList\":[{\"procName\":\"P_TT16\",\"xmlId\":\"XP_TT16\",\"dbName\":\"DW\"}]}"));
		mvc.perform(post("/metaDataBase/register").session(signedIn()).param("type", "proc")
				.param("data", "{\"metaProcList\":[{\"procName\":\"P_TT16_2\",\"xmlId\":\"XP_TT16\"}]}"));
		// Both procedure names are asked for, yet a single entry with xmlId XP_TT16 is expected
		// back, because the two registrations share that xmlId.
		mvc.perform(get("/metaDataBase/query").session(signedIn()).param("type", "proc").param("ids", "P_TT16,P_TT16_2"))
				.andExpect(jsonPath("$.resultInfo.length()").value(1))
				.andExpect(jsonPath("$.resultInfo[0].xmlId").value("XP_TT16"));
		// Apps are written through update rather than register, keyed by the xmlId APP_TT16, and
		// the appTables value is then read back unchanged.
		mvc.perform(post("/metaDataBase/update").session(signedIn()).param("type", "app")
				.param("data", "{\"metaAppList\":[{\"xmlId\":\"APP_TT16\",\"appName\":\"报表\",\"appTables\":\"DW.RPT\"}]}"));
		mvc.perform(get("/metaDataBase/query").session(signedIn()).param("type", "app").param("ids", "APP_TT16"))
				.andExpect(jsonPath("$.resultInfo[0].appTables").value("DW.RPT"));
	}

	@Test
	public void interfaceSeesGrantedModelsOnly() throws Exception {
		db.update("delete from tablefile where xmlid='TT16API'");
		db.update("delete from column_val where xmlid='TT16API'");
		db.update("delete from external_inter_data_apply where intercode='I_TT16'");
		// The table row gives the Chinese data name that the response returns as Name.
		db.update("insert into tablefile(xmlid,dataname,datacnname,cycletype) values('TT16API','TT16_API','接口表','day')");
		// The columns go in out of order. B has col_seq 2, key_seq 0 and nullable Y, and A has
		// col_seq 1, key_seq 1 and nullable N. The response is expected to list A first, with A
		// flagged as the primary key and B flagged as nullable.
		db.update("insert into column_val(xmlid,dataname,colname,isnullable,key_seq,col_seq) values"
				+ "('TT16API','TT16_API','B','Y',0,2),('TT16API','TT16_API','A','N',1,1)");
		// The grant runs from a day ago to a day ahead, so the current time falls inside it.
		db.update("insert into external_inter_data_apply values('I_TT16','TT16_API',now()-interval 1 day,now()+interval 1 day)");
		mvc.perform(get("/meta/api").session(signedIn()).param("intercode", "I_TT16").param("tableList", "TT16_API"))
				.andExpect(jsonPath("$[0].Name").value("接口表"))
				.andExpect(jsonPath("$[0].columnMap[0].name").value("A"))
				.andExpect(jsonPath("$[0].columnMap[0].isprimkey").value(1))
				.andExpect(jsonPath("$[0].columnMap[1].isnull").value(1));
		// The same table asked for under an interface code that has no grant row is answered with
		// an error entry, not with columns.
		mvc.perform(get("/meta/api").session(signedIn()).param("intercode", "I_OTHER").param("tableList", "TT16_API"))
				.andExpect(jsonPath("$[0].errorInfo").value("此模型未经授权，不能查询"));
	}
}
