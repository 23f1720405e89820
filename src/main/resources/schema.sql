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
-- table models (002 server.MetaModelService, dp.executor.utils.DataCollectionUtils); shared with other parts: each adds its columns
CREATE TABLE IF NOT EXISTS tablefile (XMLID VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS (DBNAME VARCHAR(64), DATANAME VARCHAR(128), DATACNNAME VARCHAR(512),
  TEAM_CODE VARCHAR(64), SCHEMA_NAME VARCHAR(128), TABSPACE VARCHAR(128), EXTEND_CFG TEXT, DATEFMT VARCHAR(32),
  CREATER VARCHAR(64), EFF_DATE VARCHAR(32));
CREATE TABLE IF NOT EXISTS column_val (xmlid VARCHAR(64), colname VARCHAR(128));
ALTER TABLE column_val ADD COLUMN IF NOT EXISTS (colcnname VARCHAR(1024), datatype VARCHAR(64), length VARCHAR(32),
  precision_val VARCHAR(32), isnullable VARCHAR(8), default_value VARCHAR(512), key_seq VARCHAR(16), party_seq VARCHAR(16),
  col_seq INT);

-- OLAP fluctuation analysis (003 stat.olapcheck): the models, their attributes and the results
CREATE TABLE IF NOT EXISTS busi_modellist (
  MODELCODE VARCHAR(64) NOT NULL PRIMARY KEY, MODELNAME VARCHAR(256), TABNAME VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS busi_modelattr (
  MODELCODE VARCHAR(64) NOT NULL, ATTRCODE VARCHAR(128) NOT NULL, PARENTCODE VARCHAR(128), ATTNAME VARCHAR(256),
  DATATYPE VARCHAR(32), ATTRTYPE VARCHAR(64), FKDIM_ID VARCHAR(64), PRIMARY KEY (MODELCODE, ATTRCODE)
);
CREATE TABLE IF NOT EXISTS minder_olapdim_chkinfo (
  OLAPCODE VARCHAR(64), OPTIME VARCHAR(16), DIMCODE VARCHAR(128), MEMBERNUM INT, SAMPLEMEMBERNUM INT, OPSAMPLEMEMBERNUM INT,
  ADDMEMBERNUM INT, ADDMEMBER_VAL DOUBLE, ADDMEMBER_VALRATE DOUBLE, DELMEMBERNUM INT, DELMEMBER_VAL DOUBLE, DELMEMBER_VALRATE DOUBLE,
  INCREASEMEMBERNUM INT, INCREASE_SUMVAL DOUBLE, FIRSTINCREASE_CODE VARCHAR(256), FIRSTINCREASE_RATE DOUBLE,
  FIRSTINCREASE_VALSCOPE DOUBLE, FIRSTINCREASE_VALRATE DOUBLE, FIRSTINCREASE_RATEINDEX INT, FIRSTINCREASE_RATEPOS DOUBLE,
  DECLINEMEMBERNUM INT, DECLINE_SUMVAL DOUBLE, FIRSTDECLINE_CODE VARCHAR(256), FIRSTDECLINE_RATE DOUBLE,
  FIRSTDECLINE_VALSCOPE DOUBLE, FIRSTDECLINE_VALRATE DOUBLE, FIRSTDECLINE_RATEINDEX INT, FIRSTDECLINE_RATEPOS DOUBLE,
  COMPARETIME VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS minder_olapdim_chkdetail (
  OLAPCODE VARCHAR(64), OPTIME VARCHAR(16), DIMCODE VARCHAR(128), ITEMCODE VARCHAR(256), VAL DOUBLE, PVAL DOUBLE, DRATE DOUBLE,
  ADDVAL DOUBLE, ADDVAL_PARTRATE DOUBLE, ADDVAL_PARTINDEX INT, VAL_PARTRATE DOUBLE, VAL_PARTINDEX INT, VAL_PARTINDEXCHG INT,
  ISNEW VARCHAR(16), OP_SUMRATE DOUBLE, DRATE_INDEX INT, ITEMNAME VARCHAR(256), COMPARETIME VARCHAR(16)
);

-- widgets of the report screens: the filter forms' auto-defined code caches (004 cache.DataCacheContext); shared with 006
CREATE TABLE IF NOT EXISTS dacp_ve_widget (ve_id VARCHAR(64));
ALTER TABLE dacp_ve_widget ADD COLUMN IF NOT EXISTS (class_name VARCHAR(128), parameters LONGTEXT);

-- APIs over stored SQL (005 web.api.ApiMeta, web.apidao.SqlQueryDao)
CREATE TABLE IF NOT EXISTS meta_service_list (
  api_id VARCHAR(64) NOT NULL PRIMARY KEY, api_name VARCHAR(128), api_cnname VARCHAR(256), api_type VARCHAR(64),
  api_database VARCHAR(64), table_name VARCHAR(128), table_keys VARCHAR(256), sql_text TEXT
);

-- tasks started over HTTP (005 me.base.controller.TaskServiceController): the job classes, the tasks and their runs
CREATE TABLE IF NOT EXISTS dag_job_cfg (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY, clazz VARCHAR(256), method VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS dag_task_cfg (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY, taskname VARCHAR(256), jobid VARCHAR(64), params TEXT, taskstate VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS dag_task_monitor (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY, taskid VARCHAR(64), invoke_Type VARCHAR(32), start_Time VARCHAR(32),
  end_time VARCHAR(32), duration VARCHAR(32), run_status VARCHAR(16), run_result TEXT, params TEXT, islatest VARCHAR(8)
);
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
-- data-quality checks, new engine (020 me.dq.check.DataCheck, checkfuncNewServ)
CREATE TABLE IF NOT EXISTS dag_dq_list (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  cktype VARCHAR(16),
  metaid VARCHAR(64),
  metaname VARCHAR(256),
  objtype VARCHAR(32),
  objname VARCHAR(256),
  dbname VARCHAR(64),
  ifincre VARCHAR(8),
  timefield VARCHAR(256),
  extendcondi VARCHAR(1024),
  cfgtype VARCHAR(16) DEFAULT 'OBJ',
  team_code VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dag_dq_rule (
  xmlid VARCHAR(64) NOT NULL,
  parentcode VARCHAR(64),
  rulecode VARCHAR(64) NOT NULL,
  ruletype VARCHAR(32),
  rulename VARCHAR(256),
  ruletext VARCHAR(1024),
  rulelevel VARCHAR(16),
  fieldname VARCHAR(128),
  funcid VARCHAR(64),
  rulecfg TEXT,
  state VARCHAR(8),
  remark VARCHAR(1024),
  alarmcfg TEXT,
  PRIMARY KEY (xmlid, rulecode)
);
-- the checkers: func_id is the class name in me.dq.checkfuncNewServ
CREATE TABLE IF NOT EXISTS dag_ckfun_list (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  func_id VARCHAR(64),
  func_type VARCHAR(16),
  func_cfg TEXT
);
INSERT IGNORE INTO dag_ckfun_list (xmlid, func_id, func_type) VALUES
  ('RangeCheckByField', 'RangeCheckByField', 'base'), ('CharCheckByField', 'CharCheckByField', 'base'),
  ('CharLenCheckByField', 'CharLenCheckByField', 'base'), ('RangeCheckByLogField', 'RangeCheckByLogField', 'base'),
  ('CharCheckByLogField', 'CharCheckByLogField', 'base'), ('CharLenCheckByLogField', 'CharLenCheckByLogField', 'base'),
  ('ThresCheckBySql', 'ThresCheckBySql', 'base'), ('RatioCheck', 'RatioCheck', 'base'), ('DimCheck', 'DimCheck', 'base'),
  ('RelationCheck', 'RelationCheck', 'base'), ('SqlScriptCheck', 'SqlScriptCheck', 'base'),
  ('JavaScriptCheck', 'JavaScriptCheck', 'base');
CREATE TABLE IF NOT EXISTS proc_global_val (
  var_name VARCHAR(64) NOT NULL PRIMARY KEY,
  sql_def VARCHAR(2048),
  var_type VARCHAR(16)
);
-- object types: the metadata table holding the objects of a type, and its log table
CREATE TABLE IF NOT EXISTS metaobjmodel (
  objtype VARCHAR(32) NOT NULL PRIMARY KEY,
  tabname VARCHAR(64),
  keyfield VARCHAR(64),
  namefield VARCHAR(64),
  logtab VARCHAR(64)
);
INSERT IGNORE INTO metaobjmodel (objtype, tabname, keyfield, namefield) VALUES ('TAB', 'tablefile', 'DATANAME', 'DATACNNAME');
CREATE TABLE IF NOT EXISTS dag_dq_incre (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  timefield VARCHAR(128),
  conditime VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS dag_dq_alarm_template (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  template_content VARCHAR(2048)
);
CREATE TABLE IF NOT EXISTS dag_dq_dim (
  typecode VARCHAR(64) NOT NULL,
  dimcode VARCHAR(128) NOT NULL,
  PRIMARY KEY (typecode, dimcode)
);
CREATE TABLE IF NOT EXISTS dag_dq_rela (
  typecode VARCHAR(64) NOT NULL,
  codea VARCHAR(128) NOT NULL,
  codeb VARCHAR(128) NOT NULL,
  PRIMARY KEY (typecode, codea, codeb)
);
CREATE TABLE IF NOT EXISTS dag_dq_rowsmary (
  op_time VARCHAR(16),
  dbname VARCHAR(64),
  tab_name VARCHAR(256),
  tab_rownum DECIMAL(20,0)
);
CREATE TABLE IF NOT EXISTS dag_dq_rsdetail (
  xmlid VARCHAR(64),
  rulecode VARCHAR(64),
  op_time VARCHAR(16),
  datavalue VARCHAR(256),
  totalstic VARCHAR(32),
  errstic VARCHAR(32),
  result VARCHAR(16),
  result_sql TEXT,
  extend_info TEXT,
  remark TEXT,
  dbname VARCHAR(64),
  rule_state VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS dag_dq_rssummary (
  op_time VARCHAR(16),
  cktype VARCHAR(16),
  xmlid VARCHAR(64),
  metaid VARCHAR(64),
  metaname VARCHAR(256),
  objtype VARCHAR(32),
  objname VARCHAR(256),
  rule_amount INT,
  rule_ok_amount INT,
  rule_err_amount INT,
  rule_excep_amount INT
);
CREATE TABLE IF NOT EXISTS dag_dq_dimresult (
  xmlid VARCHAR(64),
  rulecode VARCHAR(64),
  op_time VARCHAR(16),
  field_name VARCHAR(128),
  field_val VARCHAR(256),
  totalstic DECIMAL(20,0),
  datastic DECIMAL(20,0),
  result VARCHAR(16),
  result_sql TEXT,
  dbname VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dag_dq_relaresult (
  xmlid VARCHAR(64),
  rulecode VARCHAR(64),
  op_time VARCHAR(16),
  codea VARCHAR(256),
  codeb VARCHAR(256),
  totalstic DECIMAL(20,0),
  datastic DECIMAL(20,0),
  result VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS dag_dq_threshold (
  op_time VARCHAR(16),
  xmlid VARCHAR(64),
  metaid VARCHAR(64),
  rulecode VARCHAR(64),
  cal_val VARCHAR(64),
  min_val VARCHAR(64),
  max_val VARCHAR(64),
  result VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS dag_dq_alarm_result (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  objname VARCHAR(256),
  cktype VARCHAR(16),
  func_id VARCHAR(64),
  receiver VARCHAR(128),
  phone_num VARCHAR(128),
  alarm_level VARCHAR(32),
  alarm_content VARCHAR(2048),
  alram_status INT,
  update_time VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS wf_question_list (
  question_id VARCHAR(64) NOT NULL PRIMARY KEY,
  question_type VARCHAR(32),
  question_name VARCHAR(512),
  remark TEXT,
  state VARCHAR(32),
  creater VARCHAR(64),
  curdutyer VARCHAR(64),
  question_level VARCHAR(32),
  check_code VARCHAR(64),
  check_op_time VARCHAR(16),
  cre_date VARCHAR(32)
);
-- rule templates: the template (a dag_dq_list row) that fits an object best
CREATE TABLE IF NOT EXISTS dag_dq_modelper (
  modelid VARCHAR(64) NOT NULL,
  objtype VARCHAR(32),
  cktype VARCHAR(16),
  dbname VARCHAR(64),
  topiccode VARCHAR(64),
  cycletype VARCHAR(16),
  objname VARCHAR(256)
);
-- metadata objects and tables (also read by the metadata, team and process parts)
CREATE TABLE IF NOT EXISTS metaobj (
  xmlid VARCHAR(128) NOT NULL PRIMARY KEY,
  objname VARCHAR(256),
  objcnname VARCHAR(256),
  objtype VARCHAR(32),
  dbname VARCHAR(64),
  topiccode VARCHAR(64),
  cycletype VARCHAR(16),
  level_val VARCHAR(32),
  team_code VARCHAR(64),
  creater VARCHAR(64),
  curdutyer VARCHAR(64),
  state VARCHAR(32),
  state_date VARCHAR(32),
  eff_date VARCHAR(32),
  verseq VARCHAR(32),
  extend_cfg TEXT,
  remark VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS tablefile (
  xmlid VARCHAR(128),
  dataname VARCHAR(256),
  datacnname VARCHAR(256),
  schema_name VARCHAR(128),
  datatype VARCHAR(32),
  dbname VARCHAR(64),
  rownum_val DECIMAL(20,0),
  fieldnum INT,
  level_val VARCHAR(32),
  topiccode VARCHAR(64),
  cycletype VARCHAR(16),
  team_code VARCHAR(64),
  teamcode VARCHAR(64),
  creater VARCHAR(64),
  curdutyer VARCHAR(64),
  state VARCHAR(32),
  state_date VARCHAR(32),
  eff_date VARCHAR(32),
  datefield VARCHAR(64),
  datefmt VARCHAR(32),
  delimiter VARCHAR(16),
  verseq VARCHAR(32),
  extend_cfg TEXT,
  remark VARCHAR(1024)
);

-- data-quality checks, old engine (020 ObjDevDqCheck, ObjRunDqCheck, MetaInfo): the settings of an
-- object type (PARACODE metabase = JSON naming the rule table, its key field ...), holidays, variables
CREATE TABLE IF NOT EXISTS dqobjmodel_def (
  objcode VARCHAR(32) NOT NULL,
  attrcode VARCHAR(64),
  paracode VARCHAR(64) NOT NULL,
  ordseq INT,
  rundb VARCHAR(64),
  paratype VARCHAR(32),
  parentcode VARCHAR(64),
  paraname VARCHAR(128),
  paratext TEXT,
  refname VARCHAR(128),
  PRIMARY KEY (objcode, paracode)
);
INSERT IGNORE INTO dqobjmodel_def (objcode, paracode, paraname, paratext) VALUES ('TAB', 'metabase', '表',
  '{"tabname":"tablefile","keyfield":"dataname","nameField":"datacnname","ruletab":"dq_tab_rule","timefield":"op_time"}');
CREATE TABLE IF NOT EXISTS holiday (
  holidayid VARCHAR(32) NOT NULL PRIMARY KEY,
  holidayname VARCHAR(64),
  startid VARCHAR(16),
  endid VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS global_val (
  var_name VARCHAR(64) NOT NULL PRIMARY KEY,
  sql_def VARCHAR(2048),
  var_type VARCHAR(16)
);
-- rules of tables (metadata check) and their results per period (run check)
CREATE TABLE IF NOT EXISTS dq_tab_rule (
  dataname VARCHAR(256) NOT NULL,
  rulecode VARCHAR(64) NOT NULL,
  parentcode VARCHAR(64),
  ruletype VARCHAR(32),
  func_id VARCHAR(64),
  func_name VARCHAR(128),
  rulename VARCHAR(256),
  rulelevel VARCHAR(8),
  chkdb VARCHAR(64),
  ruledef TEXT,
  chkcycle VARCHAR(16),
  chkdate VARCHAR(16),
  chktime VARCHAR(32),
  chkresult VARCHAR(16),
  remark VARCHAR(1024),
  minval VARCHAR(64),
  maxval VARCHAR(64),
  chkremark TEXT,
  alarmdef VARCHAR(64),
  PRIMARY KEY (dataname, rulecode)
);
CREATE TABLE IF NOT EXISTS dq_tab_rule_result (
  dataname VARCHAR(256) NOT NULL,
  op_time VARCHAR(16) NOT NULL,
  rulecode VARCHAR(64) NOT NULL,
  parentcode VARCHAR(64),
  ruletype VARCHAR(32),
  func_id VARCHAR(64),
  func_name VARCHAR(128),
  rulename VARCHAR(256),
  rulelevel VARCHAR(8),
  chkdb VARCHAR(64),
  ruledef TEXT,
  chkcycle VARCHAR(16),
  chkdate VARCHAR(16),
  chktime VARCHAR(32),
  chkresult VARCHAR(16),
  remark VARCHAR(1024),
  minval VARCHAR(64),
  maxval VARCHAR(64),
  chkremark TEXT,
  alarmdef VARCHAR(64),
  curval VARCHAR(64),
  alarm_level VARCHAR(32),
  PRIMARY KEY (dataname, op_time, rulecode)
);

-- naming standards of objects (020 CheckFunStd); std_seq 99 means the last part of the name
CREATE TABLE IF NOT EXISTS meta_object_naming_std (
  std_code VARCHAR(64) NOT NULL PRIMARY KEY,
  split_char VARCHAR(8),
  table_name VARCHAR(64),
  field_name VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS meta_object_naming_std_detail (
  std_code VARCHAR(64) NOT NULL,
  std_seq INT NOT NULL,
  rela_column VARCHAR(64),
  column_name VARCHAR(128),
  naming_val VARCHAR(2048),
  PRIMARY KEY (std_code, std_seq)
);
CREATE TABLE IF NOT EXISTS table_element (
  element_code VARCHAR(64) NOT NULL PRIMARY KEY,
  element_name VARCHAR(128),
  filed_name VARCHAR(128),
  db2_type VARCHAR(64),
  hadoop_type VARCHAR(64)
);

-- baselines learned from history (020 me.stat)
CREATE TABLE IF NOT EXISTS dq_knowledge (
  objtype VARCHAR(32),
  objname VARCHAR(256),
  rulecode VARCHAR(128),
  parentcode VARCHAR(128),
  ruletype VARCHAR(32),
  rulename VARCHAR(128),
  v_min DOUBLE,
  v_max DOUBLE,
  v_avg DOUBLE,
  p_min DOUBLE,
  p_max DOUBLE,
  funk DOUBLE,
  funu DOUBLE,
  focusval DOUBLE,
  percentmid DOUBLE,
  linetype VARCHAR(32),
  linecycle VARCHAR(32),
  kurtosis DOUBLE,
  skewness DOUBLE,
  standardsqrt DOUBLE,
  pointnum INT,
  exceptpointnum INT,
  startid VARCHAR(16),
  endid VARCHAR(16),
  monexcept VARCHAR(16),
  monexceptfun2 VARCHAR(1024),
  monexceptfun1 VARCHAR(1024),
  remark VARCHAR(128),
  remark2 VARCHAR(128)
);

-- workflow lineage: process (transname) reads source, writes target (022 wfMgrController)
CREATE TABLE IF NOT EXISTS transdatamap_design (
  transname VARCHAR(128) NOT NULL,
  source VARCHAR(128) NOT NULL,
  target VARCHAR(128) NOT NULL,
  PRIMARY KEY (transname, source, target)
);
-- ---- end of issue 12 ----

-- ---- issue 13: metadata collection 021 ----
-- ---- end of issue 13 ----

-- ---- issue 14: naming standards 024 ----
-- ---- end of issue 14 ----

-- ---- issue 15: lineage parsers 023 ----
-- procedures and their steps; proc_step.sql_text holds JSON ({"sql":...,"dsName":...}, dataMigration keys) or plain SQL
-- (023 parsers); shared with other parts: each adds its columns
CREATE TABLE IF NOT EXISTS proc (proc_name VARCHAR(128) NOT NULL PRIMARY KEY);
ALTER TABLE proc ADD COLUMN IF NOT EXISTS (dbname VARCHAR(64), state VARCHAR(32), proctype VARCHAR(32), deployer VARCHAR(64), xml LONGTEXT);
CREATE TABLE IF NOT EXISTS proc_step (proc_name VARCHAR(128) NOT NULL);
ALTER TABLE proc_step ADD COLUMN IF NOT EXISTS (step_seq INT, step_code VARCHAR(64), step_type VARCHAR(32), sql_text LONGTEXT, dbname VARCHAR(256));
-- the columns of a table model, by table name (old parser: "*" in a select list)
ALTER TABLE column_val ADD COLUMN IF NOT EXISTS (dataname VARCHAR(128));
-- the dialect of each team data source, read by the batch parsers
ALTER TABLE data_trans_database ADD COLUMN IF NOT EXISTS dbtype VARCHAR(32);
-- variables and replacements applied to procedure SQL before parsing
CREATE TABLE IF NOT EXISTS proc_global_val_rel (var_name VARCHAR(128), sql_def VARCHAR(256), var_value VARCHAR(1024));
CREATE TABLE IF NOT EXISTS proc_global_val_template (var_name VARCHAR(128), template_val VARCHAR(1024));
CREATE TABLE IF NOT EXISTS dag_parser_variable (parser_key VARCHAR(512), parser_value VARCHAR(512), parser_db VARCHAR(64), seq INT);
-- batch parses: parser_params is JSON {parser_type,in_sql,in_type,sql_location,db_location,objname,target_name,target_dbname,source_dbname,dealType}
CREATE TABLE IF NOT EXISTS dag_parser_cfg (parser_code VARCHAR(64) NOT NULL PRIMARY KEY, parser_name VARCHAR(256), parser_params TEXT);
-- lineage: table level (transdatamap) and column level (transmap), with the parsers' staging tables; transdatamap and
-- transmap are shared with other parts: each adds its columns
CREATE TABLE IF NOT EXISTS transdatamap (transname VARCHAR(256));
ALTER TABLE transdatamap ADD COLUMN IF NOT EXISTS (seq VARCHAR(32), target VARCHAR(256), source VARCHAR(256), state VARCHAR(32),
  transtype VARCHAR(32), taggettype VARCHAR(32), sourcetype VARCHAR(32), remark VARCHAR(1024));
CREATE TABLE IF NOT EXISTS transmap (transname VARCHAR(256));
ALTER TABLE transmap ADD COLUMN IF NOT EXISTS (seq VARCHAR(32), targetdataname VARCHAR(256), targetcolname VARCHAR(128),
  sourcedataname VARCHAR(256), sourcecolname VARCHAR(128), transsql TEXT, state VARCHAR(32), unicode VARCHAR(512), parenunicode VARCHAR(512));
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
-- data flows, whose stored diagram (mxGraph XML) gerflowimg draws; shared with other parts: each adds its columns
CREATE TABLE IF NOT EXISTS transflow (flowcode VARCHAR(128));
ALTER TABLE transflow ADD COLUMN IF NOT EXISTS (xml LONGTEXT);
-- dimension tables gathered from the DWDB data source (dealtype dimtab)
CREATE TABLE IF NOT EXISTS dim_table (dim_id VARCHAR(64), view_name VARCHAR(256), expfields VARCHAR(1024), fielldnames VARCHAR(1024), impfields VARCHAR(256));
CREATE TABLE IF NOT EXISTS dimension (dim_rowid VARCHAR(256), dim_id VARCHAR(256), attr1 VARCHAR(256), attr2 VARCHAR(256), attr3 VARCHAR(256), attr4 VARCHAR(256), attr5 VARCHAR(256), attr6 VARCHAR(256), attr7 VARCHAR(256), attr8 VARCHAR(256));
-- ---- end of issue 15 ----

-- ---- issue 16: metadata catalogue 023 ----
-- ---- end of issue 16 ----
