package com.jalnovia.dacp.action;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;

public class MetaModelActionTest extends AbstractAppTest {

	@Test
	public void previewsTheDdlOfATableModel() throws Exception {
		db.update("replace into tablefile (xmlid, dbname, dataname, datacnname) values ('MODEL_USER_TAB', 'METADB', 't_model_user', '用户')");
		db.update("delete from column_val where xmlid='MODEL_USER_TAB'");
		db.update("insert into column_val (xmlid, colname, datatype, length, precision_val, key_seq, col_seq) values "
				+ "('MODEL_USER_TAB', 'amt', 'decimal', '10', '2', null, 2), ('MODEL_USER_TAB', 'id', 'int', '11', null, '1', 1)");
		mvc.perform(post("/model/getCreateTableSql").session(signedIn()).param("xmlid", "MODEL_USER_TAB"))
				.andExpect(jsonPath("$.success").value(true))
				.andExpect(jsonPath("$.ddl").value("create table IF NOT EXISTS t_model_user(<br/>&nbsp;&nbsp;id int(11)  not null ,"
						+ "<br/>&nbsp;&nbsp;amt decimal(10,2) ,<br/>&nbsp;&nbsp;primary key(id)<br/>)"));
	}

	@Test
	public void parsesTheColumnsOfACreateTable() throws Exception {
		mvc.perform(post("/model/getColsWithCreateSql").session(signedIn()).param("sql",
				"CREATE TABLE t_user (id int(11) NOT NULL COMMENT '编号', amt decimal(10,2) DEFAULT '0', PRIMARY KEY (id)) ENGINE=InnoDB"))
				.andExpect(jsonPath("$.cols.length()").value(2))
				.andExpect(jsonPath("$.cols[0].COLCNNAME").value("编号"))
				.andExpect(jsonPath("$.cols[0].KEY_SEQ").value("1"))
				.andExpect(jsonPath("$.cols[1].PRECISION_VAL").value("2"))
				.andExpect(jsonPath("$.cols[1].DEFAULT_VALUE").value("'0'"));
	}

	@Test
	public void keepsEveryColumnOfATableLevelKeyList() throws Exception {
		mvc.perform(post("/model/getColsWithCreateSql").session(signedIn()).param("dbtype", "mysql").param("sql",
				"create table t(id int,name varchar(20),primary key (id,name),age int)"))
				.andExpect(jsonPath("$.cols.length()").value(3))
				.andExpect(jsonPath("$.cols[1].KEY_SEQ").value("1"))
				.andExpect(jsonPath("$.cols[2].COLNAME").value("age"));
	}

	@Test
	public void takesOracleQuotesWhateverTheCaseOfTheTypeAndSkipsEmptyPieces() throws Exception {
		mvc.perform(post("/model/getColsWithCreateSql").session(signedIn()).param("dbtype", "ORACLE").param("sql",
				"create table test(path varchar2(20) default 'C:\\',, name varchar2(10),); comment on column TEST.NAME is '名称'"))
				.andExpect(jsonPath("$.cols.length()").value(2))
				.andExpect(jsonPath("$.cols[0].DEFAULT_VALUE").value("'C:\\'"))
				.andExpect(jsonPath("$.cols[1].COLNAME").value("name"))
				.andExpect(jsonPath("$.cols[1].COLCNNAME").value("名称"));
	}
}
