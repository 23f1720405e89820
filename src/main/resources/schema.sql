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
-- procedures and their steps; proc_step.sql_text holds JSON ({"sql":...,"dsName":...}, dataMigration keys) or plain SQL (023 parsers)
CREATE TABLE IF NOT EXISTS proc (
  proc_name VARCHAR(128) NOT NULL PRIMARY KEY,
  dbname VARCHAR(64),
  state VARCHAR(32),
  proctype VARCHAR(32),
  deployer VARCHAR(64),
  xml LONGTEXT
);
CREATE TABLE IF NOT EXISTS proc_step (
  proc_name VARCHAR(128) NOT NULL,
  step_seq INT,
  step_code VARCHAR(64),
  step_type VARCHAR(32),
  sql_text LONGTEXT,
  dbname VARCHAR(256)
);
-- the dialect of each team data source, read by the batch parsers
ALTER TABLE data_trans_database ADD COLUMN IF NOT EXISTS dbtype VARCHAR(32);
-- variables and replacements applied to procedure SQL before parsing
CREATE TABLE IF NOT EXISTS proc_global_val_rel (var_name VARCHAR(128), sql_def VARCHAR(256), var_value VARCHAR(1024));
CREATE TABLE IF NOT EXISTS proc_global_val_template (var_name VARCHAR(128), template_val VARCHAR(1024));
CREATE TABLE IF NOT EXISTS dag_parser_variable (parser_key VARCHAR(512), parser_value VARCHAR(512), parser_db VARCHAR(64), seq INT);
-- batch parses: parser_params is JSON {parser_type,in_sql,in_type,sql_location,db_location,objname,target_name,target_dbname,source_dbname,dealType}
CREATE TABLE IF NOT EXISTS dag_parser_cfg (parser_code VARCHAR(64) NOT NULL PRIMARY KEY, parser_name VARCHAR(256), parser_params TEXT);
-- lineage: table level (transdatamap) and column level (transmap), with the parsers' staging tables
CREATE TABLE IF NOT EXISTS transdatamap (
  transname VARCHAR(256),
  seq VARCHAR(32),
  target VARCHAR(256),
  source VARCHAR(256),
  state VARCHAR(32),
  transtype VARCHAR(32),
  taggettype VARCHAR(32),
  sourcetype VARCHAR(32),
  remark VARCHAR(1024),
  state_date DATETIME
);
CREATE TABLE IF NOT EXISTS transmap (
  transname VARCHAR(256),
  seq VARCHAR(32),
  targetdataname VARCHAR(256),
  targetcolname VARCHAR(128),
  sourcedataname VARCHAR(256),
  sourcecolname VARCHAR(128),
  transsql TEXT,
  state VARCHAR(32),
  unicode VARCHAR(512),
  parenunicode VARCHAR(512),
  remark VARCHAR(1024),
  state_date DATETIME
);
CREATE TABLE IF NOT EXISTS transdatamap_temp (objname VARCHAR(256), target VARCHAR(256), source VARCHAR(256), target_type VARCHAR(32), source_type VARCHAR(32), level_val VARCHAR(32));
CREATE TABLE IF NOT EXISTS transdatamap_tmp (transname VARCHAR(256), seq VARCHAR(32), target VARCHAR(256), source VARCHAR(256));
CREATE TABLE IF NOT EXISTS transmap_tmp (transname VARCHAR(256), seq VARCHAR(32), targetdataname VARCHAR(256), targetcolname VARCHAR(128), sourcedataname VARCHAR(256), sourcecolname VARCHAR(128), transsql TEXT);
CREATE TABLE IF NOT EXISTS proc_step_info_tmp (proc_name VARCHAR(128), step_seq VARCHAR(32), infotype VARCHAR(64), infoval TEXT);
-- what the parsers could not do
CREATE TABLE IF NOT EXISTS proc_parser_log (proc_name VARCHAR(128), step_seq INT, sql_text LONGTEXT, state TEXT);
CREATE TABLE IF NOT EXISTS dag_var_exception (objname VARCHAR(256), ex_type VARCHAR(64), ex_detail VARCHAR(1024), ex_time DATETIME);
CREATE TABLE IF NOT EXISTS dag_parser_monitor (parser_code VARCHAR(256), parser_name VARCHAR(256), parser_type VARCHAR(64), parser_remark TEXT, update_time DATETIME, parser_detail TEXT);
-- procedure run-logs loaded by the log parsers (parser.ProcLogParser*)
CREATE TABLE IF NOT EXISTS proc_step_log_tmp (proc_name VARCHAR(128), step_seq INT, cycle_id VARCHAR(32), rownum VARCHAR(32), sql_text LONGTEXT, start_time VARCHAR(32), end_time VARCHAR(32));
CREATE TABLE IF NOT EXISTS proc_step_logfile_tmp (filename VARCHAR(256), result VARCHAR(32), size BIGINT);
CREATE TABLE IF NOT EXISTS localfile (filename VARCHAR(256), filedir VARCHAR(1024), procname VARCHAR(128), cycleid VARCHAR(32));
-- files listed on an FTP server (dealtype scanftpdir, totable=ftpfile)
CREATE TABLE IF NOT EXISTS ftpfile (serv VARCHAR(64), filename VARCHAR(256), filedir VARCHAR(1024), filesize VARCHAR(32), creater VARCHAR(64), state_date DATETIME);
-- settings of the old parser (PARANAME WEBSERPATH: folder of the XML files of getprocxmlfile)
CREATE TABLE IF NOT EXISTS metasyscfg (paraname VARCHAR(64) NOT NULL PRIMARY KEY, val1 VARCHAR(1024));
-- lineage chains from each table to its first sources (rela.RelationCheckService)
CREATE TABLE IF NOT EXISTS metaobj_rela (objname VARCHAR(256), relatype VARCHAR(32), relaname VARCHAR(256), data_time VARCHAR(32), relalist TEXT, transname VARCHAR(256));
-- data flows, whose stored diagram (mxGraph XML) gerflowimg draws
CREATE TABLE IF NOT EXISTS transflow (flowcode VARCHAR(128), xml LONGTEXT);
-- dimension tables gathered from the DWDB data source (dealtype dimtab)
CREATE TABLE IF NOT EXISTS dim_table (dim_id VARCHAR(64), view_name VARCHAR(256), expfields VARCHAR(1024), fielldnames VARCHAR(1024), impfields VARCHAR(256));
CREATE TABLE IF NOT EXISTS dimension (dim_rowid VARCHAR(256), dim_id VARCHAR(256), attr1 VARCHAR(256), attr2 VARCHAR(256), attr3 VARCHAR(256), attr4 VARCHAR(256), attr5 VARCHAR(256), attr6 VARCHAR(256), attr7 VARCHAR(256), attr8 VARCHAR(256));
-- ---- end of issue 15 ----

-- ---- issue 16: metadata catalogue 023 ----
-- ---- end of issue 16 ----
