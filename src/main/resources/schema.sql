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
