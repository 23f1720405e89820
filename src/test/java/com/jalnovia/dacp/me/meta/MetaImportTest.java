/*
 * Feeds model files through the single upload endpoint /meta/pdm and checks what lands in the
 * database. A PowerDesigner-style XML file is parsed at once. Excel workbooks for tables,
 * procedures and data flows are staged under an import id and written only when /meta/confirm is
 * posted. The lineage workbook writes its mappings directly. The tests also check the single
 * column-lineage endpoint and the Excel and Word export of confirmed tables. Workbooks are built
 * in memory by the jxl-based xls helper, and the upload helper returns the import id taken from
 * the redirect URL.
 */
package com.jalnovia.dacp.me.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalnovia.dacp.AbstractAppTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Imports of model files (PDM, Excel in two steps, lineage), the column-lineage pair, and the
 * export of what was imported.
 */
public class MetaImportTest extends AbstractAppTest {

	/**
	 * A minimal physical model. Diagram o3 shows table o5 through a symbol reference. Table o5 has
	 * columns o6 and o7, and its key o8 lists o6 and is referenced as the primary key. The
	 * assertions depend on these Id links: pkfield resolves to CUST_ID, and pdm_relation pairs
	 * topic o3 with table o5.
	 */
	private static final String PDM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<Model xmlns:a=\"attribute\" xmlns:c=\"collection\" xmlns:o=\"object\"><o:RootObject Id=\"o1\"><c:Children>"
			+ "<o:Model Id=\"o2\"><a:Name>商店</a:Name><a:Code>SHOP</a:Code>"
			+ "<c:PhysicalDiagrams><o:PhysicalDiagram Id=\"o3\"><a:Name>主图</a:Name><a:Code>MAIN</a:Code><c:Symbols>"
			+ "<o:TableSymbol Id=\"o4\"><c:Object><o:Table Ref=\"o5\"/></c:Object></o:TableSymbol></c:Symbols></o:PhysicalDiagram></c:PhysicalDiagrams>"
			+ "<c:Tables><o:Table Id=\"o5\"><a:Name>客户</a:Name><a:Code>CUSTOMER</a:Code><c:Columns>"
			+ "<o:Column Id=\"o6\"><a:Name>客户号</a:Name><a:Code>CUST_ID</a:Code><a:DataType>varchar(20)</a:DataType><a:Length>20</a:Length></o:Column>"
			+ "<o:Column Id=\"o7\"><a:Name>名称</a:Name><a:Code>CUST_NAME</a:Code><a:DataType>varchar(100)</a:DataType></o:Column></c:Columns>"
			+ "<c:Keys><o:Key Id=\"o8\"><c:Key.Columns><o:Column Ref=\"o6\"/></c:Key.Columns></o:Key></c:Keys>"
			+ "<c:PrimaryKey><o:Key Ref=\"o8\"/></c:PrimaryKey></o:Table></c:Tables></o:Model></c:Children></o:RootObject></Model>";

	@Test
	public void pdmFileFillsModelTablesAndIsRecorded() throws Exception {
		// The import log is cleared first, so the count of 1 below proves that exactly one record
		// was written for this upload.
		db.update("delete from dag_import where filename='shop_tt16.pdm'");
		// Without a type parameter the upload is treated as a PDM file and redirects to the import
		// page, not to a staging page.
		mvc.perform(fileUpload("/meta/pdm").file(new MockMultipartFile("file", "shop_tt16.pdm", null, PDM.getBytes("UTF-8"))).session(signedIn()))
				.andExpect(redirectedUrl("/ftl/me/meta_imp/import"));
		Map<String, Object> table = db.queryForMap("select * from pdm_tables where id='o5'");
		assertEquals("CUSTOMER", table.get("code"));
		assertEquals("CUST_ID", table.get("pkfield"));
		// The stored type is the bare varchar even though the file gives varchar(100), so the
		// length is dropped from the type.
		assertEquals("varchar", db.queryForObject("select type from pdm_columns where code='CUST_NAME'", String.class));
		assertEquals("o5", db.queryForObject("select tableid from pdm_relation where topicid='o3'", String.class));
		assertEquals(1, (int) db.queryForObject("select count(*) from dag_import where filename='shop_tt16.pdm'", Integer.class));
		mvc.perform(get("/ftl/me/meta_imp/import").session(signedIn())).andExpect(content().string(org.hamcrest.Matchers.containsString("/meta/pdm")));
	}

