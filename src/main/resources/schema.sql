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
-- ETL schedule trigger (011 DingliController2016_05_03): the table to schedule, found by its name
-- in tablefile, is queued here
CREATE TABLE IF NOT EXISTS proc_schedule_target_log (
  target VARCHAR(64),
  data_time VARCHAR(32),
  trigger_flag INT,
  generate_time DATETIME
);

-- ETL interface status (011): the check state of an interface (inter_cfg) for a data time
CREATE TABLE IF NOT EXISTS inter_log (
  inter_code VARCHAR(128),
  op_time VARCHAR(32),
  check_put_status VARCHAR(16),
  update_time DATETIME
);

-- tables (the columns of 023's JPA entity me.meta.model.MetaTable, which maps the same table)
CREATE TABLE IF NOT EXISTS tablefile (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  dataname VARCHAR(128), datacnname VARCHAR(256), team_code VARCHAR(64), schema_name VARCHAR(64),
  datatype VARCHAR(32), dbname VARCHAR(64), tabspace VARCHAR(64), index_tabspace VARCHAR(64),
  level_val VARCHAR(32), rightlevel VARCHAR(32), splittype VARCHAR(32), topiccode VARCHAR(64),
  topicname VARCHAR(128), cycletype VARCHAR(32), compression VARCHAR(32), fieldnum DOUBLE,
  tabsizes FLOAT, rownum_val FLOAT, refcount DOUBLE, remark VARCHAR(1024), eff_date DATE,
  creater VARCHAR(64), state VARCHAR(32), state_date DATE, data_updatetime DATE,
  developer VARCHAR(64), curdutyer VARCHAR(64), verseq DOUBLE, designer VARCHAR(64),
  auditer VARCHAR(64), curtaskcode VARCHAR(64), pirvot_level VARCHAR(32), open_state VARCHAR(32),
  extend_cfg VARCHAR(2048)
);

-- interfaces (the columns of 023's JPA entity me.meta.model.MetaInter, which maps the same table)
CREATE TABLE IF NOT EXISTS inter_cfg (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  fullintercode VARCHAR(128), inter_no VARCHAR(64), inter_name VARCHAR(256),
  inter_busi_type VARCHAR(64), inter_type VARCHAR(64), inter_cycle VARCHAR(32),
  inter_source VARCHAR(128), source_table VARCHAR(128), status INT, inter_num INT,
  active_time DATETIME, end_time DATETIME, update_time DATETIME, data_offset INT, dir_offset INT,
  target_table VARCHAR(128), level_val INT, db_crt_sql VARCHAR(4000), union_sql LONGTEXT,
  rename_sql LONGTEXT, dataregion VARCHAR(64), sourcesys VARCHAR(64), extractmethod VARCHAR(64),
  sourcedir VARCHAR(512), checktype VARCHAR(64), filenum BIGINT, filesize BIGINT,
  pri_level VARCHAR(32), delimiter VARCHAR(32), tablepartition VARCHAR(128), std_time VARCHAR(32),
  extendname VARCHAR(64), filenamefilter VARCHAR(256), filejudge VARCHAR(64), unitjudge VARCHAR(64),
  sourcedataduration VARCHAR(64), sourcedburi VARCHAR(512), sourcedbusername VARCHAR(128),
  sourcedbpwd VARCHAR(256), sourcedbport VARCHAR(16), sourcedbtablename VARCHAR(128),
  char_type VARCHAR(32), enable_merge VARCHAR(16), link_dutyer VARCHAR(64), remark VARCHAR(1024),
  check_file_path VARCHAR(512), creater VARCHAR(64), curdutyer VARCHAR(64),
  businesstype VARCHAR(64), batch_no VARCHAR(64), file_start_row INT, reset_batch_time VARCHAR(32),
  delimit_length VARCHAR(64), scan_depthwise VARCHAR(16), arrive_std_time VARCHAR(32)
);

-- metadata SQL API gateway (012 APIDefinitionServiceImpl, list_api): one API a row, its SQL template
CREATE TABLE IF NOT EXISTS tbl_api_conf (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  api_code VARCHAR(128),
  sql_template TEXT,
  user_level VARCHAR(16),
  tbname VARCHAR(128),
  datasource VARCHAR(64),
  del_flag INT,
  pks VARCHAR(128),
  description VARCHAR(512)
);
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
-- ---- end of issue 15 ----

-- ---- issue 16: metadata catalogue 023 ----
-- ---- end of issue 16 ----
