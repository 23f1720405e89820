package com.jalnovia.dacp.me.dev;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;

public class WfMgrControllerTest extends AbstractAppTest {

	@Test
	public void lineageListsEachProcessAndTargetOnce() throws Exception {
		db.update("replace into metaobj (xmlid,objname,objtype) values ('I12_ODS','ods_order','TAB'), ('I12_PA','p_load_a','PROC'),"
				+ " ('I12_PB','p_load_b','PROC'), ('I12_DW','dw_order','TAB'), ('I12_PS','p_sum','PROC'), ('I12_DM','dm_order','TAB')");
		db.update("replace into transdatamap_design values ('I12_PA','I12_ODS','I12_DW'), ('I12_PB','I12_ODS','I12_DW'), ('I12_PS','I12_DW','I12_DM')");
		mvc.perform(get("/wfMgr/cmpModel/I12_ODS").session(signedIn())).andExpect(content().json("{\"relations\":["
				+ "{\"xmlid\":\"I12_PA\",\"objname\":\"p_load_a\",\"objtype\":\"PROC\"}, {\"xmlid\":\"I12_DW\",\"objname\":\"dw_order\",\"objtype\":\"TAB\"},"
				+ "{\"xmlid\":\"I12_PS\",\"objname\":\"p_sum\",\"objtype\":\"PROC\"}, {\"xmlid\":\"I12_DM\",\"objname\":\"dm_order\",\"objtype\":\"TAB\"},"
				+ "{\"xmlid\":\"I12_PB\",\"objname\":\"p_load_b\",\"objtype\":\"PROC\"}]}", true));
	}
}
