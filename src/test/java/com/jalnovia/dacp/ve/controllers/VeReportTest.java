/*
 * Checks the saved-report engine: rendering a report page, and exporting its pages to Excel or
 * CSV. Exports run for SQL stores filtered by a form and for KPI stores that are answered through
 * HTTP on this program's own port. The setup rebuilds two reports before each test. VE_SALES has a
 * SQL grid and a filter form, and VE_SALES_KPI has two KPI grids over openkpi_value rows. The
 * tests then read the downloaded workbook or GBK text row by row. A few tests also cover the
 * column-choice cookies and the HTML option builder.
 */
package com.jalnovia.dacp.ve.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.jalnovia.dacp.AbstractAppTest;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Test;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.RequestBuilder;

public class VeReportTest extends AbstractAppTest {

	/**
	 * The port the embedded server listens on, used to point the KPI service URL back at this
	 * program.
	 */
	@LocalServerPort
	private int port;

	@Before
	public void reports() {
		db.execute("create table if not exists t_ve_city_sales (op_time varchar(8), city varchar(20), cnt int, amt decimal(10,4))");
		db.update("delete from t_ve_city_sales");
		// Three rows fall on 20240101, and 宜昌 has no count. 武汉 also has a 20240102 row, which only
		// the unfiltered ad-hoc query sums in.
		db.update("insert into t_ve_city_sales values ('20240101','武汉',10,0.25),('20240101','襄阳',4,0.5),('20240102','武汉',7,null),"
				+ "('20240101','宜昌',null,1.5)");
		for (String table : Arrays.asList("dacp_ve", "dacp_ve_page", "dacp_ve_store", "dacp_ve_widget")) {
			// The report table is keyed by id and its children by ve_id, and the LIKE pattern
			// covers both reports.
			db.update("delete from " + table + " where " + ("dacp_ve".equals(table) ? "id" : "ve_id") + " like 'VE_SALES%'");
		}
		db.update("insert into dacp_ve values ('VE_SALES','城市销售','u1','','c1'), ('VE_SALES_KPI','指标','u1','','c1')");
		db.update("insert into dacp_ve_page values ('P1','VE_SALES','第一页',null,null,null,1), ('P1','VE_SALES_KPI','指标页',null,null,null,1)");
		// S1's SQL carries {condiPiece}, where the conditions from filter F1 are placed. The KPI
		// stores name their KPI ids and the same filter.
		db.update("insert into dacp_ve_store values ('S1','sales','VE_SALES','P1','ve.SqlStore',?),"
				+ "('K1','list','VE_SALES_KPI','P1','ve.KpiListStore','{\"kids\":[\"KPI_1\",\"KPI_2\"],\"filterId\":\"F1\"}'),"
				+ "('K2','multi','VE_SALES_KPI','P1','ve.KpiListMultiDimStore','{\"kids\":[\"KPI_1\"],\"filterId\":\"F1\"}')",
				"{\"sql\":\"select city as CITY, cnt as CNT, amt as AMT from t_ve_city_sales where 1=1 {condiPiece} order by city\","
						+ "\"dataSource\":\"METADB\",\"filterId\":\"F1\"}");
		// The header mixes a plain column, a percent renderer and the expression CNT*2, which the
		// exports evaluate per row.
		widget("VE_SALES", "G1", "ve.GridWidget", "{\"storeId\":\"S1\",\"parentElementId\":\"c1\",\"render\":\"function(v){return v;}\",\"header\":["
				+ "{\"dataIndex\":\"CITY\",\"label\":\"城市\"},{\"dataIndex\":\"CNT\",\"label\":\"数量\"},"
				+ "{\"dataIndex\":\"AMT\",\"label\":\"比例\",\"renderer\":\"ve.Util.percentFormat\"},{\"dataIndex\":\"CNT*2\",\"label\":\"双倍\"}]}");
		// The date defaults to 20240101, which is what the exports use when no state is sent. The
		// button's sheetName becomes the Excel sheet name.
		widget("VE_SALES", "F1", "ve.FilterFormWidget", "{\"items\":[{\"id\":\"date\",\"type\":\"date\",\"dbName\":\"op_time\",\"value\":\"20240101\"},"
				+ "{\"id\":\"city\",\"type\":\"combox\",\"dbName\":\"city\"},{\"type\":\"button\",\"className\":\"download\",\"sheetName\":\"销售\"}]}");
		widget("VE_SALES_KPI", "G1", "ve.GridWidget", "{\"storeId\":\"K1\",\"parentElementId\":\"a\",\"header\":[{\"dataIndex\":\"regionId\",\"label\":\"地区\"},"
				+ "{\"dataIndex\":\"_KPI_1_current\",\"label\":\"K1\"},{\"dataIndex\":\"_KPI_1_current-_KPI_2_current\",\"label\":\"差\"}]}");
		widget("VE_SALES_KPI", "G2", "ve.GridWidget", "{\"storeId\":\"K2\",\"parentElementId\":\"b\",\"header\":[{\"dataIndex\":\"city\",\"label\":\"市\"},"
				+ "{\"dataIndex\":\"county\",\"label\":\"县\"},{\"dataIndex\":\"_KPI_1_current\",\"label\":\"K1\"}]}");
		widget("VE_SALES_KPI", "F1", "ve.FilterFormWidget", "{\"items\":[{\"id\":\"date\",\"type\":\"date\",\"value\":\"20240201\"},"
				+ "{\"id\":\"city\",\"type\":\"combox\",\"value\":\"XY\"}]}");
		// In LIKE each underscore matches one character, so 'KPI__' clears exactly the
		// five-character ids such as KPI_1 and KPI_2.
		db.update("delete from openkpi_value where kpi_id like 'KPI__'");
		db.update("insert into openkpi_value values ('KPI_1','20240201','city=WH',10),('KPI_1','20240201','city=XY',5),"
				+ "('KPI_1','20240201','city=WH,county=WH01',10),('KPI_1','20240201','city=XY,county=XY01',2),"
				+ "('KPI_1','20240201','city=XY,county=XY02',3),('KPI_2','20240201','city=WH',100),('KPI_2','20240201','city=XY',1)");
		// the KPI service stand-in answers in this program, on the port the tests run it
		setting("com.jalnovia.dacp.ve.controllers.VeQueryController.openKpiLocation", "http://localhost:" + port + "/openkpi");
	}

