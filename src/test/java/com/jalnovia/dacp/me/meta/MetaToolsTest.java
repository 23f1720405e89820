/*
 * Covers the utility endpoints of the metadata module: loading a CSV file into a table, sending a
 * file from the web root's download folder, generating CREATE TABLE text from the catalogue, and
 * comparing a collected schema with the catalogued one. The compare check first seeds a catalogue
 * table, two collect versions and collected columns. It then starts one compare by URL and another
 * as a configured job through the task webservice, reads the differences, and syncs them back into
 * column_val.
 */
package com.jalnovia.dacp.me.meta;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.core.Configuration;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * CSV load, file download, CREATE TABLE DDL, and the compare of a collected schema with the
 * catalogue.
 */
public class MetaToolsTest extends AbstractAppTest {

	/**
	 * Gives the real path of the web root, which holds the download folder the endpoint serves
	 * from.
	 */
	@Autowired
	private ServletContext servletContext;

	@Test
	public void csvLinesLoadedPaddedToTheTableColumns() throws Exception {
		// The CSV endpoint resolves filepath under this configured folder, so the file is written
		// there.
		String dir = Configuration.getInstance().getProperty("com.jalnovia.dacp.web.controllers.FileController.defaultPath");
		// The second line has only two fields. The test expects its missing price to be stored as
		// an empty string rather than null.
		FileUtils.write(new File(dir + "/csv_tt16/fruit.csv"), "1,苹果,3.5\n2,梨\n", "UTF-8");
		db.execute("drop table if exists fruit_tt16");
		db.execute("create table fruit_tt16 (id int, name varchar(20), price varchar(10))");
		mvc.perform(get("/csv/import").session(signedIn()).param("filepath", "/csv_tt16").param("filename", "fruit.csv")
				.param("tablename", "fruit_tt16").param("dbname", "METADB")).andExpect(content().string("import sucess"));
		List<Map<String, Object>> rows = db.queryForList("select * from fruit_tt16 order by id");
		assertEquals("苹果", rows.get(0).get("name"));
		assertEquals("", rows.get(1).get("price"));
	}

	@Test
	public void fileOfTheDownloadFolderSent() throws Exception {
		// The file is placed in the download folder under the web root, the folder the endpoint
		// reads fileName from.
		FileUtils.write(new File(servletContext.getRealPath("/") + "download/tt16.txt"), "hello", "UTF-8");
		mvc.perform(get("/meta/download").session(signedIn()).param("fileName", "tt16.txt")).andExpect(content().string("hello"));
	}

	@Test
	public void ddlOfCataloguedTableInColumnOrder() throws Exception {
		db.update("delete from tablefile where xmlid in ('TT16DDL','TT16ORA')");
		db.update("delete from column_val where xmlid in ('TT16DDL','TT16ORA')");
		// Each database name is tied to a driver class. The two DDL results differ only by
		// database, and only the second gets a tablespace clause.
		db.update("replace into metadbcfg(dbname,driverClassName) values('MY_TT16','com.mysql.jdbc.Driver'),('ORA_TT16','oracle.jdbc.OracleDriver')");
		// The YYYYMMDD in the data name is replaced by opTime, so with 20240101 the table becomes
		// T16_20240101. TT16ORA carries tablespace TS1.
		db.update("insert into tablefile(xmlid,dataname,dbname,tabspace) values('TT16DDL','T16_YYYYMMDD','MY_TT16',null),('TT16ORA','T16','ORA_TT16','TS1')");
		// Z has col_seq 1 and A has col_seq 2, so the DDL lists Z before A even though A is
		// inserted first.
		db.update("insert into column_val(xmlid,dataname,colname,datatype,col_seq) values('TT16DDL','T16_YYYYMMDD','A','INT',2),"
				+ "('TT16DDL','T16_YYYYMMDD','Z','VARCHAR(8)',1),('TT16ORA','T16','A','NUMBER',1)");
		mvc.perform(get("/ddl/create").session(signedIn()).param("dataName", "T16_YYYYMMDD").param("dbName", "MY_TT16").param("opTime", "20240101"))
				.andExpect(jsonPath("$.data").value("create table T16_20240101 ( Z VARCHAR(8),A INT) "));
		mvc.perform(get("/ddl/create").session(signedIn()).param("dataName", "T16").param("dbName", "ORA_TT16"))
				.andExpect(jsonPath("$.data").value("create table T16 ( A NUMBER)   tablespace TS1"));
		// A data name with no catalogue row is reported as success false rather than as empty DDL.
		mvc.perform(get("/ddl/create").session(signedIn()).param("dataName", "NONE").param("dbName", "MY_TT16"))
				.andExpect(jsonPath("$.success").value(false));
	}

