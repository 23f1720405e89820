package com.jalnovia.dacp.me.meta;

import static org.junit.Assert.assertEquals;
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
 * Lineage graphs of 023_meta: JSON for the web graph (/meta/newrela) and diagrams drawn on the
 * server (/meta/rela), over ODS.I15_ORDERS -> DW.I15_ORDERS_D -> RPT.I15_SUM.
 */
public class MetaRelaTest extends AbstractAppTest {

	@Before
	public void lineage() {
		db.update("delete from transdatamap where transname like 'P_I15_R%'");
		db.update("delete from transmap where transname like 'P_I15_R%'");
		db.update("insert into transdatamap(transname,seq,target,source) values ('P_I15_R1','1','DW.I15_ORDERS_D','ODS.I15_ORDERS'),"
				+ "('P_I15_R2','1','RPT.I15_SUM','DW.I15_ORDERS_D')");
		db.update("insert into transmap(transname,targetdataname,targetcolname,sourcedataname,sourcecolname,unicode,parenunicode) values"
				+ " ('P_I15_R1','DW.I15_ORDERS_D','AMT','ODS.I15_ORDERS','AMT','I15U1','I15U0'),"
				+ " ('P_I15_R2','RPT.I15_SUM','AMT','DW.I15_ORDERS_D','AMT','I15U2','I15U1')");
	}

	@Test
	public void newrelaAnswersTheGraphOfATable() throws Exception {
		mvc.perform(get("/meta/newrela").session(signedIn()).param("annyType", "TAB").param("relaName", "DW.I15_ORDERS_D")
				.param("annyDirection", "down").param("level", "3")).andExpect(jsonPath("$.code").value("200"))
				.andExpect(jsonPath("$.result.nodeDataList[1].key").value("ODS.I15_ORDERS"))
				.andExpect(jsonPath("$.result.nodeDataList[1].type").value("datanode"))
				.andExpect(jsonPath("$.result.nodeDataList[2].text").value("P_I15_R1"))
				.andExpect(jsonPath("$.result.linkDataList[1].to").value("DW.I15_ORDERS_D"));
	}

	@Test
	public void relaDrawsTheLineageAsPng() throws Exception {
		byte[] png = mvc.perform(get("/meta/rela").session(signedIn()).param("annyType", "DATA").param("relaName", "DW.I15_ORDERS_D")
				.param("annyDirection", "ALL").param("level", "3").param("outtype", "img")).andExpect(content().contentType("image/png"))
				.andReturn().getResponse().getContentAsByteArray();
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		assertTrue(image.getWidth() > 400 && image.getHeight() > 30);
	}

	@Test
	public void relaWritesProcessStepsAndFieldChainsAsXml() throws Exception {
		String steps = mvc.perform(get("/meta/rela").session(signedIn()).param("annyType", "procrelaimg").param("relaName", "P_I15_R1")
				.param("level", "1")).andReturn().getResponse().getContentAsString();
		assertTrue(steps, steps.contains("id=\"P_I15_R1-1\""));
		String fields = mvc.perform(get("/meta/rela").session(signedIn()).param("annyType", "FIELD").param("relaName", "I15U2")
				.param("annyDirection", "Up").param("level", "3")).andReturn().getResponse().getContentAsString();
		assertEquals(3, fields.split("style=\"swimlane\"").length - 1);
		assertTrue(fields, fields.contains("source=\"ODS.I15_ORDERS.AMT\" target=\"DW.I15_ORDERS_D.AMT\""));
	}
}