	private void widget(String veId, String id, String className, String parameters) {
		// seq is the digit at index 1 of the widget id, so G1 and F1 get 1 and G2 gets 2.
		db.update("insert into dacp_ve_widget (id, name, ve_id, page_id, class_name, style, seq, parameters) values (?,?,?,'P1',?,'',?,?)",
				id, id, veId, className, id.charAt(1) - '0', parameters);
	}

	private MockHttpServletResponse download(RequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResponse();
	}

	private static String rows(Sheet sheet) {
		// Each cell is followed by '|' and each row by a newline, so an empty row shows up as a
		// bare newline.
		StringBuilder rows = new StringBuilder();
		for (int y = 0; y < sheet.getRows(); y++) {
			for (jxl.Cell cell : sheet.getRow(y)) {
				rows.append(cell.getContents()).append('|');
			}
			rows.append('\n');
		}
		return rows.toString();
	}

	@Test
	public void rendersTheSavedReportWithItsStoresAndWidgets() throws Exception {
		String page = mvc.perform(get("/ve/VE_SALES").session(signedIn())).andExpect(view().name("ve/report"))
				.andReturn().getResponse().getContentAsString();
		assertTrue(page.contains("<title>城市销售</title>"));
		assertTrue(page.contains("'S1':{\"id\":\"S1\",\"name\":\"sales\""));
		// The render function is written into the page as code, not as a quoted string.
		assertTrue(page.contains("\"render\":function(v){return v;},\"header\""));
	}

	@Test
	public void thePagesRefererPassesTheDataStoresTokenCheck() throws Exception {
		MockHttpSession session = signedIn();
		// With REST auth and a token in the session, the generated script must contain the
		// fragment asserted below.
		session.setAttribute("REST_AUTH", true);
		session.setAttribute("X-Auth-Token", "0123456789abcdef");
		mvc.perform(get("/ve/ve-context-path.js").session(session)).andExpect(content().string(
				org.hamcrest.Matchers.containsString("|headers|For|23456789|X|Referer'")));
	}

	@Test
	public void exportsAPageAsAWorkbookWithItsChart() throws Exception {
		String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='128' height='34'><rect width='128' height='34'/></svg>";
		// ${date} in the file name takes the date value from the posted state, giving
		// 销售2024-01-01, which is percent-encoded in the header.
		MockHttpServletResponse response = download(get("/ve/VE_SALES/download/P1").session(signedIn())
				.param("fileType", "excel").param("fileName", "销售${date}")
				.param("stateOptions", "{\"P1\":{\"F1\":{\"stateOptions\":{\"date\":{\"id\":\"date\",\"type\":\"date\",\"dbName\":\"op_time\","
						+ "\"value\":\"2024-01-01\"}}},\"svg\":[\"" + svg + "\"]}}"));
		assertEquals("attachment; filename=\"%E9%94%80%E5%94%AE2024-01-01.xls\"", response.getHeader("Content-Disposition"));
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet("销售");
		// Rows are sorted by city. 宜昌's missing count stays blank while CNT*2 gives 0. AMT 1.5 is
		// shown as 150.00%, and 武汉's 10 doubles to 20.
		assertEquals("城市|数量|比例|双倍|\n宜昌||150.00%|0|\n武汉|10|25.00%|20|\n襄阳|4|50.00%|8|\n", rows(sheet));
		// The one SVG in the state becomes one image in the sheet.
		assertEquals(1, sheet.getNumberOfImages());
	}

