-- Tables of the jobs in the build, run at start (CREATE TABLE IF NOT EXISTS).

-- data-source definitions (core.DataSourceHolder, dp.executor.utils.DataCollectionUtils); passwords DES-encrypted
CREATE TABLE IF NOT EXISTS metadbcfg (
  dbname VARCHAR(64) NOT NULL PRIMARY KEY,
  cnname VARCHAR(128),
  driverClassName VARCHAR(256),
  url VARCHAR(512),
  username VARCHAR(128),
  password VARCHAR(256),
  jndiName VARCHAR(128),
  alias VARCHAR(64),
  team_code VARCHAR(64)
);

-- data sources of the teams (dps SqlEditorService, DataCollectionUtils)
CREATE TABLE IF NOT EXISTS data_trans_database (
  dbname VARCHAR(64) NOT NULL,
  team_code VARCHAR(64) NOT NULL,
  cnname VARCHAR(128),
  driverClassName VARCHAR(256),
  url VARCHAR(512),
  username VARCHAR(128),
  password VARCHAR(256),
  jndiName VARCHAR(128),
  localalias VARCHAR(64),
  PRIMARY KEY (dbname, team_code)
);

-- ---- issue 4: platform jobs 002-005 ----
-- ---- end of issue 4 ----

-- ---- issue 5: reports 006 ----
-- ---- end of issue 5 ----

-- ---- issue 6: ETL, meta SQL API, FTP, ciphers 011/012/025/008 ----
-- ---- end of issue 6 ----

-- ---- issue 7: API gateway 007 ----
-- ---- end of issue 7 ----

-- ---- issue 8: API portal and store 009/010 ----
-- ---- end of issue 8 ----

-- ---- issue 9: dps tools 013/014/016/017/018 ----
-- data sources of the teams: the kind, state and Kerberos settings the SQL editor reads
ALTER TABLE data_trans_database ADD COLUMN IF NOT EXISTS dbtype VARCHAR(32), ADD COLUMN IF NOT EXISTS state VARCHAR(16),
  ADD COLUMN IF NOT EXISTS krbconf VARCHAR(512);

-- dps settings (dps.util.DpsConfig), reloaded by /dps/refreshWebProperty
CREATE TABLE IF NOT EXISTS meta_web_property (
  pro_key VARCHAR(256) NOT NULL PRIMARY KEY,
  pro_value VARCHAR(1024)
);
-- the processor the processor test and the live console run (a stand-in in stubs/, see README)
INSERT IGNORE INTO meta_web_property (pro_key, pro_value) VALUES
  ('com.jalnovia.dacp.web.controllers.ProcController.cmdPath', 'stubs/dps/processor.sh'),
  ('dps.scriptProc.runPath', 'stubs/dps/processor.sh');

