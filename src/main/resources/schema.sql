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
-- ---- end of issue 15 ----

-- ---- issue 16: metadata catalogue 023 ----
-- ---- end of issue 16 ----
