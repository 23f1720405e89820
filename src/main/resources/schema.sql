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
-- API gateway (dataex): APIs, their parameters, response fields and steps
CREATE TABLE IF NOT EXISTS dacp_dataex_api (
  api_id VARCHAR(64) NOT NULL PRIMARY KEY,
  api_code VARCHAR(64),
  api_label VARCHAR(256),
  api_descr VARCHAR(1024),
  request_url VARCHAR(256),
  call_type VARCHAR(32),
  tmpl_id VARCHAR(64),
  category VARCHAR(64),
  state VARCHAR(32),
  create_dt VARCHAR(32),
  create_user VARCHAR(64),
  active_version VARCHAR(32),
  remark VARCHAR(1024),
  response_type VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS dacp_dataex_apiparam (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  api_id VARCHAR(64),
  param VARCHAR(64),
  param_name VARCHAR(256),
  range_value VARCHAR(2048),
  range_type VARCHAR(32),
  required VARCHAR(8),
  desens_inst_id VARCHAR(64),
  desens_inst_type INT
);
CREATE TABLE IF NOT EXISTS dacp_dataex_apibody (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  api_id VARCHAR(64),
  field VARCHAR(128)
);
-- step_inst: authVerify, paramsDecode, paramCheck, paramsConvert, apiModel, fileProxy, resultBodyEncode
CREATE TABLE IF NOT EXISTS dacp_dataex_api_step (
  step_id VARCHAR(64) NOT NULL PRIMARY KEY,
  api_id VARCHAR(64),
  step_name VARCHAR(128),
  step_inst VARCHAR(64),
  next_steps_id VARCHAR(64),
  pre_steps_id VARCHAR(64),
  step_cfg_val TEXT
);
-- users (password DES-encrypted) and their apps (app keys)
CREATE TABLE IF NOT EXISTS dacp_dataex_user (
  user_id VARCHAR(64) NOT NULL PRIMARY KEY,
  user_name VARCHAR(128),
  user_pwd VARCHAR(256),
  card_type VARCHAR(32),
  card_no VARCHAR(64),
  role VARCHAR(32),
  state VARCHAR(32),
  email VARCHAR(128),
  phone_no VARCHAR(32),
  create_dt DATETIME
);
CREATE TABLE IF NOT EXISTS dacp_dataex_app (
  app_key VARCHAR(64) NOT NULL PRIMARY KEY,
  app_label VARCHAR(256),
  descr VARCHAR(1024),
  user_id VARCHAR(64),
  state VARCHAR(32),
  create_dt VARCHAR(32)
);
-- permits of app keys to APIs and to response fields; desensitisation rules (rule_class_name: a codec name of com.jalnovia.dacp.crypto) and their instances
CREATE TABLE IF NOT EXISTS dacp_dataex_api_permit (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  api_id VARCHAR(64),
  apply_user VARCHAR(64),
  app_key VARCHAR(64),
  times_limit VARCHAR(32),
  traffic_limit VARCHAR(32),
  state VARCHAR(8),
  create_dt DATETIME,
  eff_time DATETIME,
  exp_time DATETIME,
  lastupd DATETIME
);
CREATE TABLE IF NOT EXISTS dacp_dataex_apibody_permit (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  api_id VARCHAR(64),
  field VARCHAR(128),
  desens_inst_id VARCHAR(64),
  desens_inst_type INT
);
CREATE TABLE IF NOT EXISTS dacp_security_desens_rule (
  rule_id VARCHAR(64) NOT NULL PRIMARY KEY,
  rule_class_name VARCHAR(256),
  rule_descr VARCHAR(1024),
  rule_name VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS dacp_security_desens_inst (
  desens_inst_id VARCHAR(64) NOT NULL PRIMARY KEY,
  app_key VARCHAR(64),
  desens_field VARCHAR(128),
  desens_inst_name VARCHAR(128),
  desens_rule_id VARCHAR(64),
  model VARCHAR(64),
  private_key VARCHAR(256),
  user_id VARCHAR(64)
);
-- call-detail records: the template of the daily tables dacp_dataex_cdr_<yyyyMMdd>, and of the monthly sums dacp_dataex_cdr_<yyyyMM>
CREATE TABLE IF NOT EXISTS dacp_dataex_cdr (
  USER_ID VARCHAR(64),
  APP_KEY VARCHAR(64),
  api_id VARCHAR(64),
  TOKEN VARCHAR(128),
  IP_ADDR VARCHAR(64),
  URI VARCHAR(512),
  REQ_METHOD VARCHAR(16),
  REQ_PARAMS VARCHAR(120),
  RESP_HEADER VARCHAR(120),
  RESP_HEADER_LEN INT,
  RESP_BODY VARCHAR(200),
  RESP_BODY_LEN INT,
  RESP_CONT_TYPE VARCHAR(128),
  RESP_TIME BIGINT,
  CHARGING_TIMES INT,
  ERR_CODE INT,
  ERR_MSG VARCHAR(32),
  SERV_HOST VARCHAR(64),
  USER_AGENT VARCHAR(256),
  create_dt DATETIME DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS dacp_dataex_cdr_sum (
  time_id VARCHAR(16),
  app_key VARCHAR(64),
  api_id VARCHAR(64),
  req_times INT,
  acc_err_times INT,
  biz_err_times INT,
  charging_times INT,
  max_resp_time BIGINT,
  min_resp_time BIGINT,
  avg_resp_time BIGINT
);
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
-- ---- end of issue 15 ----

-- ---- issue 16: metadata catalogue 023 ----
-- ---- end of issue 16 ----
