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

-- ---- platform ----
-- table models (server.MetaModelService, dp.executor.utils.DataCollectionUtils); shared with other parts: each adds its columns
CREATE TABLE IF NOT EXISTS tablefile (XMLID VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS (DBNAME VARCHAR(64), DATANAME VARCHAR(128), DATACNNAME VARCHAR(512),
  TEAM_CODE VARCHAR(64), SCHEMA_NAME VARCHAR(128), TABSPACE VARCHAR(128), EXTEND_CFG TEXT, DATEFMT VARCHAR(32),
  CREATER VARCHAR(64), EFF_DATE VARCHAR(32));
CREATE TABLE IF NOT EXISTS column_val (xmlid VARCHAR(64), colname VARCHAR(128));
ALTER TABLE column_val ADD COLUMN IF NOT EXISTS (colcnname VARCHAR(1024), datatype VARCHAR(64), length VARCHAR(32),
  precision_val VARCHAR(32), isnullable VARCHAR(8), default_value VARCHAR(512), key_seq VARCHAR(16), party_seq VARCHAR(16),
  col_seq INT);

-- OLAP fluctuation analysis (stat.olapcheck): the models, their attributes and the results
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

-- widgets of the report screens: the filter forms' auto-defined code caches (cache.DataCacheContext); shared with the reports (ve)
CREATE TABLE IF NOT EXISTS dacp_ve_widget (ve_id VARCHAR(64));
ALTER TABLE dacp_ve_widget ADD COLUMN IF NOT EXISTS (class_name VARCHAR(128), parameters LONGTEXT);

-- APIs over stored SQL (web.api.ApiMeta, web.apidao.SqlQueryDao)
CREATE TABLE IF NOT EXISTS meta_service_list (
  api_id VARCHAR(64) NOT NULL PRIMARY KEY, api_name VARCHAR(128), api_cnname VARCHAR(256), api_type VARCHAR(64),
  api_database VARCHAR(64), table_name VARCHAR(128), table_keys VARCHAR(256), sql_text TEXT
);

-- tasks started over HTTP (me.base.controller.TaskServiceController): the job classes, the tasks and their runs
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

-- ---- reports ----
-- report screens (ve.repositories.VeRepository): the reports, their pages, data stores and widgets
CREATE TABLE IF NOT EXISTS dacp_ve (
  id VARCHAR(64) NOT NULL PRIMARY KEY, name VARCHAR(256), user_id VARCHAR(64), descr VARCHAR(1024), category VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dacp_ve_page (
  id VARCHAR(64) NOT NULL, ve_id VARCHAR(64) NOT NULL, name VARCHAR(256), parent_page_id VARCHAR(64),
  page_group_id VARCHAR(64), page_group_name VARCHAR(256), seq INT, PRIMARY KEY (id, ve_id)
);
CREATE TABLE IF NOT EXISTS dacp_ve_store (
  id VARCHAR(64) NOT NULL, name VARCHAR(256), ve_id VARCHAR(64) NOT NULL, page_id VARCHAR(64), class_name VARCHAR(128),
  parameters LONGTEXT, PRIMARY KEY (id, ve_id)
);
ALTER TABLE dacp_ve_widget ADD COLUMN IF NOT EXISTS (id VARCHAR(64), name VARCHAR(256), page_id VARCHAR(64), style TEXT, seq INT);
-- the columns kept for a grid (ve.models.UserColumnDaoImpl)
CREATE TABLE IF NOT EXISTS dacp_ve_user_column (vce VARCHAR(255) NOT NULL PRIMARY KEY, column_value TEXT);
-- the KPI service stand-in's values (stubs openkpi.OpenKpiService): a KPI at a date (yyyyMMdd or yyyyMM) for a set of
-- dimension members, dims = "code=member,..." ('' for the total)
CREATE TABLE IF NOT EXISTS openkpi_value (kpi_id VARCHAR(64), op_time VARCHAR(8), dims VARCHAR(512), value DOUBLE);

-- ---- ETL, meta SQL API, FTP, ciphers ----
-- ETL schedule trigger (DingliController2016_05_03): the table to schedule, found by its name
-- in tablefile, is queued here
CREATE TABLE IF NOT EXISTS proc_schedule_target_log (
  target VARCHAR(64),
  data_time VARCHAR(32),
  trigger_flag INT,
  generate_time DATETIME
);

-- ETL interface status (DingliController2016_05_03): the check state of an interface (inter_cfg) for a data time
CREATE TABLE IF NOT EXISTS inter_log (
  inter_code VARCHAR(128),
  op_time VARCHAR(32),
  check_put_status VARCHAR(16),
  update_time DATETIME
);

-- tables, found by name (dataname) for the schedule trigger; tablefile is shared with other parts,
-- each adds its columns. inter_cfg (fullintercode, target_table) is defined with the metadata catalogue's tables.
CREATE TABLE IF NOT EXISTS tablefile (xmlid VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS dataname VARCHAR(128);

-- metadata SQL API gateway (APIDefinitionServiceImpl, list_api): one API a row, its SQL template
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

-- ---- API gateway ----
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
-- the current month's sums (on a month's last day services.DataExCdrTableName makes the next month's)
SET @cdr_month = CONCAT('CREATE TABLE IF NOT EXISTS dacp_dataex_cdr_', DATE_FORMAT(NOW(), '%Y%m'), ' LIKE dacp_dataex_cdr_sum');
PREPARE cdr_month FROM @cdr_month;
EXECUTE cdr_month;
DEALLOCATE PREPARE cdr_month;

-- ---- API portal and store ----
-- API portal: enumerations (dimension API_CATEGORY: the categories of the catalogue)
CREATE TABLE IF NOT EXISTS dacp_dataex_enum (enum_code VARCHAR(64), enum_key VARCHAR(64), enum_value VARCHAR(256));
-- the portal menu (METAMODEL, granted to user groups by METAPERMISSION), the platform's users and their groups
CREATE TABLE IF NOT EXISTS metamodel (
  modelcode VARCHAR(64) NOT NULL PRIMARY KEY,
  modelname VARCHAR(128),
  parentcode VARCHAR(64),
  images VARCHAR(256),
  remark VARCHAR(512),
  url VARCHAR(512),
  seq INT,
  state VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS metapermission (groupcode VARCHAR(64) NOT NULL, modelcode VARCHAR(64) NOT NULL, PRIMARY KEY (groupcode, modelcode));
CREATE TABLE IF NOT EXISTS metauser (username VARCHAR(64) NOT NULL PRIMARY KEY, usecnname VARCHAR(128));
CREATE TABLE IF NOT EXISTS metagroupuser (groupcode VARCHAR(64) NOT NULL, username VARCHAR(64) NOT NULL, PRIMARY KEY (groupcode, username));
-- API store: goods (state '2' on sale), their discounts, the APIs and discounts bound to them
CREATE TABLE IF NOT EXISTS dacp_dataex_goods (
  goods_id VARCHAR(64) NOT NULL PRIMARY KEY,
  goods_code VARCHAR(64),
  goods_label VARCHAR(256),
  category VARCHAR(64),
  state VARCHAR(8),
  require_order_approval VARCHAR(8),
  create_dt DATETIME
);
CREATE TABLE IF NOT EXISTS dacp_dataex_goods_discount (discount_id VARCHAR(64) NOT NULL PRIMARY KEY, discount_type VARCHAR(32), amount DOUBLE);
CREATE TABLE IF NOT EXISTS dacp_dataex_goods_api_rela (rela_id VARCHAR(64) NOT NULL PRIMARY KEY, goods_id VARCHAR(64), api_id VARCHAR(64));
CREATE TABLE IF NOT EXISTS dacp_dataex_goods_discount_rela (
  rela_id VARCHAR(64) NOT NULL PRIMARY KEY,
  goods_id VARCHAR(64),
  discount_id VARCHAR(64),
  create_dt DATETIME,
  eff_time DATETIME,
  exp_time DATETIME
);
-- orders of goods by apps, their discounts; an app's subscription and its discounts
CREATE TABLE IF NOT EXISTS dacp_dataex_goods_order (
  order_item_id VARCHAR(64) NOT NULL PRIMARY KEY,
  order_code VARCHAR(64),
  state VARCHAR(8),
  app_key VARCHAR(64),
  goods_id VARCHAR(64),
  create_dt DATETIME,
  eff_time DATETIME,
  exp_time DATETIME
);
CREATE TABLE IF NOT EXISTS dacp_dataex_goods_order_discount (
  rela_id VARCHAR(64) NOT NULL PRIMARY KEY,
  order_item_id VARCHAR(64),
  goods_id VARCHAR(64),
  discount_id VARCHAR(64),
  discount_type VARCHAR(32),
  amount DOUBLE,
  create_dt DATETIME,
  eff_time DATETIME,
  exp_time DATETIME
);
CREATE TABLE IF NOT EXISTS dacp_dataex_user_subscribe (subscr_id VARCHAR(64) NOT NULL PRIMARY KEY, app_key VARCHAR(64), state VARCHAR(8), create_dt DATETIME);
CREATE TABLE IF NOT EXISTS dacp_dataex_subscr_discount_rela (
  rela_id VARCHAR(64) NOT NULL PRIMARY KEY,
  subscr_id VARCHAR(64),
  discount_id VARCHAR(64),
  discount_type VARCHAR(32),
  amount DOUBLE,
  create_dt DATETIME,
  eff_time DATETIME,
  exp_time DATETIME
);
-- the monthly charging report (CdrLog2UpdateFtpJob): prices of the APIs, the billing id and name of the apps
CREATE TABLE IF NOT EXISTS dacp_dataex_api_unit_price (api_id VARCHAR(64) NOT NULL PRIMARY KEY, unit_price DOUBLE, tax_rate DOUBLE, lowest_consumption DOUBLE);
ALTER TABLE dacp_dataex_app ADD COLUMN IF NOT EXISTS app_id VARCHAR(64), ADD COLUMN IF NOT EXISTS app_name VARCHAR(256);

-- ---- dps tools ----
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

-- table models (batch import, stream jobs); shared with other parts, so each column is added if missing
CREATE TABLE IF NOT EXISTS tablefile (xmlid VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS dataname VARCHAR(128), ADD COLUMN IF NOT EXISTS datacnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS dbname VARCHAR(64), ADD COLUMN IF NOT EXISTS team_code VARCHAR(64),
  ADD COLUMN IF NOT EXISTS topiccode VARCHAR(64), ADD COLUMN IF NOT EXISTS extend_cfg VARCHAR(2000),
  ADD COLUMN IF NOT EXISTS eff_date DATETIME, ADD COLUMN IF NOT EXISTS creater VARCHAR(64),
  ADD COLUMN IF NOT EXISTS state VARCHAR(32), ADD COLUMN IF NOT EXISTS state_date DATETIME,
  ADD COLUMN IF NOT EXISTS curdutyer VARCHAR(64), ADD COLUMN IF NOT EXISTS verseq VARCHAR(16);
-- metaobj as the data-quality part (further down) defines it, which holds the columns used here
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
-- length and key_seq VARCHAR: the stream-job conversion reads them as strings
CREATE TABLE IF NOT EXISTS column_val (xmlid VARCHAR(64), colname VARCHAR(128));
ALTER TABLE column_val ADD COLUMN IF NOT EXISTS col_xmlid VARCHAR(64), ADD COLUMN IF NOT EXISTS dataname VARCHAR(128),
  ADD COLUMN IF NOT EXISTS colcnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS datatype VARCHAR(64), ADD COLUMN IF NOT EXISTS length VARCHAR(16),
  ADD COLUMN IF NOT EXISTS precision_val VARCHAR(16), ADD COLUMN IF NOT EXISTS isnullable VARCHAR(8),
  ADD COLUMN IF NOT EXISTS col_seq INT, ADD COLUMN IF NOT EXISTS key_seq VARCHAR(8),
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
CREATE TABLE IF NOT EXISTS proc (proc_name VARCHAR(128) NOT NULL PRIMARY KEY);
ALTER TABLE proc ADD COLUMN IF NOT EXISTS xmlid VARCHAR(64), ADD COLUMN IF NOT EXISTS proccnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS team_code VARCHAR(64), ADD COLUMN IF NOT EXISTS job_info TEXT;
CREATE TABLE IF NOT EXISTS proc_step (proc_name VARCHAR(128) NOT NULL, step_seq INT NOT NULL);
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

-- ---- team management ----
-- teams (tenants), their roles and the team object of the metadata (dps TeamController)
CREATE TABLE IF NOT EXISTS meta_team (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  team_code VARCHAR(64),
  team_name VARCHAR(128),
  team_type VARCHAR(16),
  team_mgr VARCHAR(256),
  icon_path VARCHAR(256),
  state VARCHAR(16),
  start_date VARCHAR(32),
  end_date VARCHAR(32),
  remark VARCHAR(1024),
  res_cfg VARCHAR(2000),
  team_flag VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS meta_team_role (
  team_code VARCHAR(64) NOT NULL,
  role_code VARCHAR(64) NOT NULL,
  role_name VARCHAR(128),
  role_remark VARCHAR(256),
  PRIMARY KEY (team_code, role_code)
);
-- team overview: the team's development figures by title
CREATE TABLE IF NOT EXISTS dps_team_dev_detail (
  team_code VARCHAR(64) NOT NULL,
  location VARCHAR(32) NOT NULL,
  title VARCHAR(128) NOT NULL,
  obj VARCHAR(128) NOT NULL,
  obj_content VARCHAR(1000),
  PRIMARY KEY (team_code, location, title, obj)
);
-- the function objects a team may be granted, and the grants
CREATE TABLE IF NOT EXISTS dps_team_obj (
  obj_code VARCHAR(64) NOT NULL PRIMARY KEY,
  obj_name VARCHAR(128),
  parent_code VARCHAR(64),
  obj_url VARCHAR(512),
  obj_icon VARCHAR(256),
  type VARCHAR(32),
  isaudit VARCHAR(8),
  seq INT
);
CREATE TABLE IF NOT EXISTS dps_team_obj_permision (obj_code VARCHAR(64) NOT NULL, team_code VARCHAR(64) NOT NULL,
  PRIMARY KEY (obj_code, team_code));
-- team API permissions: the functions (grouped by apply) and the teams' grants
ALTER TABLE proc_func_def_java ADD COLUMN IF NOT EXISTS apply VARCHAR(128), ADD COLUMN IF NOT EXISTS memo VARCHAR(256),
  ADD COLUMN IF NOT EXISTS remark VARCHAR(1000);
CREATE TABLE IF NOT EXISTS meta_team_func (team_code VARCHAR(64) NOT NULL, func_code VARCHAR(64) NOT NULL,
  PRIMARY KEY (team_code, func_code));
-- table grants: the tables of a grant, their log, the tables a team was granted, the tables open to grant
CREATE TABLE IF NOT EXISTS tableall (
  xmlid VARCHAR(64) NOT NULL,
  dbname VARCHAR(64),
  dataname VARCHAR(128) NOT NULL,
  schema_name VARCHAR(128),
  PRIMARY KEY (xmlid, dataname)
);
CREATE TABLE IF NOT EXISTS audit_log (
  id INT NOT NULL PRIMARY KEY,
  seq_no VARCHAR(256),
  exec_lang VARCHAR(2000),
  exec_db VARCHAR(512),
  exec_status VARCHAR(8),
  fail_reason VARCHAR(2000),
  exec_time VARCHAR(19),
  xmlid VARCHAR(256),
  user_name VARCHAR(64),
  action VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS meta_team_object (
  xmlid VARCHAR(64) NOT NULL,
  team_code VARCHAR(64) NOT NULL,
  objname VARCHAR(128),
  read_right VARCHAR(32),
  apply_user VARCHAR(64),
  audit_status VARCHAR(32),
  read_para VARCHAR(1000),
  PRIMARY KEY (xmlid, team_code)
);
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS open_state VARCHAR(16);
-- tenant resources (queue, HDFS folder, Hive database) and the Ranger policies of table grants
CREATE TABLE IF NOT EXISTS ocdp_audit_info (
  team_code VARCHAR(64) NOT NULL,
  type VARCHAR(16) NOT NULL,
  res_cfg VARCHAR(2000),
  status VARCHAR(16),
  remark VARCHAR(1000),
  PRIMARY KEY (team_code, type)
);
CREATE TABLE IF NOT EXISTS ocdp_ranger_policy (
  policy_name VARCHAR(256) NOT NULL,
  id VARCHAR(64) NOT NULL,
  type VARCHAR(16) NOT NULL,
  remark VARCHAR(1000),
  PRIMARY KEY (policy_name, type)
);
-- where the tenant resources are made: Ambari, Ranger (stand-ins in stubs/, this program on port 8080, see
-- README), Hadoop's local file system for HDFS, the data source HIVE_TENANT for Hive (MariaDB stands in)
INSERT IGNORE INTO meta_web_property (pro_key, pro_value) VALUES
  ('com.jalnovia.dacp.dps.ocdp4.ambariUrl', 'http://localhost:8080/stubs/ambari/api/v1/clusters/dacp'),
  ('com.jalnovia.dacp.dps.ocdp4.requests_hosts', 'localhost'),
  ('com.jalnovia.dacp.dps.ocdp4.rangerUrl', 'http://localhost:8080/stubs/ranger/service/public/v2/api/policy'),
  ('com.jalnovia.dacp.dps.ocdp4.hadoop.nameService', 'file:///'),
  ('com.jalnovia.dacp.dps.ocdp4.hadoop.remoteUser', 'dacp'),
  ('com.jalnovia.dacp.dps.ocdp4.hiveDbname', 'HIVE_TENANT');
INSERT IGNORE INTO metadbcfg (dbname, cnname, driverClassName, url, username, password) VALUES
  ('HIVE_TENANT', 'tenant databases', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/', 'dacp', 'uX4xRq3/aX8=');

-- ---- team files ----
-- the teams' servers (SSH/SFTP or FTP; password in plain text)
CREATE TABLE IF NOT EXISTS meta_team_server_list (
  server_id VARCHAR(64) NOT NULL PRIMARY KEY,
  server_code VARCHAR(64),
  server_name VARCHAR(128),
  team_code VARCHAR(64),
  server_ip VARCHAR(64),
  server_port VARCHAR(8),
  server_user VARCHAR(64),
  server_pwd VARCHAR(128),
  server_workdir VARCHAR(512),
  server_type VARCHAR(16),
  res_type VARCHAR(8)
);
ALTER TABLE metaedimdef ADD COLUMN IF NOT EXISTS remark VARCHAR(1000);

-- data upload into Hive and export to a server or 4A: their logs
CREATE TABLE IF NOT EXISTS data_upload_log (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  team_code VARCHAR(64),
  run_env VARCHAR(16),
  username VARCHAR(64),
  file_name VARCHAR(512),
  file_dir VARCHAR(512),
  file_ftp_dir VARCHAR(512),
  file_size BIGINT,
  state VARCHAR(8),
  server_code VARCHAR(64),
  dbname VARCHAR(64),
  tablename VARCHAR(128),
  encoding VARCHAR(32),
  remark VARCHAR(4000),
  eff_date VARCHAR(19)
);
CREATE TABLE IF NOT EXISTS data_download_log (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  team_code VARCHAR(64),
  run_env VARCHAR(16),
  username VARCHAR(64),
  file_name VARCHAR(512),
  dir VARCHAR(512),
  target_dir VARCHAR(512),
  file_size BIGINT,
  state VARCHAR(8),
  server_code VARCHAR(64),
  dbname VARCHAR(64),
  tablename VARCHAR(128),
  encoding VARCHAR(32),
  remark VARCHAR(4000),
  eff_date VARCHAR(19),
  target_server_code VARCHAR(64),
  type VARCHAR(8)
);

-- team file manager: the files' state and the operation log
CREATE TABLE IF NOT EXISTS tbl_file_upload (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  file_name VARCHAR(512),
  team_code VARCHAR(64),
  file_or_data VARCHAR(8),
  message VARCHAR(4000),
  process_message TEXT,
  file_state VARCHAR(8),
  file_time VARCHAR(19),
  file_url VARCHAR(512),
  run_env VARCHAR(16),
  server_id VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS meta_team_file_log (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY,
  operation_data VARCHAR(4000),
  operation_type VARCHAR(16),
  file_name VARCHAR(512),
  file_path VARCHAR(1024),
  create_time VARCHAR(19),
  team_code VARCHAR(64),
  user_name VARCHAR(64),
  user_id VARCHAR(64),
  dbname VARCHAR(64),
  tableid VARCHAR(64),
  run_env VARCHAR(16)
);
-- the local folder of uploads; the 4A host's list of users (on the SSH host, see README) and its login
INSERT IGNORE INTO meta_web_property (pro_key, pro_value) VALUES
  ('com.jalnovia.dacp.dps.webUploadPath', '/tmp/dacp/webupload'),
  ('com.jalnovia.dacp.dps.4A.fileFtp', '127.0.0.1&22&dacp&dacp&/home/dacp/4a-host/4a_users.txt'),
  ('com.jalnovia.dacp.dps.4A.ftpInfo', '127.0.0.1&22&dacp&dacp');

-- ---- data quality, lineage ----
-- data-quality checks, new engine (me.dq.check.DataCheck, checkfuncNewServ)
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

-- data-quality checks, old engine (ObjDevDqCheck, ObjRunDqCheck, MetaInfo): the settings of an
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

-- naming standards of objects (CheckFunStd); std_seq 99 means the last part of the name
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

-- baselines learned from history (me.stat)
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

-- workflow lineage: process (transname) reads source, writes target (wfMgrController)
CREATE TABLE IF NOT EXISTS transdatamap_design (
  transname VARCHAR(128) NOT NULL,
  source VARCHAR(128) NOT NULL,
  target VARCHAR(128) NOT NULL,
  PRIMARY KEY (transname, source, target)
);

-- ---- metadata collection ----
-- metadata collection (reldb.CollectionService): versions, collected tables, columns and views
CREATE TABLE IF NOT EXISTS dag_clt_version (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY, dbname VARCHAR(64), operatetime VARCHAR(32), opertor VARCHAR(64),
  collectstatus VARCHAR(16), analysisstatus VARCHAR(16), islatest VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS tableall_cj (
  xmlid VARCHAR(255), dbname VARCHAR(64), schema_name VARCHAR(128), modeltab VARCHAR(128), dataname VARCHAR(128),
  datatype VARCHAR(32), rownum_val VARCHAR(32), eff_date VARCHAR(32), state_date VARCHAR(32), collectno VARCHAR(64),
  collecttime VARCHAR(32), islatest VARCHAR(8), data_size VARCHAR(32), DATACNNAME VARCHAR(512),
  KEY idx_tableall_cj (dbname, collectno)
);
CREATE TABLE IF NOT EXISTS columnall_cj (
  xmlid VARCHAR(255), dbname VARCHAR(64), schema_name VARCHAR(128), modeltab VARCHAR(128), dataname VARCHAR(128),
  colname VARCHAR(128), datatype VARCHAR(64), col_length VARCHAR(32), default_value VARCHAR(512), colcnname VARCHAR(1024),
  col_seq VARCHAR(16), isnullable VARCHAR(8), collectno VARCHAR(64), islatest VARCHAR(8),
  KEY idx_columnall_cj (dbname, dataname, collectno)
);
CREATE TABLE IF NOT EXISTS dag_clt_views (
  xmlid VARCHAR(64), clt_no VARCHAR(64), clt_time VARCHAR(32), table_catalog VARCHAR(512), table_schema VARCHAR(128),
  table_name VARCHAR(128), view_definition LONGTEXT, check_option VARCHAR(30), is_updatable VARCHAR(8), definer VARCHAR(384),
  security_type VARCHAR(16), character_set_client VARCHAR(32), collation_connection VARCHAR(64), islatest VARCHAR(8), dbname VARCHAR(64)
);
-- the metadata store the collection merges into (shared with the catalogue and the naming standards: each part adds the columns it uses)
CREATE TABLE IF NOT EXISTS tablefile (XMLID VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS (DATANAME VARCHAR(128), DATACNNAME VARCHAR(512), SCHEMA_NAME VARCHAR(128),
  DATATYPE VARCHAR(32), DBNAME VARCHAR(64), ROWNUM_VAL FLOAT, EFF_DATE DATE, CREATER VARCHAR(64), fieldnum DOUBLE,
  state_date DATE, topiccode VARCHAR(64));
CREATE TABLE IF NOT EXISTS column_val (xmlid VARCHAR(64), colname VARCHAR(128));
ALTER TABLE column_val ADD COLUMN IF NOT EXISTS (dataname VARCHAR(128), colcnname VARCHAR(1024), datatype VARCHAR(64),
  length VARCHAR(32), isnullable VARCHAR(8), col_seq INT, default_value VARCHAR(512));
CREATE TABLE IF NOT EXISTS tableview (XMLID VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tableview ADD COLUMN IF NOT EXISTS (DBNAME VARCHAR(64), VIEW_NAME VARCHAR(128), SCHEMA_NAME VARCHAR(128),
  VIEW_SQL LONGTEXT, DATATYPE VARCHAR(8), TABNAME VARCHAR(128));

-- data copied by SQL (relationbase.RelationDataBase, DataMigration): run log and the collected catalog with history
CREATE TABLE IF NOT EXISTS dag_collect_monitor (
  xmlid VARCHAR(64), starttime VARCHAR(32), endtime VARCHAR(32), status VARCHAR(64), duration BIGINT,
  source VARCHAR(64), target VARCHAR(64), sour_record INT, targ_record INT
);
CREATE TABLE IF NOT EXISTS dag_collect_table (
  xmlid VARCHAR(255), dataname VARCHAR(128), datacnname VARCHAR(512), team_code VARCHAR(64), schema_name VARCHAR(128),
  datatype VARCHAR(32), dbname VARCHAR(64), tabspace VARCHAR(64), level_val VARCHAR(32), splittype VARCHAR(32),
  topicname VARCHAR(64), fieldnum INT, tabsizes VARCHAR(32), rownum_val VARCHAR(32), creater VARCHAR(64), state VARCHAR(16),
  remark VARCHAR(512), updatetime VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS dag_collect_table_his LIKE dag_collect_table;
ALTER TABLE dag_collect_table_his ADD COLUMN IF NOT EXISTS baktime VARCHAR(32);
CREATE TABLE IF NOT EXISTS dag_collect_columns (
  xmlid VARCHAR(255), dbname VARCHAR(64), dataname VARCHAR(128), colname VARCHAR(128), colcnname VARCHAR(1024),
  datatype VARCHAR(64), length VARCHAR(32), remark VARCHAR(512), isnullable VARCHAR(8), precision_val VARCHAR(16),
  col_seq VARCHAR(16), index_seq VARCHAR(16), party_seq VARCHAR(16), fktabname VARCHAR(128), fkcolname VARCHAR(128),
  creater VARCHAR(64), state VARCHAR(16), updatetime VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS dag_collect_columns_his LIKE dag_collect_columns;
ALTER TABLE dag_collect_columns_his ADD COLUMN IF NOT EXISTS baktime VARCHAR(32);

-- files on hosts over FTP/SSH (file.FileMetaCollect) and host disks (host.HostMetaCollect), with history
CREATE TABLE IF NOT EXISTS dag_collect_file (
  xmlid VARCHAR(64), host VARCHAR(128), filename VARCHAR(512), filetype VARCHAR(64), filepath VARCHAR(1024), filesize BIGINT,
  fileperm VARCHAR(16), lastmodifytime VARCHAR(32), usergroup VARCHAR(64), createtime VARCHAR(32), updatetime VARCHAR(32),
  KEY idx_dag_collect_file (xmlid)
);
CREATE TABLE IF NOT EXISTS dag_collect_file_his LIKE dag_collect_file;
ALTER TABLE dag_collect_file_his ADD COLUMN IF NOT EXISTS baktime VARCHAR(32);
CREATE TABLE IF NOT EXISTS dag_collect_host (
  xmlid VARCHAR(64), ip VARCHAR(128), filesystem VARCHAR(256), filetype VARCHAR(32), size_val VARCHAR(32), used VARCHAR(32),
  available VARCHAR(32), usedpercent VARCHAR(8), mountpoint VARCHAR(512), collecttime VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS dag_collect_host_his LIKE dag_collect_host;
ALTER TABLE dag_collect_host_his ADD COLUMN IF NOT EXISTS baktime VARCHAR(32);

-- HBase collection (MetaHbaseGathercontroller): its settings (xmlid 'HBASECONCFG', params JSON) and the
-- region and column-family tables that params may name, columns in the order the job writes them
CREATE TABLE IF NOT EXISTS dag_collect_cfg (xmlid VARCHAR(64) NOT NULL PRIMARY KEY, params TEXT);
CREATE TABLE IF NOT EXISTS dag_collect_hbase_region (
  table_name VARCHAR(256), server VARCHAR(256), regionname VARCHAR(512), serverstartcode VARCHAR(32),
  seqnumduringopen VARCHAR(32), startkey VARCHAR(512), endkey VARCHAR(512), encode VARCHAR(64), regionid VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS dag_collect_hbase_cf (
  table_name VARCHAR(256), cf_name VARCHAR(256), bloomfilter VARCHAR(16), encode_on_disk VARCHAR(16), max_versions VARCHAR(16),
  in_memory VARCHAR(8), keep_deleted_cells VARCHAR(8), data_block_encoding VARCHAR(16), compression VARCHAR(16),
  ttl VARCHAR(16), min_versions VARCHAR(16), block_cache VARCHAR(8), blocksize VARCHAR(16)
);

-- ---- naming standards ----
-- naming standards (me.std): the tables and columns audited, more columns of the shared tables
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS (LEVEL_VAL VARCHAR(32), TOPICCODE VARCHAR(64));
ALTER TABLE column_val ADD COLUMN IF NOT EXISTS (DATANAME VARCHAR(256), REMARK VARCHAR(1024), SCALE VARCHAR(32),
  INDEX_SEQ VARCHAR(16), FKTABNAME VARCHAR(256), FKCOLNAME VARCHAR(128), ENDPOS VARCHAR(32), EFF_DATE VARCHAR(32),
  CREATER VARCHAR(64), STATE_DATE VARCHAR(32), STATE VARCHAR(32), UNICODE VARCHAR(32), ISPRIMARYKEY VARCHAR(8));
-- audit rules by layer and topic (FUNC_ID STD_TABLEPREFIX, STD_TABLESUFFIX, STD_TABLELENGTH, STD_TABLECN, STD_COLUMNCN)
CREATE TABLE IF NOT EXISTS std_table_rule (
  RULECODE VARCHAR(64), RULENAME VARCHAR(256), PARENTCODE VARCHAR(64), RULETYPE VARCHAR(64), FUNC_ID VARCHAR(64),
  FUNC_NAME VARCHAR(256), RULELEVEL VARCHAR(32), RULETOPIC VARCHAR(64), RULEDEF VARCHAR(512), REMARK VARCHAR(1024)
);
-- words of a name left out of the dictionary (std_type 0: of table and column names)
CREATE TABLE IF NOT EXISTS std_keywords (KEYWORD VARCHAR(128), STATUE VARCHAR(8), STD_TYPE VARCHAR(8));
-- the standard word dictionary, the words split from names while it is built, the words the audit missed
CREATE TABLE IF NOT EXISTS std_dictionary (
  XMLID VARCHAR(64), ENWORD VARCHAR(128), CNWORD VARCHAR(256), SIMI_ENWORD VARCHAR(1024), SIMI_CNWORD VARCHAR(1024),
  ENWORD_COUNT INT, STATUE VARCHAR(8), STD_TYPE VARCHAR(8), DATA_SRC VARCHAR(8), CREATE_DATE DATE, UPDATE_TIME DATETIME,
  REMARK VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS std_dictionary_temp (
  WORD VARCHAR(128), WORD_COUNT INT, SENTENCE VARCHAR(256), STATUE VARCHAR(8), STD_TYPE VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS std_dictionary_tips (
  SEGWORD VARCHAR(128), REMARK VARCHAR(1024), STD_TYPE VARCHAR(8), IS_MAINTAIN VARCHAR(8), TIPS_TIME VARCHAR(32)
);
-- audit results: per rule, per column, and the tables that could not be audited
CREATE TABLE IF NOT EXISTS std_table_result (
  XMLID VARCHAR(128), DBNAME VARCHAR(64), RULETOPIC VARCHAR(64), RULELEVEL VARCHAR(32), DATANAME VARCHAR(256),
  OP_TIME VARCHAR(8), RULECODE VARCHAR(64), PARENTCODE VARCHAR(64), RULETYPE VARCHAR(64), FUNC_ID VARCHAR(64),
  FUNC_NAME VARCHAR(256), RULENAME VARCHAR(256), RULEDEF VARCHAR(512), REMARK VARCHAR(1024), CHKRESULT VARCHAR(8),
  CHKDATE VARCHAR(32), CHKREMARK TEXT
);
CREATE TABLE IF NOT EXISTS std_table_column_result (
  XMLID VARCHAR(128), DBNAME VARCHAR(64), DATANAME VARCHAR(256), COLUMNNAME VARCHAR(128), COLUMNCNNAME VARCHAR(1024),
  RULENAME VARCHAR(256), RULELEVEL VARCHAR(32), RULEDEF VARCHAR(512), REMARK VARCHAR(1024), CHKDATE VARCHAR(32),
  CHKRESULT VARCHAR(8), CHKREMARK TEXT
);
CREATE TABLE IF NOT EXISTS std_table_result_log (
  XMLID VARCHAR(128), DBNAME VARCHAR(64), DATANAME VARCHAR(256), FAILE_CAUSE VARCHAR(1024), FAILE_TIME VARCHAR(32)
);
-- the field industry dictionary: words matched by column (element_val = colname), the dictionary, its
-- generated candidates (and their history) and the rows of its Excel imports
CREATE TABLE IF NOT EXISTS std_tablefield_rule (
  ELEMENT_CODE VARCHAR(64), ELEMENT_NAME VARCHAR(256), ELEMENT_VAL VARCHAR(128), DB_TYPE VARCHAR(64),
  DATA_TYPE VARCHAR(64), BUSI_TYPE VARCHAR(64), TEC_TYPE VARCHAR(64), REMARK VARCHAR(1024), VERSION_VAL VARCHAR(32),
  EFF_DATE DATETIME, CREATER VARCHAR(64), STATE_VAL VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS std_field_dictionary (
  XMLID VARCHAR(64), COL_ENNAME VARCHAR(128), COL_CNNAME VARCHAR(256), DATA_SRC VARCHAR(8), CREATER VARCHAR(64),
  CREATE_DATE DATE, STATE_VAL VARCHAR(8), REMARK VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS std_field_dictionary_filter (
  XMLID VARCHAR(64), GROUP_XMLID VARCHAR(64), COL_ENNAME VARCHAR(128), COL_CNNAME VARCHAR(256), DATA_TYPE VARCHAR(64),
  DATA_LENGTH VARCHAR(32), DATA_SRC VARCHAR(8), CREATER VARCHAR(64), CREATE_DATE DATE, STATE_VAL VARCHAR(8),
  REMARK VARCHAR(1024), GROUP_COUNT INT
);
CREATE TABLE IF NOT EXISTS std_field_dictionary_filter_his (
  HIS_XMLID VARCHAR(64), HIS_TIME DATETIME, XMLID VARCHAR(64), GROUP_XMLID VARCHAR(64), COL_ENNAME VARCHAR(128),
  COL_CNNAME VARCHAR(256), DATA_TYPE VARCHAR(64), DATA_LENGTH VARCHAR(32), DATA_SRC VARCHAR(8), CREATER VARCHAR(64),
  CREATE_DATE DATE, STATE_VAL VARCHAR(8), REMARK VARCHAR(1024), GROUP_COUNT INT
);
CREATE TABLE IF NOT EXISTS std_field_dictionary_uplist (
  XMLID VARCHAR(64), UP_TIME DATETIME, COL_ENNAME VARCHAR(128), COL_CNNAME VARCHAR(256), REMARK VARCHAR(1024),
  UP_FLAG VARCHAR(8), UP_MESSAGE VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS std_dictionary_uplist (
  XMLID VARCHAR(64), UP_TIME DATETIME, ENWORD VARCHAR(128), CNWORD VARCHAR(256), SIMI_ENWORD VARCHAR(1024),
  SIMI_CNWORD VARCHAR(1024), REMARK VARCHAR(1024), UP_FLAG VARCHAR(8), UP_MESSAGE VARCHAR(1024)
);
-- indicator names and the results of their similarity check
CREATE TABLE IF NOT EXISTS stat_zb_def (ZB_NAME VARCHAR(256));
CREATE TABLE IF NOT EXISTS std_kpi_rule_result (
  ZB_NAME VARCHAR(256), SIMI_THRESHOLD VARCHAR(16), SAMECNT INT, SIMICNT INT, DETAIL TEXT, UPDATE_TIME DATETIME
);
-- the rule functions (is_repeat 1: a rule name may hold several definitions, not the same one twice;
-- 2: one rule of a name per topic and model) and the rules kept by topic
CREATE TABLE IF NOT EXISTS std_func (FUNC_ID VARCHAR(64) NOT NULL PRIMARY KEY, IS_REPEAT VARCHAR(8));
INSERT IGNORE INTO std_func (FUNC_ID, IS_REPEAT) VALUES ('STD_TABLEPREFIX', '1'), ('STD_TABLESUFFIX', '1'),
  ('STD_TABLELENGTH', '2'), ('STD_TABLECN', '2'), ('STD_COLUMNCN', '2');
CREATE TABLE IF NOT EXISTS std_topic_rule (
  RULECODE VARCHAR(64), RULENAME VARCHAR(256), REFMODEL VARCHAR(128), RULETYPE VARCHAR(64), FUNC_ID VARCHAR(64),
  RULEDEF VARCHAR(512), RULELEVEL VARCHAR(32), RULETOPIC VARCHAR(64), DBNAME VARCHAR(64)
);

-- ---- lineage parsers ----
-- procedures and their steps; proc_step.sql_text holds JSON ({"sql":...,"dsName":...}, dataMigration keys) or plain SQL
-- (parsers); shared with other parts: each adds its columns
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

-- ---- metadata catalogue ----
-- catalogue: tables and their columns (MetaTable/MetaColumn, imports, compare, DDL, export); shared tables get the
-- columns the catalogue uses added
CREATE TABLE IF NOT EXISTS tablefile (xmlid VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS dataname VARCHAR(128),
  ADD COLUMN IF NOT EXISTS datacnname VARCHAR(256), ADD COLUMN IF NOT EXISTS team_code VARCHAR(64),
  ADD COLUMN IF NOT EXISTS schema_name VARCHAR(64), ADD COLUMN IF NOT EXISTS datatype VARCHAR(32),
  ADD COLUMN IF NOT EXISTS dbname VARCHAR(64), ADD COLUMN IF NOT EXISTS tabspace VARCHAR(64),
  ADD COLUMN IF NOT EXISTS index_tabspace VARCHAR(64), ADD COLUMN IF NOT EXISTS level_val VARCHAR(32),
  ADD COLUMN IF NOT EXISTS rightlevel VARCHAR(32), ADD COLUMN IF NOT EXISTS splittype VARCHAR(32),
  ADD COLUMN IF NOT EXISTS topiccode VARCHAR(64), ADD COLUMN IF NOT EXISTS topicname VARCHAR(128),
  ADD COLUMN IF NOT EXISTS cycletype VARCHAR(32), ADD COLUMN IF NOT EXISTS compression VARCHAR(32),
  ADD COLUMN IF NOT EXISTS fieldnum DOUBLE, ADD COLUMN IF NOT EXISTS tabsizes FLOAT,
  ADD COLUMN IF NOT EXISTS rownum_val FLOAT, ADD COLUMN IF NOT EXISTS refcount DOUBLE,
  ADD COLUMN IF NOT EXISTS remark VARCHAR(1024), ADD COLUMN IF NOT EXISTS eff_date DATE,
  ADD COLUMN IF NOT EXISTS creater VARCHAR(64), ADD COLUMN IF NOT EXISTS state VARCHAR(32),
  ADD COLUMN IF NOT EXISTS state_date DATE, ADD COLUMN IF NOT EXISTS data_updatetime DATE,
  ADD COLUMN IF NOT EXISTS developer VARCHAR(64), ADD COLUMN IF NOT EXISTS curdutyer VARCHAR(64),
  ADD COLUMN IF NOT EXISTS verseq DOUBLE, ADD COLUMN IF NOT EXISTS designer VARCHAR(64),
  ADD COLUMN IF NOT EXISTS auditer VARCHAR(64), ADD COLUMN IF NOT EXISTS curtaskcode VARCHAR(64),
  ADD COLUMN IF NOT EXISTS pirvot_level VARCHAR(32), ADD COLUMN IF NOT EXISTS open_state VARCHAR(32),
  ADD COLUMN IF NOT EXISTS extend_cfg VARCHAR(1024), ADD COLUMN IF NOT EXISTS datefield VARCHAR(64),
  ADD COLUMN IF NOT EXISTS datefmt VARCHAR(32), ADD COLUMN IF NOT EXISTS delimiter VARCHAR(16);
CREATE TABLE IF NOT EXISTS column_val (xmlid VARCHAR(64), colname VARCHAR(128));
ALTER TABLE column_val ADD COLUMN IF NOT EXISTS dataname VARCHAR(128),
  ADD COLUMN IF NOT EXISTS colcnname VARCHAR(256), ADD COLUMN IF NOT EXISTS datatype VARCHAR(64),
  ADD COLUMN IF NOT EXISTS length VARCHAR(32), ADD COLUMN IF NOT EXISTS remark VARCHAR(1024),
  ADD COLUMN IF NOT EXISTS isnullable VARCHAR(8), ADD COLUMN IF NOT EXISTS isprimarykey INT,
  ADD COLUMN IF NOT EXISTS precision_val INT, ADD COLUMN IF NOT EXISTS scale INT,
  ADD COLUMN IF NOT EXISTS col_seq INT, ADD COLUMN IF NOT EXISTS key_seq INT, ADD COLUMN IF NOT EXISTS index_seq INT,
  ADD COLUMN IF NOT EXISTS party_seq INT, ADD COLUMN IF NOT EXISTS fktabname VARCHAR(128),
  ADD COLUMN IF NOT EXISTS fkcolname VARCHAR(128), ADD COLUMN IF NOT EXISTS startpos DOUBLE,
  ADD COLUMN IF NOT EXISTS endpos DOUBLE, ADD COLUMN IF NOT EXISTS eff_date DATE,
  ADD COLUMN IF NOT EXISTS creater VARCHAR(64), ADD COLUMN IF NOT EXISTS state_date DATE,
  ADD COLUMN IF NOT EXISTS state VARCHAR(32), ADD COLUMN IF NOT EXISTS unicode VARCHAR(64),
  ADD COLUMN IF NOT EXISTS `offset` DOUBLE, ADD COLUMN IF NOT EXISTS team_code VARCHAR(64),
  ADD COLUMN IF NOT EXISTS default_value VARCHAR(256), ADD COLUMN IF NOT EXISTS verseq INT,
  ADD COLUMN IF NOT EXISTS colum_rule VARCHAR(256), ADD COLUMN IF NOT EXISTS order_seq VARCHAR(32),
  ADD COLUMN IF NOT EXISTS segment_seq VARCHAR(32), ADD COLUMN IF NOT EXISTS col_xmlid VARCHAR(64),
  ADD COLUMN IF NOT EXISTS coding VARCHAR(64);
-- other catalogue objects (MetaKpi, MetaInter, MetaProc, MetaApp) and the generic object list
CREATE TABLE IF NOT EXISTS dag_meta_zb (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY, zb_code VARCHAR(64), zb_name VARCHAR(256), zb_type VARCHAR(32),
  dbname VARCHAR(64), cycletype VARCHAR(32), topiccode VARCHAR(64), zb_metrics VARCHAR(256), zb_dim VARCHAR(256),
  zb_unit VARCHAR(64), busi_descr VARCHAR(1024), zb_scope_code VARCHAR(64), segment VARCHAR(512),
  source_tab VARCHAR(256), source_proc VARCHAR(256), source_zb VARCHAR(256), tech_descr VARCHAR(1024),
  creater VARCHAR(64), create_date DATE, curdutyer VARCHAR(64), state VARCHAR(32), state_date DATE,
  team_code VARCHAR(64), verseq VARCHAR(32), remark VARCHAR(1024), op_time VARCHAR(32), cur_value VARCHAR(32),
  min_value VARCHAR(32), max_value VARCHAR(32), alerm_value VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS kpi_scope_def (kpi_scope_code VARCHAR(64) NOT NULL PRIMARY KEY, scope_sql TEXT);
CREATE TABLE IF NOT EXISTS inter_cfg (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY, fullintercode VARCHAR(128), inter_no VARCHAR(64), inter_name VARCHAR(256),
  inter_busi_type VARCHAR(64), inter_type VARCHAR(64), inter_cycle VARCHAR(32), inter_source VARCHAR(128),
  source_table VARCHAR(128), status INT, inter_num INT, active_time DATETIME, end_time DATETIME, update_time DATETIME,
  data_offset INT, dir_offset INT, target_table VARCHAR(128), level_val INT, db_crt_sql TEXT, union_sql TEXT,
  rename_sql TEXT, dataregion VARCHAR(64), sourcesys VARCHAR(64), extractmethod VARCHAR(64), sourcedir VARCHAR(256),
  checktype VARCHAR(64), filenum BIGINT, filesize BIGINT, pri_level VARCHAR(32), delimiter VARCHAR(16),
  tablepartition VARCHAR(64), std_time VARCHAR(32), extendname VARCHAR(64), filenamefilter VARCHAR(256),
  filejudge VARCHAR(64), unitjudge VARCHAR(64), sourcedataduration VARCHAR(64), sourcedburi VARCHAR(256),
  sourcedbusername VARCHAR(64), sourcedbpwd VARCHAR(128), sourcedbport VARCHAR(16), sourcedbtablename VARCHAR(128),
  char_type VARCHAR(32), enable_merge VARCHAR(16), link_dutyer VARCHAR(64), remark VARCHAR(1024),
  check_file_path VARCHAR(256), creater VARCHAR(64), curdutyer VARCHAR(64), businesstype VARCHAR(64),
  batch_no VARCHAR(64), file_start_row INT, reset_batch_time VARCHAR(32), delimit_length VARCHAR(32),
  scan_depthwise VARCHAR(16), arrive_std_time VARCHAR(32)
);
-- proc and transflow (also lineage tables of the parsers): the columns of the catalogue are added to them
CREATE TABLE IF NOT EXISTS proc (proc_name VARCHAR(128) NOT NULL PRIMARY KEY);
ALTER TABLE proc ADD COLUMN IF NOT EXISTS xmlid VARCHAR(64), ADD COLUMN IF NOT EXISTS proccnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS dbname VARCHAR(64), ADD COLUMN IF NOT EXISTS topiccode VARCHAR(64),
  ADD COLUMN IF NOT EXISTS cycletype VARCHAR(32), ADD COLUMN IF NOT EXISTS creater VARCHAR(64),
  ADD COLUMN IF NOT EXISTS curdutyer VARCHAR(64), ADD COLUMN IF NOT EXISTS state VARCHAR(32),
  ADD COLUMN IF NOT EXISTS state_date DATE, ADD COLUMN IF NOT EXISTS team_code VARCHAR(64),
  ADD COLUMN IF NOT EXISTS xml LONGTEXT, ADD COLUMN IF NOT EXISTS remark VARCHAR(1024);
CREATE TABLE IF NOT EXISTS dacp_app_info (
  appcode VARCHAR(64) NOT NULL PRIMARY KEY, app_name VARCHAR(256), app_tables TEXT, app_proc TEXT
);
CREATE TABLE IF NOT EXISTS transflow (flowcode VARCHAR(128));
ALTER TABLE transflow ADD COLUMN IF NOT EXISTS xmlid VARCHAR(64), ADD COLUMN IF NOT EXISTS flowname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS dbname VARCHAR(64), ADD COLUMN IF NOT EXISTS topiccode VARCHAR(64),
  ADD COLUMN IF NOT EXISTS cycletype VARCHAR(32), ADD COLUMN IF NOT EXISTS creater VARCHAR(64),
  ADD COLUMN IF NOT EXISTS curdutyer VARCHAR(64), ADD COLUMN IF NOT EXISTS state VARCHAR(32),
  ADD COLUMN IF NOT EXISTS state_date DATE, ADD COLUMN IF NOT EXISTS team_code VARCHAR(64),
  ADD COLUMN IF NOT EXISTS xml LONGTEXT, ADD COLUMN IF NOT EXISTS remark VARCHAR(1024);
CREATE TABLE IF NOT EXISTS metaobj (xmlid VARCHAR(64));
ALTER TABLE metaobj ADD COLUMN IF NOT EXISTS objname VARCHAR(128), ADD COLUMN IF NOT EXISTS objcnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS dbname VARCHAR(64), ADD COLUMN IF NOT EXISTS topiccode VARCHAR(64),
  ADD COLUMN IF NOT EXISTS cycletype VARCHAR(32), ADD COLUMN IF NOT EXISTS creater VARCHAR(64),
  ADD COLUMN IF NOT EXISTS curdutyer VARCHAR(64), ADD COLUMN IF NOT EXISTS state VARCHAR(32),
  ADD COLUMN IF NOT EXISTS state_date DATE, ADD COLUMN IF NOT EXISTS team_code VARCHAR(64),
  ADD COLUMN IF NOT EXISTS objtype VARCHAR(16), ADD COLUMN IF NOT EXISTS remark VARCHAR(1024);
-- table and column lineage
CREATE TABLE IF NOT EXISTS transdatamap (transname VARCHAR(128));
ALTER TABLE transdatamap ADD COLUMN IF NOT EXISTS seq INT, ADD COLUMN IF NOT EXISTS target VARCHAR(256),
  ADD COLUMN IF NOT EXISTS source VARCHAR(256), ADD COLUMN IF NOT EXISTS remark VARCHAR(256),
  ADD COLUMN IF NOT EXISTS state VARCHAR(32), ADD COLUMN IF NOT EXISTS transtype VARCHAR(32),
  ADD COLUMN IF NOT EXISTS taggettype VARCHAR(32), ADD COLUMN IF NOT EXISTS sourcetype VARCHAR(32),
  ADD COLUMN IF NOT EXISTS state_date DATETIME;
CREATE TABLE IF NOT EXISTS transmap (transname VARCHAR(128));
ALTER TABLE transmap ADD COLUMN IF NOT EXISTS seq INT, ADD COLUMN IF NOT EXISTS targetdataname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS targetcolname VARCHAR(128), ADD COLUMN IF NOT EXISTS sourcedataname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS sourcecolname VARCHAR(128), ADD COLUMN IF NOT EXISTS transsql TEXT,
  ADD COLUMN IF NOT EXISTS remark VARCHAR(256), ADD COLUMN IF NOT EXISTS state VARCHAR(32),
  ADD COLUMN IF NOT EXISTS state_date DATETIME, ADD COLUMN IF NOT EXISTS unicode VARCHAR(64),
  ADD COLUMN IF NOT EXISTS parenunicode VARCHAR(64);
-- models granted to external interfaces (/meta/api)
CREATE TABLE IF NOT EXISTS external_inter_data_apply (
  intercode VARCHAR(64), dataname VARCHAR(128), begin_date DATETIME, end_date DATETIME
);
-- PowerDesigner model import
CREATE TABLE IF NOT EXISTS pdm_tables (id VARCHAR(64), name VARCHAR(256), code VARCHAR(128), comment VARCHAR(1024), pkfield VARCHAR(128));
CREATE TABLE IF NOT EXISTS pdm_columns (
  id VARCHAR(64), tabid VARCHAR(64), code VARCHAR(128), name VARCHAR(256), type VARCHAR(64), length VARCHAR(32),
  `default` VARCHAR(256), pkflag BOOLEAN
);
CREATE TABLE IF NOT EXISTS pdm_topic (id VARCHAR(64), name VARCHAR(256), code VARCHAR(128), pid VARCHAR(64));
CREATE TABLE IF NOT EXISTS pdm_relation (topicid VARCHAR(64), tableid VARCHAR(64));
-- uploads and the Excel staging tables (step 1 of the import; /meta/confirm moves rows on)
CREATE TABLE IF NOT EXISTS dag_import (
  impid VARCHAR(64) NOT NULL PRIMARY KEY, impname VARCHAR(128), imptime VARCHAR(32), imptype VARCHAR(16),
  imper VARCHAR(64), filename VARCHAR(256), newfilename VARCHAR(128), filepath VARCHAR(512), filetype VARCHAR(32),
  objnum INT, successnum INT, failnum INT, failreason VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS dag_imp_xls_tab (
  xmlid VARCHAR(64), dataname VARCHAR(128), datacnname VARCHAR(256), dbname VARCHAR(64), cycletype VARCHAR(32),
  level_val VARCHAR(32), topiccode VARCHAR(64), schema_name VARCHAR(64), creater VARCHAR(64), curdutyer VARCHAR(64),
  datefield VARCHAR(64), datefmt VARCHAR(32), delimiter_val VARCHAR(16), team_code VARCHAR(64), remark VARCHAR(1024),
  impid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dag_imp_xls_col (
  xmlid VARCHAR(64), dataname VARCHAR(128), colname VARCHAR(128), colcnname VARCHAR(256), datatype VARCHAR(64),
  col_seq INT, key_seq INT, party_seq INT, precision_val INT, default_value VARCHAR(256), remark VARCHAR(1024),
  impid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dag_imp_xls_proc (
  xmlid VARCHAR(64), procname VARCHAR(128), proccnname VARCHAR(256), dbname VARCHAR(64), topiccode VARCHAR(64),
  cycletype VARCHAR(32), creater VARCHAR(64), curdutyer VARCHAR(64), state VARCHAR(32), state_date DATE,
  team_code VARCHAR(64), xml MEDIUMTEXT, remark VARCHAR(1024), impid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dag_imp_xls_dataflow (
  xmlid VARCHAR(64), flowcode VARCHAR(128), flowcnname VARCHAR(256), dbname VARCHAR(64), topiccode VARCHAR(64),
  cycletype VARCHAR(32), creater VARCHAR(64), curdutyer VARCHAR(64), state VARCHAR(32), state_date DATE,
  team_code VARCHAR(64), xml MEDIUMTEXT, remark VARCHAR(1024), impid VARCHAR(64)
);
-- collected schemas (written by the collection) and the compare with the catalogue
CREATE TABLE IF NOT EXISTS dag_clt_version (xmlid VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE dag_clt_version ADD COLUMN IF NOT EXISTS dbname VARCHAR(64),
  ADD COLUMN IF NOT EXISTS operatetime VARCHAR(32), ADD COLUMN IF NOT EXISTS opertor VARCHAR(64),
  ADD COLUMN IF NOT EXISTS collectstatus VARCHAR(32), ADD COLUMN IF NOT EXISTS analysisstatus VARCHAR(32),
  ADD COLUMN IF NOT EXISTS islatest VARCHAR(8);
CREATE TABLE IF NOT EXISTS tableall_cj (xmlid VARCHAR(128));
ALTER TABLE tableall_cj ADD COLUMN IF NOT EXISTS dbname VARCHAR(64),
  ADD COLUMN IF NOT EXISTS schema_name VARCHAR(64), ADD COLUMN IF NOT EXISTS modeltab VARCHAR(128),
  ADD COLUMN IF NOT EXISTS dataname VARCHAR(128), ADD COLUMN IF NOT EXISTS datacnname VARCHAR(256),
  ADD COLUMN IF NOT EXISTS datatype VARCHAR(32), ADD COLUMN IF NOT EXISTS rownum_val DOUBLE,
  ADD COLUMN IF NOT EXISTS data_size DOUBLE, ADD COLUMN IF NOT EXISTS eff_date VARCHAR(32),
  ADD COLUMN IF NOT EXISTS state_date VARCHAR(32), ADD COLUMN IF NOT EXISTS collectno VARCHAR(64),
  ADD COLUMN IF NOT EXISTS collecttime VARCHAR(32), ADD COLUMN IF NOT EXISTS islatest VARCHAR(8);
CREATE TABLE IF NOT EXISTS columnall_cj (xmlid VARCHAR(128));
ALTER TABLE columnall_cj ADD COLUMN IF NOT EXISTS dbname VARCHAR(64),
  ADD COLUMN IF NOT EXISTS schema_name VARCHAR(64), ADD COLUMN IF NOT EXISTS modeltab VARCHAR(128),
  ADD COLUMN IF NOT EXISTS dataname VARCHAR(128), ADD COLUMN IF NOT EXISTS colname VARCHAR(128),
  ADD COLUMN IF NOT EXISTS colcnname VARCHAR(256), ADD COLUMN IF NOT EXISTS datatype VARCHAR(64),
  ADD COLUMN IF NOT EXISTS col_length VARCHAR(32), ADD COLUMN IF NOT EXISTS default_value VARCHAR(256),
  ADD COLUMN IF NOT EXISTS col_seq INT, ADD COLUMN IF NOT EXISTS isnullable VARCHAR(8),
  ADD COLUMN IF NOT EXISTS collectno VARCHAR(64), ADD COLUMN IF NOT EXISTS islatest VARCHAR(8);
CREATE TABLE IF NOT EXISTS dag_clt_dim (dbname VARCHAR(64));
ALTER TABLE dag_clt_dim ADD COLUMN IF NOT EXISTS dataname VARCHAR(128), ADD COLUMN IF NOT EXISTS level VARCHAR(32),
  ADD COLUMN IF NOT EXISTS topiccode VARCHAR(64);
CREATE TABLE IF NOT EXISTS dag_cmp_version (
  xmlid VARCHAR(64) NOT NULL PRIMARY KEY, operatetime VARCHAR(32), opertor VARCHAR(64), remark VARCHAR(256),
  collectno VARCHAR(64), dbname VARCHAR(64), islatest VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS dag_cmp_add (
  compareno VARCHAR(64), xmlid VARCHAR(128), dataname VARCHAR(128), dbname VARCHAR(64), schema_name VARCHAR(64),
  datacnname VARCHAR(256), topiccode VARCHAR(64), topicname VARCHAR(128), level_val VARCHAR(32), fieldnum INT,
  rownum_val VARCHAR(32), updatetime VARCHAR(32), team_code VARCHAR(64), updator VARCHAR(64), issync VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS dag_cmp_delete (
  compareno VARCHAR(64), xmlid VARCHAR(128), dataname VARCHAR(128), dbname VARCHAR(64), schema_name VARCHAR(64),
  datacnname VARCHAR(256), topiccode VARCHAR(64), topicname VARCHAR(128), fieldnum INT, rownum_val VARCHAR(32),
  updatetime VARCHAR(32), team_code VARCHAR(64), updator VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dag_cmp_differ (
  compareno VARCHAR(64), xmlid VARCHAR(128), dataname VARCHAR(128), dbname VARCHAR(64), schema_name VARCHAR(64),
  datacnname VARCHAR(256), topiccode VARCHAR(64), topicname VARCHAR(128), level_val VARCHAR(32), fieldnum INT,
  rownum_val VARCHAR(32), updatetime VARCHAR(32), team_code VARCHAR(64), updator VARCHAR(64), differ_cols INT,
  add_cols INT, delete_cols INT, dacpxmlid VARCHAR(64), issync VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS dag_cmp_colcj (
  compareno VARCHAR(64), col_xmlid VARCHAR(64), xmlid VARCHAR(128), dataname VARCHAR(128), modeltab VARCHAR(128),
  dbname VARCHAR(64), schema_name VARCHAR(64), colname VARCHAR(128), colcnname VARCHAR(256), datatype VARCHAR(64),
  col_length VARCHAR(32), isnullable VARCHAR(8), col_seq INT, default_value VARCHAR(256), remark VARCHAR(1024),
  cmptype VARCHAR(16), cmpdatatype VARCHAR(8), cmpcolcnname VARCHAR(8), cmplength VARCHAR(8),
  cmpisnullable VARCHAR(8), cmpdefaultvalue VARCHAR(8), dacpxmlid VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dag_cmp_tab (
  compareno VARCHAR(64), xmlid VARCHAR(64), dataname VARCHAR(128), datacnname VARCHAR(256), schema_name VARCHAR(64),
  datatype VARCHAR(32), dbname VARCHAR(64), level_val VARCHAR(32), topiccode VARCHAR(64), topicname VARCHAR(128),
  cycletype VARCHAR(32), fieldnum DOUBLE, rownum_val FLOAT, remark VARCHAR(1024), eff_date DATE, creater VARCHAR(64),
  state VARCHAR(32), verseq DOUBLE, team_code VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS dag_cmp_col (
  compareno VARCHAR(64), xmlid VARCHAR(64), dataname VARCHAR(128), colname VARCHAR(128), colcnname VARCHAR(256),
  datatype VARCHAR(64), length VARCHAR(32), remark VARCHAR(1024), scale INT, col_seq INT, state VARCHAR(32),
  isprimarykey INT, team_code VARCHAR(64), verseq INT, default_value VARCHAR(256)
);
-- analyses: model similarity, isolated tables, application take-offline, lineage depth and heat, statistics
CREATE TABLE IF NOT EXISTS dag_simi_model (
  id VARCHAR(64) NOT NULL PRIMARY KEY, compare_time DATE, dbname VARCHAR(64), data1_xmlid VARCHAR(64),
  data1_dataname VARCHAR(128), data1_datacnname VARCHAR(256), data2_xmlid VARCHAR(64), data2_dataname VARCHAR(128),
  data2_datacnname VARCHAR(256), similarity FLOAT, simi_dtl_1_to_2 MEDIUMTEXT, simi_dtl_2_to_1 MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS dag_check_isolate (
  xmlid VARCHAR(64), dataname VARCHAR(128), datacnname VARCHAR(256), dbname VARCHAR(64), optime VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS app_source_analys (
  appcode VARCHAR(64), source_name VARCHAR(256), source_type VARCHAR(16), directconnect VARCHAR(8),
  permitoffline VARCHAR(8), source_db VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS tabactive (dataname VARCHAR(256), d_etltimes INT, d_base1times INT);
CREATE TABLE IF NOT EXISTS tabactive_heat_degree (dataname VARCHAR(256), times INT, record_date VARCHAR(16));
CREATE TABLE IF NOT EXISTS dag_meta_table_indicator (
  optime VARCHAR(16), dbname VARCHAR(64), level VARCHAR(32), topiccode VARCHAR(64), table_num INT, data_size DOUBLE,
  record_num DOUBLE, column_num INT, add_table_num INT, add_data_size DOUBLE, add_record_num DOUBLE,
  add_column_num INT, computestatus VARCHAR(8)
);
CREATE TABLE IF NOT EXISTS dag_ga_temp (stdtabname VARCHAR(256), resourcename VARCHAR(256), stdtabremark VARCHAR(256), cnt VARCHAR(32));
CREATE TABLE IF NOT EXISTS dag_ga_temp1 (stdtabname VARCHAR(256), resourcename VARCHAR(256), stdtabremark VARCHAR(256), cnt VARCHAR(32));
CREATE TABLE IF NOT EXISTS dag_meta_source_indicator (
  optime VARCHAR(16), dbname VARCHAR(64), schema_name VARCHAR(64), source_name VARCHAR(256), topiccode VARCHAR(64),
  table_name VARCHAR(128), table_cnname VARCHAR(256), data_size VARCHAR(32), record_num VARCHAR(32),
  column_num VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS dag_meta_view (
  optime VARCHAR(16), dbname VARCHAR(64), level_val VARCHAR(32), topiccode VARCHAR(64), tab_num INT, record_num DOUBLE
);
