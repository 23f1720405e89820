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
-- metadata collection (021 reldb.CollectionService): versions, collected tables, columns and views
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
-- the metadata store the collection merges into (shared with 023/024: each part adds the columns it uses)
CREATE TABLE IF NOT EXISTS tablefile (XMLID VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tablefile ADD COLUMN IF NOT EXISTS (DATANAME VARCHAR(128), DATACNNAME VARCHAR(512), SCHEMA_NAME VARCHAR(128),
  DATATYPE VARCHAR(32), DBNAME VARCHAR(64), ROWNUM_VAL VARCHAR(32), EFF_DATE VARCHAR(32), CREATER VARCHAR(64), fieldnum INT,
  state_date VARCHAR(32), topiccode VARCHAR(64));
CREATE TABLE IF NOT EXISTS column_val (xmlid VARCHAR(64), colname VARCHAR(128));
ALTER TABLE column_val ADD COLUMN IF NOT EXISTS (dataname VARCHAR(128), colcnname VARCHAR(1024), datatype VARCHAR(64),
  length VARCHAR(32), isnullable VARCHAR(8), col_seq VARCHAR(16), default_value VARCHAR(512));
CREATE TABLE IF NOT EXISTS tableview (XMLID VARCHAR(64) NOT NULL PRIMARY KEY);
ALTER TABLE tableview ADD COLUMN IF NOT EXISTS (DBNAME VARCHAR(64), VIEW_NAME VARCHAR(128), SCHEMA_NAME VARCHAR(128),
  VIEW_SQL LONGTEXT, DATATYPE VARCHAR(8), TABNAME VARCHAR(128));

-- data copied by SQL (021 relationbase.RelationDataBase, 001 DataMigration): run log and the collected catalog with history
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

-- files on hosts over FTP/SSH (021 file.FileMetaCollect) and host disks (host.HostMetaCollect), with history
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

-- HBase collection (021 MetaHbaseGathercontroller): its settings (xmlid 'HBASECONCFG', params JSON) and the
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
-- ---- end of issue 13 ----

-- ---- issue 14: naming standards 024 ----
-- ---- end of issue 14 ----

-- ---- issue 15: lineage parsers 023 ----
-- ---- end of issue 15 ----

-- ---- issue 16: metadata catalogue 023 ----
-- ---- end of issue 16 ----
