/*
 * Drives the naming-standard endpoints under /std, and one older data-quality endpoint, against a
 * dictionary and rules seeded before each test. Each test inserts tablefile and column_val rows
 * with xmlids starting with namestd, calls endpoints through the signed-in MockMvc session, and
 * then checks both the JSON answer and the rows the server wrote back. The rows it checks are
 * audit results, dictionary tips, dictionary counts, KPI comparisons, field-dictionary states,
 * imported words and topic rules. The helpers table, call, xls and names build the inputs shared
 * by these tests.
 */
package com.jalnovia.dacp.me.std;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.jalnovia.dacp.AbstractAppTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Naming standards: tables namestd_* of tablefile/column_val audited against rules of layer DW, topic USER
 * and the words of std_dictionary (USER 用户 ~客户, INFO 信息 ~资料, ID 编号, NAME 名称 ~名字).
 */
public class StandardizeTest extends AbstractAppTest {

	@Before
	public void dictionaryAndRules() {
		// Every standard table the tests read is emptied first, so exact counts and lists below do
		// not depend on earlier runs.
		for (String t : new String[] { "std_dictionary", "std_keywords", "std_table_rule", "std_table_result", "std_table_column_result",
				"std_table_result_log", "std_dictionary_tips", "std_field_dictionary", "std_field_dictionary_filter", "std_topic_rule",
				"stat_zb_def", "std_kpi_rule_result", "std_dictionary_uplist", "std_field_dictionary_filter_his" }) {
			db.update("delete from " + t);
		}
		db.update("delete from tablefile where xmlid like 'namestd%'");
		db.update("delete from column_val where xmlid like 'namestd%'");
		// Each word gets an English form, a Chinese word and an optional similar Chinese word; ID
		// has none, so only 编号 matches it.
		db.update("insert into std_dictionary (enword,cnword,simi_cnword,statue) values ('USER','用户','客户','1'),('INFO','信息','资料','1'),"
				+ "('ID','编号',null,'1'),('NAME','名称','名字','1')");
		db.update("insert into std_keywords values ('DW','1','0')");
		// Rules R1 to R4 apply to layer DW and topic USER in order prefix, suffix, table Chinese
		// name and column Chinese name; checkReport entries follow this order.
		db.update("insert into std_table_rule (rulecode,func_id,rulelevel,ruletopic,ruledef) values ('R1','STD_TABLEPREFIX','DW','USER','DW'),"
				+ "('R2','STD_TABLESUFFIX','DW','USER','INFO'),('R3','STD_TABLECN','DW','USER',''),('R4','STD_COLUMNCN','DW','USER','')");
	}

	/**
	 * Every seeded table sits in database DWDB; layer and topic choose which rules from
	 * std_table_rule apply to it.
	 */
	private void table(String xmlid, String name, String cnName, String layer, String topic) {
		db.update("insert into tablefile (xmlid,dbname,dataname,datacnname,level_val,topiccode) values (?,'DWDB',?,?,?,?)", xmlid, name, cnName, layer, topic);
	}

	private ResultActions call(String url) throws Exception {
		return mvc.perform(get(url).session(signedIn()));
	}

	@Test
	public void auditPassesAWellNamedTableAndFailsABadlyNamedOne() throws Exception {
		table("namestd_good", "DW_USER_INFO", "用户信息表", "DW", "USER");
		table("namestd_tmp", "tmp_USER_INFO", "临时用户表", "DW", "USER");
		db.update("insert into column_val (xmlid,dataname,colname,colcnname) values ('namestd_good','DW_USER_INFO','USER_ID','用户编号'),"
				+ "('namestd_good','DW_USER_INFO','USER_NAME','客户名字')");
		// USER_NAME is described as 客户名字, and both of its words match only through similar words:
		// 客户 for 用户 and 名字 for 名称. That gives two similar matches in detail[1].
		call("/std/check/namestd_good/DWDB/DW_USER_INFO").andExpect(jsonPath("$.result.checkReport[*].result").value(Matchers.contains(true, true, true, true)))
				.andExpect(jsonPath("$.result.checkReport[3].detail.detail[1].matchs[*].type").value(Matchers.contains("similar", "similar")));
		// tmp_USER_INFO keeps the INFO suffix but fails the DW prefix, and the word tmp is missing
		// from the dictionary, so it is reported as a tip.
		call("/std/check/namestd_tmp/DWDB/tmp_USER_INFO").andExpect(jsonPath("$.result.checkReport[*].result").value(Matchers.contains(false, true, false, false)))
				.andExpect(jsonPath("$.result.dictionarytips.tmp").value("词典表未维护"));
		assertEquals(Arrays.asList("USER_ID/true", "USER_NAME/true"), db.queryForList(
				"select concat(columnname,'/',chkresult) from std_table_column_result where xmlid='namestd_good' order by 1", String.class));
		assertEquals("tmp", db.queryForObject("select segword from std_dictionary_tips", String.class));

		db.update("delete from std_dictionary_tips");
		// Tips are cleared first, so exactly one tmp row afterwards shows the batch run records it
		// again without duplicating it; the count is at least two because other tablefile rows may
		// also be checked.
		call("/std/batchCheck").andExpect(jsonPath("$.result.count").value(Matchers.greaterThanOrEqualTo(2)));
		assertEquals(Arrays.asList("namestd_good/true", "namestd_tmp/false"), db.queryForList("select concat(xmlid,'/',chkresult) from std_table_result"
				+ " where rulecode='R3' and xmlid like 'namestd%' order by 1", String.class));
		assertEquals(1, db.queryForObject("select count(*) from std_dictionary_tips where segword='tmp'", Integer.class).intValue());
	}