	@Test
	public void importPageShowsWithASessionIdInThePathAndAPageWithoutTemplateIsNotFound() throws Exception {
		// A ;jsessionid path parameter must not stop the template from resolving, while an /ftl
		// path with no template behind it gives 404 rather than an error page.
		mvc.perform(get("/ftl/me/meta_imp/import;jsessionid=0123ABCD").session(signedIn()))
				.andExpect(content().string(org.hamcrest.Matchers.containsString("/meta/pdm")));
		mvc.perform(get("/ftl/no/such/page").session(signedIn())).andExpect(status().isNotFound());
	}

	@Test
	public void excelTablesStagedConfirmedAndExportedBack() throws Exception {
		db.update("delete from tablefile where xmlid='X_TT16'");
		db.update("delete from metaobj where xmlid='X_TT16'");
		db.update("delete from column_val where xmlid='X_TT16'");
		// Fifteen cells, one for each of the header(15) columns of the table sheet. The export
		// check later compares the first sheet's second row to this array cell by cell.
		String[] tab = { "X_TT16", "ORD_TT16", "订单", "DW_TT16", "day", "DWD", "TOPIC1", "dw", "admin", "zhang", "dt", "yyyyMMdd", "|", "T1", "明细" };
		// The second sheet holds the column rows, eleven cells each, under header(11). AMT's last
		// cell carries the remark that the export must reproduce.
		byte[] xls = xls(new String[][] { header(15), tab }, new String[][] { header(11),
				{ "X_TT16", "ORD_TT16", "ORDER_ID", "订单号", "VARCHAR(32)", "1", "1", "0", "0", "", "" },
				{ "X_TT16", "ORD_TT16", "AMT", "金额", "DECIMAL(12,2)", "2", "0", "0", "2", "0", "含税" } });
		// With type=tab nothing is written to tablefile yet. The rows go to the staging table, and
		// the redirect URL carries the import id.
		String page = mvc.perform(fileUpload("/meta/pdm").file(new MockMultipartFile("file", "t.xls", null, xls)).session(signedIn()).param("type", "tab"))
				.andReturn().getResponse().getRedirectedUrl();
		assertTrue(page, page.startsWith("/ftl/me/meta_imp/importToTable?type=tab&impid="));
		// The offset of 6 is the length of "impid=", so the id runs from there to the end of the
		// URL.
		String impid = page.substring(page.indexOf("impid=") + 6);
		Map<String, Object> staged = db.queryForMap("select * from dag_imp_xls_tab where impid=?", impid);
		assertEquals("TOPIC1", staged.get("topiccode"));
		assertEquals("dw", staged.get("schema_name"));
		mvc.perform(get(page).session(signedIn())).andExpect(content().string(org.hamcrest.Matchers.containsString(impid)));

		// store names the staged table, its database and its schema, comma-separated, and selects
		// what this confirm writes.
		mvc.perform(post("/meta/confirm").session(signedIn()).param("type", "tab").param("impid", impid).param("store", "ORD_TT16,DW_TT16,dw"))
				.andExpect(jsonPath("$.message").value("成功导入"));
		// Confirming is what fills column_val, with the two staged columns.
		assertEquals(2, (int) db.queryForObject("select count(*) from column_val where xmlid='X_TT16'", Integer.class));

		byte[] exported = mvc.perform(post("/meta/export").session(signedIn()).param("xmlids", "X_TT16").param("fileType", "excel"))
				.andReturn().getResponse().getContentAsByteArray();
		Workbook book = Workbook.getWorkbook(new ByteArrayInputStream(exported));
		for (int x = 0; x < tab.length; x++) {
			// The table row is exported to row 1 of the first sheet in the same column order it
			// was imported in. Row 0 is the header.
			assertEquals(tab[x], book.getSheet(0).getCell(x, 1).getContents());
		}
		// Columns go to a sheet named after the table's data name. Cell (2,2) is the third column
		// of the third row, which is the AMT row, and cell (10,2) holds its remark.
		Sheet cols = book.getSheet("ORD_TT16");
		assertEquals("AMT", cols.getCell(2, 2).getContents());
		assertEquals("含税", cols.getCell(10, 2).getContents());

		// The Word export is HTML, and each column shows up as adjacent cells of name and type.
		mvc.perform(post("/meta/export").session(signedIn()).param("xmlids", "X_TT16").param("fileType", "word"))
				.andExpect(content().string(org.hamcrest.Matchers.containsString("<td>金额</td><td>DECIMAL(12,2)</td>")));
	}

