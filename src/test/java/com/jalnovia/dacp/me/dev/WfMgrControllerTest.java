/*
 * Seeds six objects and three process links: two loads from ods_order to dw_order and one sum from
 * dw_order to dm_order. It then asks /wfMgr/cmpModel for the lineage below ods_order and expects
 * each process and target exactly once, in a fixed order.
 */
package com.jalnovia.dacp.me.dev;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;

public class WfMgrControllerTest extends AbstractAppTest {

	@Test
	public void lineageListsEachProcessAndTargetOnce() throws Exception {
		// replace into lets reruns overwrite the rows an earlier run left.
		db.update("replace into metaobj (xmlid,objname,objtype) values ('WFMGR_ODS_ORDER','ods_order','TAB'), ('WFMGR_P_LOAD_A','p_load_a','PROC'),"
				+ " ('WFMGR_P_LOAD_B','p_load_b','PROC'), ('WFMGR_DW_ORDER','dw_order','TAB'), ('WFMGR_P_SUM','p_sum','PROC'), ('WFMGR_DM_ORDER','dm_order','TAB')");
		db.update("replace into transdatamap_design values ('WFMGR_P_LOAD_A','WFMGR_ODS_ORDER','WFMGR_DW_ORDER'), ('WFMGR_P_LOAD_B','WFMGR_ODS_ORDER','WFMGR_DW_ORDER'), ('WFMGR_P_SUM','WFMGR_DW_ORDER','WFMGR_DM_ORDER')");
		// The true flag turns on strict comparison, so array order is checked and extra entries
		// fail. dw_order must therefore appear once, although two loads reach it.
		mvc.perform(get("/wfMgr/cmpModel/WFMGR_ODS_ORDER").session(signedIn())).andExpect(content().json("{\"relations\":["
				+ "{\"xmlid\":\"WFMGR_P_LOAD_A\",\"objname\":\"p_load_a\",\"objtype\":\"PROC\"}, {\"xmlid\":\"WFMGR_DW_ORDER\",\"objname\":\"dw_order\",\"objtype\":\"TAB\"},"
				+ "{\"xmlid\":\"WFMGR_P_SUM\",\"objname\":\"p_sum\",\"objtype\":\"PROC\"}, {\"xmlid\":\"WFMGR_DM_ORDER\",\"objname\":\"dm_order\",\"objtype\":\"TAB\"},"
				+ "{\"xmlid\":\"WFMGR_P_LOAD_B\",\"objname\":\"p_load_b\",\"objtype\":\"PROC\"}]}", true));
	}
}