	@Test
	public void auditFaults() throws Exception {
		// An xmlid with no tablefile row answers abnormal code B02 and still writes a log row with
		// the requested table name.
		call("/std/check/namestd_none/DWDB/NO_TABLE").andExpect(jsonPath("$.result.abnormalInfo.code").value("B02"));
		assertEquals("NO_TABLE", db.queryForObject("select dataname from std_table_result_log where xmlid='namestd_none'", String.class));
		// a name one character shorter than the suffix does not end with it
		table("namestd_short", "DW_", "表", "DW", "USER");
		// With suffix DW_X, a rule longer than the name DW_ must not be read as a match;
		// checkReport[1] is the suffix rule R2.
		db.update("update std_table_rule set ruledef='DW_X' where rulecode='R2'");
		call("/std/check/namestd_short/DWDB/DW_").andExpect(jsonPath("$.result.checkReport[1].result").value(false));
		// more than a hundred rules: every result is kept
		table("namestd_manyrules", "MANYRULES_TAB", "表", "MANYRULES_LV", "MANYRULES_TP");
		// The sequence table seq_1_to_102 yields 102 length rules, N1 to N102, all on a layer and
		// topic used by no other rule.
		db.update("insert into std_table_rule (rulecode,func_id,rulelevel,ruletopic,ruledef) select concat('N',seq),'STD_TABLELENGTH','MANYRULES_LV','MANYRULES_TP','30'"
				+ " from seq_1_to_102");
		call("/std/check/namestd_manyrules/DWDB/MANYRULES_TAB");
		assertEquals(102, db.queryForObject("select count(*) from std_table_result where xmlid='namestd_manyrules'", Integer.class).intValue());
	}

	@Test
	public void dictionaryIsBuiltFromTableAndColumnNames() throws Exception {
		// The table name splits at the underscore into !STALEWORD and TABCOLWORD, and the column
		// name TABCOLWORD_DW repeats TABCOLWORD. That is why TABCOLWORD is expected with count 2.
		table("namestd_words", "!STALEWORD_TABCOLWORD", "表", "DW", "USER");
		db.update("insert into column_val (xmlid,dataname,colname) values ('namestd_words','!STALEWORD_TABCOLWORD','TABCOLWORD_DW')");
		// a stale count of a word is brought up to date
		db.update("insert into std_dictionary (enword,enword_count,statue) values ('!STALEWORD',5,'1')");
		call("/std/initStdDict").andExpect(jsonPath("$.code").value("200"));
		assertEquals(Arrays.asList("!STALEWORD/1", "TABCOLWORD/2"), db.queryForList("select concat(enword,'/',enword_count) from std_dictionary"
				+ " where enword in ('!STALEWORD','TABCOLWORD') order by 1", String.class));
		// The temporary word table must be left empty once the dictionary is rebuilt.
		assertEquals(0, db.queryForObject("select count(*) from std_dictionary_temp", Integer.class).intValue());
	}