	@Test
	public void procFlowAndLineageWorkbooks() throws Exception {
		db.update("delete from proc where proc_name='P_TT16'");
		db.update("delete from transflow where flowcode='F_TT16'");
		db.update("delete from metaobj where objname='F_TT16'");
		db.update("delete from transmap where transname='P_TT16'");
		db.update("delete from transdatamap where transname='P_TT16'");
		// The row is shared by both uploads. xls() copies the cells into a workbook straight away,
		// so overwriting row[0] afterwards does not change the procedure workbook that is already
		// built.
		String[] row = { "", "名称", "DW_TT16", "T", "day", "admin", "zhang", "ok", "2024-1-5", "T1", "", "" };
		row[0] = "P_TT16";
		String proc = upload(xls(new String[][] { header(12), row }), "proc");
		row[0] = "F_TT16";
		String flow = upload(xls(new String[][] { header(12), row }), "dataflow");
		mvc.perform(post("/meta/confirm").session(signedIn()).param("type", "proc").param("impid", proc).param("store", "P_TT16,DW_TT16"));
		// The date typed as 2024-1-5 is stored padded as 2024-01-05.
		assertEquals("2024-01-05", db.queryForObject("select state_date from proc where proc_name='P_TT16'", String.class));
		// The same flow is confirmed twice, and both calls must succeed. The count below proves
		// the second call did not add a second metaobj row.
		for (int i = 0; i < 2; i++) {
			mvc.perform(post("/meta/confirm").session(signedIn()).param("type", "dataflow").param("impid", flow).param("store", "F_TT16,DW_TT16"))
					.andExpect(jsonPath("$.message").value("成功导入"));
		}
		assertEquals(1, (int) db.queryForObject("select count(*) from metaobj where objname='F_TT16'", Integer.class));

		// The lineage workbook has two sheets. The first pairs target DW.B with source ODS.A, and
		// the second adds the column pair ID←AID. It is written without a confirm step.
		upload(xls(new String[][] { header(8), { "P_TT16", "DW", "B", "TAB", "ODS", "A", "TAB", "DATA" } },
				new String[][] { header(10), { "P_TT16", "DW", "B", "ID", "TAB", "ODS", "A", "AID", "TAB", "DATA" } }), "transmap");
		// The source is stored as schema and table joined by a dot, here ODS.A.
		assertEquals("ODS.A", db.queryForObject("select source from transdatamap where transname='P_TT16'", String.class));
		assertEquals("AID", db.queryForObject("select sourcecolname from transmap where transname='P_TT16'", String.class));
	}

	@Test
	public void columnLineagePairAddedOnce() throws Exception {
		db.update("delete from transmap where transname='P_TT16S'");
		// The same column pair is saved twice. The first call must add it and the second must
		// report that it already exists, leaving the single row checked below.
		for (String message : new String[] { "增加成功", "该数据已存在" }) {
			mvc.perform(get("/meta/save").session(signedIn()).param("transname", "P_TT16S").param("targetdb", "DW").param("targetname", "S")
					.param("targetcol", "ID").param("sourcedb", "ODS").param("sourcename", "R").param("sourcecol", "RID"))
					.andExpect(jsonPath("$.message").value(message));
		}
		assertEquals("ID", db.queryForObject("select targetcolname from transmap where transname='P_TT16S'", String.class));
	}

	/**
	 * Uploads a workbook with the given import type and returns the import id from the redirect.
	 * It relies on the redirect URL carrying impid=.
	 */
	private String upload(byte[] xls, String type) throws Exception {
		String page = mvc.perform(fileUpload("/meta/pdm").file(new MockMultipartFile("file", "t.xls", null, xls)).session(signedIn()).param("type", type))
				.andReturn().getResponse().getRedirectedUrl();
		return page.substring(page.indexOf("impid=") + 6);
	}

	/**
	 * Builds header cells C0 to C(n-1); n sets how many columns the sheet reader sees. For
	 * example, header(3) gives C0, C1 and C2. Data rows follow from row 1.
	 */
	private static String[] header(int n) {
		String[] h = new String[n];
		for (int i = 0; i < n; i++) {
			h[i] = "C" + i;
		}
		return h;
	}

	/** An .xls workbook, a sheet per array of rows. */
	static byte[] xls(String[][]... sheets) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The workbook writes into the in-memory stream, which is read out only after close.
		WritableWorkbook book = Workbook.createWorkbook(out);
		for (int s = 0; s < sheets.length; s++) {
			// Sheets are named S0, S1 and so on, in the order the arrays are passed.
			WritableSheet sheet = book.createSheet("S" + s, s);
			for (int y = 0; y < sheets[s].length; y++) {
				for (int x = 0; x < sheets[s][y].length; x++) {
					// Label(x, y) puts the text at column x and row y, so every cell, numbers
					// included, is stored as a string.
					sheet.addCell(new Label(x, y, sheets[s][y][x]));
				}
			}
		}
		// write() must come before close(). The bytes are complete only after close, which is why
		// toByteArray() follows both.
		book.write();
		book.close();
		return out.toByteArray();
	}
}