	@Test
	public void exportsAPageAsCsvFilteredByItsForm() throws Exception {
		MockHttpServletResponse response = download(get("/ve/VE_SALES/download/P1").session(signedIn()).param("fileType", "csv")
				.param("stateOptions", "{\"P1\":{\"F1\":{\"stateOptions\":{\"date\":{\"type\":\"date\",\"dbName\":\"op_time\",\"value\":\"20240101\"},"
						+ "\"city\":{\"type\":\"combox\",\"dbName\":\"city\",\"value\":\"宜昌,武汉\"}}},\"G1\":{\"hiddenHeaders\":\"AMT,CNT*2\"}}}"));
		// Only 宜昌 and 武汉 pass the city filter, and the hidden AMT and CNT*2 columns are left out.
		// Text cells are written as ="…", and a blank line ends the table.
		assertEquals("=\"城市\",=\"数量\"\r\n=\"宜昌\",\r\n=\"武汉\",10\r\n\r\n", new String(response.getContentAsByteArray(), "GBK"));
	}

	@Test
	public void exportsAnAdHocQuery() throws Exception {
		MockHttpServletResponse response = download(post("/ve/download").session(signedIn()).param("fileType", "excel").param("sheetName", "S")
				.param("dataSource", "METADB").param("sql", "select city as CITY, sum(cnt) as CNT from t_ve_city_sales group by city order by city")
				.param("header", "[{\"dataIndex\":\"CITY\",\"label\":\"城市\",\"className\":\"x-right\"},{\"dataIndex\":\"CNT\",\"label\":\"数量\"}]"));
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheet("S");
		// No date filter here, so 武汉 sums 10 and 7 to 17, and 宜昌's only count is null, which
		// leaves its sum blank.
		assertEquals("城市|数量|\n宜昌||\n武汉|17|\n襄阳|4|\n", rows(sheet));
		// The header's x-right class sets right alignment on that column's data cells.
		assertEquals(jxl.format.Alignment.RIGHT, sheet.getCell(0, 1).getCellFormat().getAlignment());
	}

	@Test
	public void exportsKpiStoresFromTheKpiService() throws Exception {
		MockHttpServletResponse response = download(get("/ve/VE_SALES_KPI/download/P1").session(signedIn()).param("fileType", "csv"));
		// The difference column is computed per row, giving 10 - 100 = -90 for WH and 5 - 1 = 4
		// for XY. The multi-dimension grid lists XY's counties before XY's own total, whose county
		// cell is empty.
		assertEquals("=\"地区\",=\"K1\",=\"差\"\r\n=\"WH\",=\"10.0\",=\"-90.0\"\r\n=\"XY\",=\"5.0\",=\"4.0\"\r\n\r\n"
				+ "=\"市\",=\"县\",=\"K1\"\r\n=\"XY\",=\"XY01\",=\"2.0\"\r\n=\"XY\",=\"XY02\",=\"3.0\"\r\n=\"XY\",,=\"5.0\"\r\n\r\n",
				new String(response.getContentAsByteArray(), "GBK"));
	}

	@Test
	public void exportsSeveralReportsWithoutStateIntoOneWorkbook() throws Exception {
		MockHttpServletResponse response = download(get("/ve/VE_SALES,VE_SALES_KPI/download").session(signedIn()).param("fileName", "两个"));
		Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
		// One sheet per report page. The first sheet takes the button's sheetName, and the second,
		// having no button, takes its page name.
		assertEquals(Arrays.asList("销售", "指标页"), Arrays.asList(book.getSheetNames()));
		assertEquals("城市|数量|比例|双倍|\n宜昌||150.00%|0|\n武汉|10|25.00%|20|\n襄阳|4|50.00%|8|\n", rows(book.getSheet(0)));
		// The Excel cells show the KPI numbers without the ".0" that the CSV export gives them.
		assertEquals("地区|K1|差|\nWH|10|-90|\nXY|5|4|\n\n市|县|K1|\nXY|XY01|2|\nXY|XY02|3|\nXY||5|\n", rows(book.getSheet(1)));
	}

	@Test
	public void keepsTheColumnsOfAGrid() throws Exception {
		mvc.perform(post("/ve/setcustomcolumn").session(signedIn()).contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"VE_SALES_G1_COLUMNS\",\"value\":\"CITY,数量\",\"day\":7}"))
				.andExpect(content().string("{\"success\":\"0\"}"))
				.andExpect(cookie().value("VE_SALES_G1_COLUMNS", "CITY%2C%u6570%u91CF")).andExpect(cookie().maxAge("VE_SALES_G1_COLUMNS", 7 * 86400));
		mvc.perform(get("/ve/getcustomcolumn/VE_SALES_G1_COLUMNS").session(signedIn()))
				.andExpect(content().string("{\"value\":\"CITY%2C%u6570%u91CF\"}"));
	}

	@Test
	public void buildsTheOptionsOfASelect() throws Exception {
		mvc.perform(post("/ve/html/option").session(signedIn()).contentType(MediaType.APPLICATION_JSON)
				.content("{\"keyName\":\"id\",\"valueName\":\"name\",\"options\":[{\"id\":\"1\",\"name\":\"a<b\"},{\"id\":2,\"name\":\"武汉\"}]}"))
				.andExpect(content().string("<option value=\"1\">a&lt;b</option><option value=\"2\">武汉</option>"));
	}
}