	@Test
	public void kpiNamesAreComparedWordByWordWithSynonyms() throws Exception {
		// The entry USERCNT makes 用户数量 a similar word of 用户数, which lets the two KPI names below
		// compare as equal.
		db.update("insert into std_dictionary (enword,cnword,simi_cnword,statue) values ('USERCNT','用户数','用户数量','1')");
		db.update("insert into stat_zb_def values ('日新增用户数'),('日新增用户数量'),('月活跃用户数')");
		// The expected similarity is four sixths for these two names.
		call("/std/checkSimi/日新增用户数/当日新增用户数量").andExpect(jsonPath("$.result.similarity").value(Matchers.closeTo(4 / 6.0, 1e-9)));
		call("/std/checkKpiNameAfter").andExpect(jsonPath("$.result[*].doc").value(Matchers.hasSize(3)));
		// Three stat_zb_def rows give three compared docs. For 日新增用户数, the synonym makes 日新增用户数量 a
		// full match with similarity 1.0, counted as same rather than similar.
		assertEquals("1 0 [{\"result\":\"success\",\"refer\":\"日新增用户数量\",\"similarity\":1.0,\"doc\":\"日新增用户数\"}]", db.queryForObject(
				"select concat(samecnt,' ',simicnt,' ',detail) from std_kpi_rule_result where zb_name='日新增用户数'", String.class));
	}

	@Test
	public void fieldDictionaryIsGeneratedKeptStoredAndMovedToHistory() throws Exception {
		// Eleven rows, from namestd_field1 to namestd_field11, share one column name and Chinese
		// name.
		db.update("insert into column_val (xmlid,dataname,colname,colcnname) select concat('namestd_field',seq),'T','fielddic_cust_id','测试客户号' from seq_1_to_11");
		call("/std/fieldDic/autoGen").andExpect(jsonPath("$.result.cols").value(Matchers.greaterThanOrEqualTo(1)));
		// A second generation finds nothing new, so entries already in the filter table are not
		// generated twice.
		call("/std/fieldDic/autoGen").andExpect(jsonPath("$.result.cols").value(0));
		assertEquals("FIELDDIC_CUST_ID 0 1", db.queryForObject("select concat(col_enname,' ',state_val,' ',group_count) from std_field_dictionary_filter"
				+ " where col_cnname='测试客户号'", String.class));
		call("/std/fieldDic/autoGen/allToOperation?type=all_to_keeped").andExpect(jsonPath("$.code").value("200"));
		call("/std/fieldDic/autoGen/allToOperation?type=allkeeped_to_dict").andExpect(jsonPath("$.code").value("200"));
		// With an empty English name, the lookup still finds the one entry by its Chinese name
		// after it has been kept and moved into the dictionary.
		call("/std/field_dic/isNameExist?xmlid=x&col_enname=&col_cnname=测试客户号").andExpect(jsonPath("$.result.recNums").value(1));
		call("/std/fieldDic/moveToHis").andExpect(jsonPath("$.result.cols").value(Matchers.greaterThanOrEqualTo(1)));
		assertEquals(0, db.queryForObject("select count(*) from std_field_dictionary_filter", Integer.class).intValue());
		// After the move, the filter table is empty and the history row carries state 3 and an
		// xmlid.
		assertEquals("3", db.queryForObject("select state_val from std_field_dictionary_filter_his where col_enname='FIELDDIC_CUST_ID'"
				+ " and his_xmlid is not null", String.class));
	}

