/*
 * Imports two table models for DB_MODEL from a generated sheet, checks the stored table and column
 * rows, and then works through the later steps. Those steps are: refusing a second import of the
 * same names, getting the template, deleting the import while keeping a published table, and
 * deleting the import log. sheet() writes the SHEET rows cell by cell with jxl. The upload and the
 * table delete carry the importer user as session attribute userInfo, and the expected creater
 * comes from that user.
 */
package com.jalnovia.dacp.dps;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.web.models.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Table models imported from a sheet of the template (no extension items configured for DB_MODEL),
 * then deleted.
 */
public class BatchImportModelTest extends AbstractAppTest {

	/**
	 * Each table is a 基本信息 row holding the table name and label, then a 字段列表 header row, then one
	 * row per field with an empty first cell. The second table lists only its name and type
	 * columns, so fields are read by their header labels.
	 */
	private static final String[][] SHEET = {
			{ "基本信息", "表名", "t_imported_a", "中文名", "表A" },
			{ "字段列表", "字段名", "中文名", "类型", "长度", "精度", "主键标识(Y/N)", "允许空(Y/N)", "默认值", "备注" },
			{ "", "id", "编号", "varchar(32)", "", "", "Y", "N" },
			{ "", "amount", "金额", "decimal(10,2)", "", "", "N", "Y" },
			{ "基本信息", "表名", "t_imported_b", "中文名", "表B" },
			{ "字段列表", "字段名", "类型" },
			{ "", "code", "varchar(8)" } };

	private final User user = new User("u_importer", "importer");

	@Test
	public void importsTablesFromExcelAndDeletesThem() throws Exception {
		// These two TAB attributes are what the template check below expects in its first row.
		db.update("replace into metaobjcfg (objtype,attrname,attrcnname,attrgroup,inputtype,seq) values ('TAB','DATANAME','表名','基本信息','text',1),('TAB','DATACNNAME','中文名','基本信息','text',2)");
		// column_val is cleared first, because its subquery finds the xmlids through the tablefile
		// rows that the next line removes.
		db.update("delete from column_val where xmlid in (select xmlid from tablefile where dbname='DB_MODEL')");
		db.update("delete from tablefile where dbname='DB_MODEL'");
		MockMultipartFile file = new MockMultipartFile("file", "models.xls", "application/vnd.ms-excel", sheet());

		mvc.perform(fileUpload("/dps/batchtab/import").file(file).sessionAttr("userInfo", user).param("team_code", "T_DEV")
				.param("dbname", "DB_MODEL").param("topiccode", "TP1")).andExpect(jsonPath("$.success").value(true));
		assertEquals("表A|NEW|importer", db.queryForObject("select concat(datacnname,'|',state,'|',creater) from tablefile where dbname='DB_MODEL' and dataname='t_imported_a'", String.class));
		// "varchar(32)" is split into type varchar with length 32 and no precision;
		// "decimal(10,2)" gives 10 and 2; key Y becomes key_seq 1 and N becomes 0.
		assertEquals("id:varchar:32::1:N,amount:decimal:10:2:0:Y", db.queryForObject("select group_concat(concat_ws(':',colname,datatype,length,precision_val,key_seq,isnullable) order by col_seq)"
				+ " from column_val where dataname='t_imported_a'", String.class));
		// The log id groups both imported tables (tab_num 2) and is what deleteTable and deleteLog
		// take.
		String logId = db.queryForObject("select xmlid from tab_batchimport_log where dbname='DB_MODEL' and tab_num='2' order by eff_time desc limit 1", String.class);

		// the same tables again are refused
		mvc.perform(fileUpload("/dps/batchtab/import").file(file).sessionAttr("userInfo", user).param("team_code", "T_DEV")
				.param("dbname", "DB_MODEL").param("topiccode", "TP1"))
				.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("第1行表：该表名已存在t_imported_a\n第5行表：该表名已存在t_imported_b\n"));

		byte[] model = mvc.perform(get("/dps/batchtab/getExcelModel").session(signedIn()).param("dbname", "DB_MODEL")).andReturn()
				.getResponse().getContentAsByteArray();
		Sheet template = Workbook.getWorkbook(new ByteArrayInputStream(model)).getSheet(0);
		assertEquals("基本信息|表名|字段列表|字段名", template.getCell(0, 0).getContents() + "|" + template.getCell(1, 0).getContents() + "|"
				+ template.getCell(0, 1).getContents() + "|" + template.getCell(1, 1).getContents());

		// a published table stays
		db.update("update tablefile set state='PUBLISHED' where dbname='DB_MODEL' and dataname='t_imported_b'");
		// Deleting by log id removes t_imported_a and reports the one published table it kept.
		mvc.perform(get("/dps/batchtab/deleteTable").sessionAttr("userInfo", user).param("xmlid", logId))
				.andExpect(jsonPath("$.msg").value("删除成功；其中1条数据已发布，不可删除"));
		assertEquals("t_imported_b", db.queryForObject("select group_concat(dataname) from tablefile where dbname='DB_MODEL'", String.class));
		// delete_num counts only the table actually deleted, so 1 of 2.
		assertEquals("1", db.queryForObject("select delete_num from tab_batchimport_log where xmlid=?", String.class, logId));
		mvc.perform(get("/dps/batchtab/deleteLog").session(signedIn()).param("xmlid", logId)).andExpect(jsonPath("$.success").value(true));
		assertEquals(0, (int) db.queryForObject("select count(*) from tab_batchimport_log where xmlid=?", Integer.class, logId));
	}

	private static byte[] sheet() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook book = Workbook.createWorkbook(out);
		WritableSheet sheet = book.createSheet("tablemodel", 0);
		for (int y = 0; y < SHEET.length; y++) {
			for (int x = 0; x < SHEET[y].length; x++) {
				sheet.addCell(new Label(x, y, SHEET[y][x]));
			}
		}
		// The workbook has to be written and closed before the bytes are taken, or the stream does
		// not hold the finished file.
		book.write();
		book.close();
		return out.toByteArray();
	}
}