-- table models (batch import 013, stream jobs 013); shared with other parts, so each column is added if missing
CREATE TABLE IF NOT EXISTS tablefile (xmlid VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS dataname VARCHAR(128), ADD COLUMN IF NOT EXISTS datacnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS dbname VARCHAR(64), ADD COLUMN IF NOT EXISTS team_code VARCHAR(64),
  ADD COLUMN IF NOT EXISTS topiccode VARCHAR(64), ADD COLUMN IF NOT EXISTS extend_cfg VARCHAR(2000),
  ADD COLUMN IF NOT EXISTS eff_date DATETIME, ADD COLUMN IF NOT EXISTS creater VARCHAR(64),
  ADD COLUMN IF NOT EXISTS state VARCHAR(32), ADD COLUMN IF NOT EXISTS state_date DATETIME,
  ADD COLUMN IF NOT EXISTS curdutyer VARCHAR(64), ADD COLUMN IF NOT EXISTS verseq VARCHAR(16);
CREATE TABLE IF NOT EXISTS metaobj (xmlid VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE metaobj ADD COLUMN IF NOT EXISTS objname VARCHAR(128), ADD COLUMN IF NOT EXISTS objcnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS objtype VARCHAR(32), ADD COLUMN IF NOT EXISTS team_code VARCHAR(64),
  ADD COLUMN IF NOT EXISTS topiccode VARCHAR(64), ADD COLUMN IF NOT EXISTS dbname VARCHAR(64),
  ADD COLUMN IF NOT EXISTS eff_date DATETIME, ADD COLUMN IF NOT EXISTS creater VARCHAR(64),
  ADD COLUMN IF NOT EXISTS state VARCHAR(32), ADD COLUMN IF NOT EXISTS state_date DATETIME,
  ADD COLUMN IF NOT EXISTS curdutyer VARCHAR(64), ADD COLUMN IF NOT EXISTS verseq VARCHAR(16);
-- col_seq DOUBLE and length VARCHAR: the stream-job conversion casts them to Double and String
CREATE TABLE IF NOT EXISTS column_val (col_xmlid VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE column_val ADD COLUMN IF NOT EXISTS xmlid VARCHAR(64), ADD COLUMN IF NOT EXISTS dataname VARCHAR(128),
  ADD COLUMN IF NOT EXISTS colname VARCHAR(128), ADD COLUMN IF NOT EXISTS colcnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS datatype VARCHAR(64), ADD COLUMN IF NOT EXISTS length VARCHAR(16),
  ADD COLUMN IF NOT EXISTS precision_val VARCHAR(16), ADD COLUMN IF NOT EXISTS isnullable VARCHAR(8),
  ADD COLUMN IF NOT EXISTS col_seq DOUBLE, ADD COLUMN IF NOT EXISTS key_seq VARCHAR(8),
  ADD COLUMN IF NOT EXISTS party_seq VARCHAR(8), ADD COLUMN IF NOT EXISTS default_value VARCHAR(256),
  ADD COLUMN IF NOT EXISTS auto_inc VARCHAR(8);
-- the base-information attributes of a table model (attrname = a tablefile column)
CREATE TABLE IF NOT EXISTS metaobjcfg (
  objtype VARCHAR(32) NOT NULL,
  attrname VARCHAR(64) NOT NULL,
  attrcnname VARCHAR(128),
  attrgroup VARCHAR(128),
  inputtype VARCHAR(32),
  inputpara VARCHAR(1000),
  seq INT,
  PRIMARY KEY (objtype, attrname)
);
CREATE TABLE IF NOT EXISTS metaobj_property (xmlid VARCHAR(64) NOT NULL, pro_key VARCHAR(64) NOT NULL, PRIMARY KEY (xmlid, pro_key));
ALTER TABLE metaobj_property ADD COLUMN IF NOT EXISTS pro_value VARCHAR(4000);
-- tab_num and delete_num VARCHAR: the batch delete reads them as strings
CREATE TABLE IF NOT EXISTS tab_batchimport_log (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  team_code VARCHAR(64),
  username VARCHAR(64),
  file_name VARCHAR(256),
  file_size VARCHAR(32),
  eff_time DATETIME,
  tab_num VARCHAR(16),
  dbname VARCHAR(64),
  topiccode VARCHAR(64),
  state VARCHAR(16),
  remark VARCHAR(256),
  delete_num VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS tab_batchimport_detail_log (xmlid VARCHAR(64) NOT NULL, tab_xmlid VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS tab_batchimport_delete_log (
  xmlid VARCHAR(64) NOT NULL,
  tab_xmlid VARCHAR(64) NOT NULL,
  username VARCHAR(64),
  eff_time DATETIME
);

-- procedures and their steps (stream jobs, processor test); step_seq INT: the conversion casts it to Integer
CREATE TABLE IF NOT EXISTS proc (xmlid VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE proc ADD COLUMN IF NOT EXISTS proc_name VARCHAR(128), ADD COLUMN IF NOT EXISTS proccnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS team_code VARCHAR(64), ADD COLUMN IF NOT EXISTS job_info TEXT;
CREATE TABLE IF NOT EXISTS proc_step (proc_name VARCHAR(128) NOT NULL, step_seq INT NOT NULL, PRIMARY KEY (proc_name, step_seq));
ALTER TABLE proc_step ADD COLUMN IF NOT EXISTS step_code VARCHAR(64), ADD COLUMN IF NOT EXISTS step_name VARCHAR(128),
  ADD COLUMN IF NOT EXISTS sql_text TEXT, ADD COLUMN IF NOT EXISTS sql_text_trans TEXT,
  ADD COLUMN IF NOT EXISTS preid VARCHAR(64), ADD COLUMN IF NOT EXISTS aftid VARCHAR(64),
  ADD COLUMN IF NOT EXISTS step_type INT;
CREATE TABLE IF NOT EXISTS proc_his (
  xmlid VARCHAR(64) NOT NULL,
  verseq INT NOT NULL,
  proc_name VARCHAR(128),
  job_info TEXT,
  PRIMARY KEY (xmlid, verseq)
);
CREATE TABLE IF NOT EXISTS proc_func_def_java (func_code VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE proc_func_def_java ADD COLUMN IF NOT EXISTS dll_def VARCHAR(256), ADD COLUMN IF NOT EXISTS func_type VARCHAR(32);
CREATE TABLE IF NOT EXISTS db_kafka_info (
  dbname VARCHAR(64) NOT NULL PRIMARY KEY,
  meta_broker_list VARCHAR(512),
  zk_connect VARCHAR(512)
);
CREATE TABLE IF NOT EXISTS db_hbase_info (
  dbname VARCHAR(64) NOT NULL PRIMARY KEY,
  zk_ips VARCHAR(512),
  zk_port VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS dps_proc_field_map (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  team_code VARCHAR(64),
  source_tabname VARCHAR(128),
  source_colname VARCHAR(128),
  target_tabname VARCHAR(128),
  target_colname VARCHAR(128),
  clean_fun VARCHAR(128),
  clean_jsoncfg VARCHAR(2000),
  check_fun VARCHAR(128),
  check_jsoncfg VARCHAR(2000),
  merge_fun VARCHAR(128),
  merge_jsoncfg VARCHAR(2000)
);

-- processor test runs and the live console's log
CREATE TABLE IF NOT EXISTS proctestlog (
  xmlid VARCHAR(64) NOT NULL,
  taskid VARCHAR(64) NOT NULL,
  proc_name VARCHAR(128),
  proccnname VARCHAR(256),
  team_code VARCHAR(64),
  starttime DATETIME,
  endtime DATETIME,
  log LONGTEXT,
  returncode VARCHAR(16),
  PRIMARY KEY (xmlid, taskid)
);
CREATE TABLE IF NOT EXISTS pro_exec_log (
  pro_name VARCHAR(128) NOT NULL,
  pro_exec_time VARCHAR(19),
  log_content LONGTEXT
);

-- users' groups and team roles (/dps/getUserRoles)
CREATE TABLE IF NOT EXISTS metagroup (groupcode VARCHAR(64) NOT NULL PRIMARY KEY, type VARCHAR(32));
CREATE TABLE IF NOT EXISTS metagroupuser (groupcode VARCHAR(64) NOT NULL, username VARCHAR(64) NOT NULL, PRIMARY KEY (groupcode, username));
CREATE TABLE IF NOT EXISTS meta_team_role_user (team_code VARCHAR(64) NOT NULL, username VARCHAR(64) NOT NULL, role_code VARCHAR(64) NOT NULL,
  PRIMARY KEY (team_code, username, role_code));

-- SQL editor: per-database rules, run log, saved statements
CREATE TABLE IF NOT EXISTS metaedimdef (dimcode VARCHAR(64) NOT NULL, rowcode VARCHAR(64) NOT NULL, PRIMARY KEY (dimcode, rowcode));
ALTER TABLE metaedimdef ADD COLUMN IF NOT EXISTS rowname VARCHAR(1000);
CREATE TABLE IF NOT EXISTS dev_sqleditor_log (
  team_code VARCHAR(64),
  username VARCHAR(64),
  dbname VARCHAR(64),
  runsql VARCHAR(4000),
  resulttype VARCHAR(16),
  runtime VARCHAR(19),
  runenv VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS dev_sqleditor_sqlcomment (
  team_code VARCHAR(64) NOT NULL,
  dbname VARCHAR(64) NOT NULL,
  username VARCHAR(64) NOT NULL,
  sqlcomment VARCHAR(256) NOT NULL,
  sqltext TEXT,
  savetime VARCHAR(19),
  PRIMARY KEY (team_code, dbname, username, sqlcomment)
);

-- manual distribution
CREATE TABLE IF NOT EXISTS distribute_cfg_oracle (
  dis_id VARCHAR(64) NOT NULL PRIMARY KEY,
  dis_code VARCHAR(128),
  team_code VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS distribute_log_oracle (
  dis_log_id INT NOT NULL PRIMARY KEY,
  dis_cfg_id VARCHAR(64),
  data_time VARCHAR(32),
  dis_status VARCHAR(8),
  is_tigger VARCHAR(8)
);
-- ---- end of issue 9 ----

-- ---- issue 10: team management 015 ----
-- ---- end of issue 10 ----

-- ---- issue 11: team files 019 ----
-- ---- end of issue 11 ----

-- ---- issue 12: data quality 020, lineage 022 ----
-- ---- end of issue 12 ----

-- ---- issue 13: metadata collection 021 ----
-- ---- end of issue 13 ----

-- ---- issue 14: naming standards 024 ----
-- ---- end of issue 14 ----

-- ---- issue 15: lineage parsers 023 ----
-- ---- end of issue 15 ----

-- ---- issue 16: metadata catalogue 023 ----
-- ---- end of issue 16 ----