	/**
	 * Writes each pipe-separated row as one sheet row starting at row index 2, leaving the first
	 * two rows blank. The split limit of -1 keeps trailing empty cells, so "AMT1|金额||" writes four
	 * cells.
	 */
	private MockMultipartFile xls(String... rows) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		WritableWorkbook wb = Workbook.createWorkbook(bytes);
		WritableSheet sheet = wb.createSheet("s", 0);
		for (int r = 0; r < rows.length; r++) {
			String[] cells = rows[r].split("\\|", -1);
			for (int c = 0; c < cells.length; c++) {
				sheet.addCell(new Label(c, r + 2, cells[c]));
			}
		}
		wb.write();
		wb.close();
		return new MockMultipartFile("file", "dict.xls", null, bytes.toByteArray());
	}

	@Test
	public void dictionariesAreImportedFromExcel() throws Exception {
		mvc.perform(fileUpload("/std/atom_dict/upload/excel").file(xls("date|日期|DAY|天|", "AMT1|金额||", "CITY|城市||", "TOWN|城市||")).session(signedIn()))
				.andExpect(jsonPath("$.code").value("200"));
		// The lowercase date is stored as DATE, and each of the four words gets one uplist row
		// with its flag.
		assertEquals(Arrays.asList("AMT1/1", "CITY/1", "DATE/0", "TOWN/1"), db.queryForList(
				"select concat(enword,'/',up_flag) from std_dictionary_uplist order by 1", String.class));
		assertEquals("日期 天", db.queryForObject("select concat(cnword,' ',simi_cnword) from std_dictionary where enword='DATE'", String.class));

		File dir = new File("/tmp/dacp/std/dict");
		// Existing files are counted first, because the directory may not exist yet and earlier
		// runs may have left uploads in it.
		int files = dir.exists() ? dir.list().length : 0;
		mvc.perform(fileUpload("/std/dict/upload").file(xls("AMOUNT|金额|1|0|AMT|数额|3")).session(signedIn()))
				.andExpect(view().name("me/stdmgr/std_dict_list")).andExpect(content().string(Matchers.containsString("标准词典导入完成")));
		// Each dictionary upload leaves exactly one more file in that directory.
		assertEquals(files + 1, dir.list().length);
		assertEquals("金额 3", db.queryForObject("select concat(cnword,' ',enword_count) from std_dictionary where enword='AMOUNT'", String.class));
	}

	@Test
	public void rulesAreAddedOnceEach() throws Exception {
		// The rule codes and topics are parallel arrays; the empty middle entry must produce no
		// row.
		String rule = "{\"rulecode\":[\"T1\",\"\",\"T2\"],\"rulename\":\"前缀\",\"refmodel\":\"tablefile\",\"ruledef\":\"DW\",\"func_id\":\"STD_TABLEPREFIX\","
				+ "\"rulelevel\":\"DW\",\"ruletopic\":[\"USER\",\"\",\"ORDER\"],\"dbname\":\"DWDB\"}";
		mvc.perform(get("/std/add/funcrule").session(signedIn()).param("data", rule));
		// Posting the same rules a second time must not add rows, so T1 and T2 stay single.
		mvc.perform(get("/std/add/funcrule").session(signedIn()).param("data", rule));
		mvc.perform(post("/std/add/topicrule").session(signedIn()).param("data", "{\"rulecode\":[\"T3\",\"T4\"],\"rulename\":[\"长度\",\"长度\"],"
				+ "\"ruledef\":[\"30\",\"40\"],\"func_id\":[\"STD_TABLELENGTH\",\"STD_TABLELENGTH\"],\"refmodel\":\"tablefile\",\"rulelevel\":\"DW\","
				+ "\"ruletopic\":\"USER\",\"dbname\":\"DWDB\"}")).andExpect(jsonPath("$.count").value(1));
		// Only T3 of the two topic rules is stored, matching the count of 1 answered above.
		assertEquals(Arrays.asList("T1 USER DW", "T2 ORDER DW", "T3 USER 30"), db.queryForList(
				"select concat(rulecode,' ',ruletopic,' ',ruledef) from std_topic_rule order by rulecode", String.class));
	}

	private ResultActions names(String body) throws Exception {
		return mvc.perform(post("/std/names").session(signedIn()).contentType(MediaType.APPLICATION_JSON_UTF8).content(body));
	}

	@Test
	public void standardNamesAreGeneratedFromChineseNames() throws Exception {
		// The column name is built word by word from the dictionary: 用户 gives USER and 编号 gives
		// ID.
		names("{\"type\":\"col\",\"word\":\"用户编号\"}").andExpect(jsonPath("$.result[0].enName").value("USER_ID"));
		// 资料 maps to INFO as a similar word, and DW is prefixed for the table. 订单 is missing from
		// the dictionary, so the second name comes back empty with a tip.
		names("{\"type\":\"tab\",\"layer\":\"DW\",\"words\":[\"用户资料\",\"客户订单\"]}")
				.andExpect(jsonPath("$.result[*].enName").value(Matchers.contains("DW_USER_INFO", "")))
				.andExpect(jsonPath("$.result[1].dictionarytips.订单").value("词典表未维护"));
	}

	@Test
	public void oldEngineChecksTheTableNameWithTheNamingStandard() throws Exception {
		// This xmlid does not start with namestd, so the shared cleanup in dictionaryAndRules
		// misses it and it is deleted here before being reinserted.
		db.update("delete from tablefile where xmlid='DW_STDPREFIX'");
		table("DW_STDPREFIX", "DW_STDPREFIX", "表", "DW", "USER");
		db.update("delete from dq_tab_rule where dataname='DW_STDPREFIX'");
		// Root R01 holds one rule, R01-01, which runs StdTabNameCheck with ruledef METADB against
		// the table.
		db.update("insert into dq_tab_rule (dataname,rulecode,ruletype,func_id,rulelevel,ruledef) values ('DW_STDPREFIX','R01','root',null,'A',null),"
				+ "('DW_STDPREFIX','R01-01','rule','StdTabNameCheck','A','METADB')");
		call("/me/dq/devcheck?objname=DW_STDPREFIX&objtype=tab").andExpect(content().string("finish"));
		assertEquals("ok表名前缀符合标准化规范", db.queryForObject("select concat(chkresult,chkremark) from dq_tab_rule where rulecode='R01-01'"
				+ " and dataname='DW_STDPREFIX'", String.class));
	}
}
