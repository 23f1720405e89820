/*
 * Checks the lineage endpoints of me.meta against a fixed three-table chain. Before each test,
 * rows for steps P_GRAPH_STEP1 and P_GRAPH_STEP2 are seeded at both table level (transdatamap) and
 * field level (transmap). The /meta/newrela tests read the JSON node and link lists. The
 * /meta/rela tests decode a PNG or search the returned XML text.
 */
package com.jalnovia.dacp.me.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

/**
 * Lineage graphs of me.meta: JSON for the web graph (/meta/newrela) and diagrams drawn on the
 * server (/meta/rela), over ODS.GRAPH_ORDERS -> DW.GRAPH_ORDERS_D -> RPT.GRAPH_SUM.
 */
public class MetaRelaTest extends AbstractAppTest {

	@Before
	public void lineage() {
		// Deleting by the P_GRAPH_STEP prefix lets the fixture be rerun. It also removes the extra
		// STEP3 and STEP4 rows that the temp-table test adds, so they never leak into the next
		// test.
		db.update("delete from transdatamap where transname like 'P_GRAPH_STEP%'");
		db.update("delete from transmap where transname like 'P_GRAPH_STEP%'");
		db.update("insert into transdatamap(transname,seq,target,source) values ('P_GRAPH_STEP1','1','DW.GRAPH_ORDERS_D','ODS.GRAPH_ORDERS'),"
				+ "('P_GRAPH_STEP2','1','RPT.GRAPH_SUM','DW.GRAPH_ORDERS_D')");
		// The unicode and parenunicode columns chain the AMT field as GRAPH_AMT_RPT to
		// GRAPH_AMT_DW to GRAPH_AMT_ODS, which is the field chain the FIELD diagram walks upward.
		db.update("insert into transmap(transname,targetdataname,targetcolname,sourcedataname,sourcecolname,unicode,parenunicode) values"
				+ " ('P_GRAPH_STEP1','DW.GRAPH_ORDERS_D','AMT','ODS.GRAPH_ORDERS','AMT','GRAPH_AMT_DW','GRAPH_AMT_ODS'),"
				+ " ('P_GRAPH_STEP2','RPT.GRAPH_SUM','AMT','DW.GRAPH_ORDERS_D','AMT','GRAPH_AMT_RPT','GRAPH_AMT_DW')");
	}

	@Test
	public void newrelaAnswersTheGraphOfATable() throws Exception {
		// With direction down from DW.GRAPH_ORDERS_D, the expected graph holds its source table
		// and the step that feeds it, linked into the DW table.
		mvc.perform(get("/meta/newrela").session(signedIn()).param("annyType", "TAB").param("relaName", "DW.GRAPH_ORDERS_D")
				.param("annyDirection", "down").param("level", "3")).andExpect(jsonPath("$.code").value("200"))
				.andExpect(jsonPath("$.result.nodeDataList[1].key").value("ODS.GRAPH_ORDERS"))
				.andExpect(jsonPath("$.result.nodeDataList[1].type").value("datanode"))
				.andExpect(jsonPath("$.result.nodeDataList[2].text").value("P_GRAPH_STEP1"))
				.andExpect(jsonPath("$.result.linkDataList[1].to").value("DW.GRAPH_ORDERS_D"));
	}

	@Test
	public void newrelaHidesTempTablesDownstream() throws Exception {
		// Two more steps route DW.GRAPH_ORDERS_D through DW.GRAPH_TMP_SUM into RPT.GRAPH_DAY,
		// giving a temp table to hide.
		db.update("insert into transdatamap(transname,seq,target,source) values ('P_GRAPH_STEP3','1','DW.GRAPH_TMP_SUM','DW.GRAPH_ORDERS_D'),"
				+ "('P_GRAPH_STEP4','1','RPT.GRAPH_DAY','DW.GRAPH_TMP_SUM')");
		String graph = mvc.perform(get("/meta/newrela").session(signedIn()).param("annyType", "TAB").param("relaName", "DW.GRAPH_ORDERS_D")
				.param("annyDirection", "up").param("level", "3").param("showTmp", "no")).andReturn().getResponse().getContentAsString();
		assertFalse(graph, graph.contains("GRAPH_TMP_SUM"));
		// With showTmp=no, the link key must join the DW table straight to STEP4 and its target,
		// bridging over the hidden temp table.
		assertTrue(graph, graph.contains("DW.GRAPH_ORDERS_D>P_GRAPH_STEP4>RPT.GRAPH_DAY"));
	}

	@Test
	public void relaDrawsTheLineageAsPng() throws Exception {
		byte[] png = mvc.perform(get("/meta/rela").session(signedIn()).param("annyType", "DATA").param("relaName", "DW.GRAPH_ORDERS_D")
				.param("annyDirection", "ALL").param("level", "3").param("outtype", "img")).andExpect(content().contentType("image/png"))
				.andReturn().getResponse().getContentAsByteArray();
		// ImageIO.read returns null for bytes it cannot decode, so a response that is not an image
		// fails here with a NullPointerException.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertTrue(image.getWidth() > 400 && image.getHeight() > 30);
	}

	@Test
	public void relaWritesProcessStepsAndFieldChainsAsXml() throws Exception {
		String steps = mvc.perform(get("/meta/rela").session(signedIn()).param("annyType", "procrelaimg").param("relaName", "P_GRAPH_STEP1")
				.param("level", "1")).andReturn().getResponse().getContentAsString();
		// The expected id pairs the step name with its seq value 1 from transdatamap.
		assertTrue(steps, steps.contains("id=\"P_GRAPH_STEP1-1\""));
		String fields = mvc.perform(get("/meta/rela").session(signedIn()).param("annyType", "FIELD").param("relaName", "GRAPH_AMT_RPT")
				.param("annyDirection", "Up").param("level", "3")).andReturn().getResponse().getContentAsString();
		// Splitting on the swimlane style and subtracting one counts its occurrences: one lane per
		// table of the RPT, DW and ODS field chain.
		assertEquals(3, fields.split("style=\"swimlane\"").length - 1);
		assertTrue(fields, fields.contains("source=\"ODS.GRAPH_ORDERS.AMT\" target=\"DW.GRAPH_ORDERS_D.AMT\""));
	}
}
