/*
 * Seeds a kafka platform, a reader class, a source table with one column, and a three-step stream
 * job. It then calls the job info endpoint, which writes the runtime JSON into proc.job_info and
 * each step's JSON into proc_step.sql_text_trans. The test reads those columns and the aftid
 * successor links back. A second job ending in a row process shows that the step endpoint stores
 * no successor for its last step. The history endpoints pretty-print stored version JSON, with
 * version 1 listed second.
 */
package com.jalnovia.dacp.dps;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;

/**
 * A stream job (kafka source, row process, kafka sink) turned into its runtime JSON.
 */
public class RealStepTransTest extends AbstractAppTest {

	/**
	 * Rebuilds a job: it replaces the proc row, with xmlid 'X_' plus the name, and rewrites the
	 * steps in the given order with seq starting at 1. Each preid is the previous seq as a string,
	 * null for the first, so the steps form one chain.
	 */
	private void job(String name, String... stepCodes) {
		db.update("replace into proc (xmlid, proc_name, team_code) values (?, ?, 'T_DEV')", "X_" + name, name);
		db.update("delete from proc_step where proc_name=?", name);
		String[] texts = { "{\"platid\":\"kafka_dev\",\"table\":\"t_src\",\"partition\":\"0\",\"topic\":\"in\",\"name\":\"src\"}",
				"{\"name\":\"p\"}", "{\"platid\":\"kafka_dev\",\"topic\":\"out\",\"name\":\"sink\"}" };
		for (int i = 0; i < stepCodes.length; i++) {
			// The step code's suffix picks the text template: 'source-kafka' gives index 0,
			// 'process' index 1, and anything else the sink at 2.
			int t = stepCodes[i].endsWith("source-kafka") ? 0 : stepCodes[i].endsWith("process") ? 1 : 2;
			db.update("insert into proc_step (proc_name, step_seq, step_code, step_name, sql_text, preid) values (?,?,?,?,?,?)",
					name, i + 1, stepCodes[i], "s" + (i + 1), texts[t], i == 0 ? null : String.valueOf(i));
		}
	}

	@Test
	public void convertsStreamJobAndShowsVersions() throws Exception {
		db.update("replace into data_trans_database (dbname, team_code, dbtype, state) values ('kafka_dev', 'T_DEV', 'kafka', 'on')");
		db.update("replace into db_kafka_info values ('kafka_dev', 'localhost:9092', 'localhost:2181')");
		db.update("replace into proc_func_def_java (func_code, dll_def, func_type) values ('dps-source-kafka', 'steps.KafkaReader', 'STEP')");
		// extend_cfg carries the file type and delimiter that show up in the dataset entry of the
		// job JSON.
		db.update("replace into tablefile (xmlid, dbname, dataname, extend_cfg) values ('TF_SRC', 'kafka_dev', 't_src', '{\"FILETYPE\":\"csv\",\"DELIMITER\":\"|\"}')");
		db.update("delete from column_val where xmlid='TF_SRC'");
		db.update("insert into column_val (col_xmlid, xmlid, colname, datatype, col_seq, key_seq, length) values ('C_SRC_ID', 'TF_SRC', 'id', 'varchar', 1, '1', '32')");
		job("job_stream", "dps-source-kafka", "dps-row-process", "dps-target-kafka");

		mvc.perform(get("/dps/job/info").session(signedIn()).param("procName", "job_stream").param("teamCode", "T_DEV"))
				.andExpect(jsonPath("$.result").value("success"));
		String jobInfo = db.queryForObject("select job_info from proc where proc_name='job_stream'", String.class);
		// The platform entry takes bootstrap.servers from db_kafka_info for platid kafka_dev.
		assertThat(jobInfo, containsString("{\"platid\":\"kafka_dev\",\"bootstrap.servers\":\"localhost:9092\""));
		assertThat(jobInfo, containsString("\"dataset\":[{\"file_type\":\"csv\",\"delimiter\":\"|\",\"dataid\":\"TF_SRC\",\"tableName\":\"t_src\""));
		// The column row becomes a field, with col_seq as id and key_seq as isprimarykey.
		assertThat(jobInfo, containsString("\"fields\":[{\"id\":1,\"name\":\"id\",\"datatype\":\"varchar\",\"length\":\"32\",\"isprimarykey\":\"1\"}]"));
		// The class comes from proc_func_def_java by step code, and zkQurom from db_kafka_info.
		// topic and partition are copied from the step text.
		assertThat(db.queryForObject("select sql_text_trans from proc_step where proc_name='job_stream' and step_seq=1", String.class),
				containsString("\"class\":\"steps.KafkaReader\",\"name\":\"src\",\"param\":{\"zkQurom\":\"localhost:2181\",\"topic\":\"in\",\"partition\":\"0\"}"));
		// Step 2's successor is step 3, the sink, stored as a string.
		assertEquals("3", db.queryForObject("select aftid from proc_step where proc_name='job_stream' and step_seq=2", String.class));

		// a job whose row process comes last has no successor, whatever job ran before
		job("job_process_last", "dps-source-kafka", "dps-row-process");
		mvc.perform(get("/dps/job/step").session(signedIn()).param("procName", "job_process_last"));
		// Only the step endpoint is called here. Its response is not checked, only the aftid it
		// stores.
		assertNull(db.queryForObject("select aftid from proc_step where proc_name='job_process_last' and step_seq=2", String.class));

		// Two versions of the same xmlid. The endpoints below print them with two-space
		// indentation.
		db.update("replace into proc_his values ('X_job_stream', 1, 'job_stream', '{\"v\":1}'), ('X_job_stream', 2, 'job_stream', '{\"v\":2}')");
		// The title names both versions, newer first: v2~v1.
		mvc.perform(get("/dps/job/jsonFormat").session(signedIn()).param("xmlid", "X_job_stream"))
				.andExpect(jsonPath("$.newVerJson").value("{\n  \"v\" : 2\n}")).andExpect(jsonPath("$.title").value("job: job_stream  (v2~v1)"));
		mvc.perform(get("/dps/job/hisversion").session(signedIn()).param("xmlid", "X_job_stream"))
				.andExpect(jsonPath("$[1].version").value("1")).andExpect(jsonPath("$[1].verJson").value("{\n  \"v\" : 1\n}"));
	}
}