	@Test
	public void compareFindsAddedColumnAndSyncsIt() throws Exception {
		// Each compare input and output keyed by this database name is cleared.
		for (String t : new String[] { "tablefile", "tableall_cj", "columnall_cj", "dag_clt_version" }) {
			db.update("delete from " + t + " where dbname='CMP_TT16'");
		}
		db.update("delete from column_val where xmlid='TT16C'");
		db.update("insert into tablefile(xmlid,dataname,dbname,schema_name) values('TT16C','ORD','CMP_TT16','dw')");
		db.update("insert into column_val(xmlid,dataname,colname,datatype,col_seq) values('TT16C','ORD','ID','INT',1)");
		// The older collect is not the latest, and TT16C1 is the latest.
		db.update("insert into dag_clt_version(xmlid,dbname,collectstatus,islatest) values('TT16C_OLD','CMP_TT16','complete','no'),('TT16C1','CMP_TT16','complete','yes')");
		db.update("insert into tableall_cj(xmlid,dbname,schema_name,modeltab,dataname,collectno) values('CMP_TT16-dw-ORD','CMP_TT16','dw','ORD','ORD','TT16C1')");
		// The collected table has CHANNEL at position 2, which the catalogue lacks, so a compare
		// against these rows finds one added column.
		db.update("insert into columnall_cj(xmlid,dbname,schema_name,modeltab,dataname,colname,datatype,col_seq,collectno) values"
				+ "('CMP_TT16-dw-ORD','CMP_TT16','dw','ORD','ORD','ID','INT',1,'TT16C1'),('CMP_TT16-dw-ORD','CMP_TT16','dw','ORD','ORD','CHANNEL','VARCHAR(8)',2,'TT16C1')");
		// The collect number in the URL is the one the compare records, even though it is not the
		// latest collect.
		mvc.perform(get("/meta/cmp/start/CMP_TT16/TT16C_OLD").session(signedIn())).andExpect(jsonPath("$.code").value("200"));
		assertEquals("TT16C_OLD", db.queryForObject("select collectno from dag_cmp_version where dbname='CMP_TT16' and islatest='yes'", String.class));

		// The job row points the task runner at CompareService.start, and the task passes only
		// dbName. The assertions below then find CHANNEL, whose collected rows carry TT16C1, the
		// version marked latest.
		db.update("replace into dag_job_cfg(xmlid,clazz,method) values('TT16CMP','com.jalnovia.dacp.me.meta.compare.CompareService','start')");
		db.update("replace into dag_task_cfg(xmlid,jobid,params) values('TT16CMP','TT16CMP',?)", "{\"dbName\":\"CMP_TT16\"}");
		mvc.perform(get("/task/webservice/invoke/TT16CMP").session(signedIn())).andExpect(jsonPath("$.code").value("200"));
		String cmp = db.queryForObject("select xmlid from dag_cmp_version where dbname='CMP_TT16' and islatest='yes'", String.class);
		assertEquals("add", db.queryForObject("select cmptype from dag_cmp_colcj where compareno=? and colname='CHANNEL'", String.class, cmp));
		assertEquals(1, (int) db.queryForObject("select add_cols from dag_cmp_differ where compareno=?", Integer.class, cmp));
		// Syncing the table's differences writes CHANNEL into column_val at position 2, the
		// position it was collected at.
		mvc.perform(get("/meta/cmp/sync/" + cmp + "/differ/CMP_TT16-dw-ORD").session(signedIn()));
		assertEquals(2, (int) db.queryForObject("select col_seq from column_val where xmlid='TT16C' and colname='CHANNEL'", Integer.class));
	}
}
