/*
 * Tests the API gateway under /api/dps/meta. Each API is a tbl_api_conf row whose SQL template is
 * run on a data source. A gateway request forwards to the data store, and forwarded() replays that
 * forward as a second request in the same session, because MockMvc does not follow it. The
 * downloads go to a separate source, TESTSRC, so the Excel rows are known to come from the source
 * named in the configuration.
 */
package com.jalnovia.dacp.dpa.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class APIServiceControllerTest extends AbstractAppTest {

	@Before
	public void rows() {
		// The table is created on demand and refilled, so the expected totals do not depend on
		// earlier runs.
		db.execute("create table if not exists api_city (id int primary key, name varchar(32), cnt int)");
		db.update("delete from api_city");
		db.update("insert into api_city values (1, 'Wuhan', 30), (2, 'Xiangyang', 12), (3, 'Yichang', 7)");
		// Both test APIs have codes starting with api, so this one delete clears the two rows
		// inserted below.
		db.update("delete from tbl_api_conf where api_code like 'api%'");
		// The columns hold the id, code, template, type, table, source and more; city_api is the
		// id that the download test changes, and 'user' against 'sys' is what the list test tells
		// apart.
		db.update("insert into tbl_api_conf values ('city_api', 'api_city', ?, 'user', 'api_city', 'METADB', 0, 'id', 'cities with counts for the gateway')",
				"select id, name, cnt from api_city where 1=1 <%? and cnt >= ${min}%> order by id");
		db.update("insert into tbl_api_conf values ('system_api', 'api_system', 'select 1', 'sys', 't', 'METADB', 0, 'id', 'system api for the gateway')");
	}

	/** The gateway forwards to the data store (/newrecordService); MockMvc makes the forward a second request. */
	private ResultActions forwarded(String uri) throws Exception {
		MockHttpSession session = signedIn();
		// The forwarded URL must carry a query string, and each pair must be key=value with a
		// value, or the splits below fail with an index error.
		String[] forward = mvc.perform(get(uri).session(session)).andReturn().getResponse().getForwardedUrl().split("\\?");
		MockHttpServletRequestBuilder request = get(forward[0]).session(session);
		for (String param : forward[1].split("&")) {
			// Names and values are URL-decoded, so encoded text such as spaces in the search term
			// reaches the data store as it was sent.
			request.param(URLDecoder.decode(param.split("=")[0], "UTF-8"), URLDecoder.decode(param.split("=")[1], "UTF-8"));
		}
		return mvc.perform(request);
	}

	@Test
	public void apiRunsItsTemplateOnTheDataStore() throws Exception {
		// With min=10 the rows Wuhan (30) and Xiangyang (12) are kept and Yichang (7) is dropped;
		// ordered by id, Xiangyang is second.
		forwarded("/api/dps/meta/api_city?command=query&min=10").andExpect(jsonPath("$.total").value(2))
				.andExpect(jsonPath("$.root[1].name").value("Xiangyang"));
	}

	@Test
	public void listApiSearchKeepsToUserApis() throws Exception {
		// Both test APIs have "for the gateway" in their description, but only the 'user' one,
		// api_city, is expected.
		forwarded("/api/dps/meta/list_api?command=query&search=for the gateway&delFlag=0").andExpect(jsonPath("$.total").value(1))
				.andExpect(jsonPath("$.root[0].api_code").value("api_city"));
	}

	@Test
	public void unknownApiIsRefused() throws Exception {
		// This request carries no session, and an unknown code is expected to give status 400 with
		// code -1.
		mvc.perform(get("/api/dps/meta/api_none").param("command", "query"))
				.andExpect(status().isBadRequest()).andExpect(jsonPath("$.code").value("-1"));
	}

	@Test
	public void downloadWritesTheApiResultOfItsDataSourceToExcel() throws Exception {
		// the API's data source TESTSRC holds other rows than the program's own database
		JdbcTemplate source = new JdbcTemplate("TESTSRC");
		source.execute("create table if not exists api_city (id int primary key, name varchar(32), cnt int)");
		source.update("delete from api_city");
		source.update("insert into api_city values (1, 'Shiyan', 40), (2, 'Jingzhou', 12)");
		// Points city_api at TESTSRC, so the sheet must hold Shiyan and Jingzhou, not the METADB
		// cities.
		db.update("update tbl_api_conf set datasource='TESTSRC' where id='city_api'");
		byte[] xls = mvc.perform(post("/api/dps/meta/download/api_city").param("min", "10").param("fileType", "excel").param("fileName", "cities")
				.param("header", "[{\"dataIndex\":\"NAME\",\"label\":\"City\"},{\"dataIndex\":\"CNT\",\"label\":\"Count\"}]"))
				.andReturn().getResponse().getContentAsByteArray();
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0);
		// Both TESTSRC rows meet min=10, so there are 3 rows: a header, Shiyan and Jingzhou.
		assertEquals(3, sheet.getRows());
		assertEquals("City", sheet.getCell(0, 0).getContents());
		// jxl takes the column first, so (0, 2) is the name in the third row; that is Jingzhou
		// because the rows come in id order.
		assertEquals("Jingzhou", sheet.getCell(0, 2).getContents());
		assertEquals("12", sheet.getCell(1, 2).getContents());
	}
}
