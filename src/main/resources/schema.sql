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
-- report screens (006 ve.repositories.VeRepository): the reports, their pages, data stores and widgets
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
-- the columns kept for a grid (006 ve.models.UserColumnDaoImpl)
CREATE TABLE IF NOT EXISTS dacp_ve_user_column (vce VARCHAR(255) NOT NULL PRIMARY KEY, column_value TEXT);
-- the KPI service stand-in's values (stubs openkpi.OpenKpiService): a KPI at a date (yyyyMMdd or yyyyMM) for a set of
-- dimension members, dims = "code=member,..." ('' for the total)
CREATE TABLE IF NOT EXISTS openkpi_value (kpi_id VARCHAR(64), op_time VARCHAR(8), dims VARCHAR(512), value DOUBLE);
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
-- ---- end of issue 15 ----

-- ---- issue 16: metadata catalogue 023 ----
-- ---- end of issue 16 ----
