-- Test data, loaded at start after schema.sql.

-- a second database standing in for a source's database, defined in metadbcfg (password "dacp", DES-encrypted)
CREATE DATABASE IF NOT EXISTS dacp_src;
REPLACE INTO metadbcfg (dbname, cnname, driverClassName, url, username, password) VALUES
  ('TESTSRC', 'test source', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_src', 'dacp', 'uX4xRq3/aX8=');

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
-- a second database standing in for a team's database (SQL editor), a data source of team T_I9 (password "dacp", DES-encrypted)
CREATE DATABASE IF NOT EXISTS dacp_team_i9;
REPLACE INTO data_trans_database (dbname, team_code, cnname, dbtype, state, driverClassName, url, username, password) VALUES
  ('team_i9', 'T_I9', 'team database i9', 'mysql', 'on', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_team_i9', 'dacp', 'uX4xRq3/aX8=');
-- ---- end of issue 9 ----

-- ---- issue 10: team management 015 ----
-- ---- end of issue 10 ----

-- ---- issue 11: team files 019 ----
-- ---- end of issue 11 ----

-- ---- issue 12: data quality 020, lineage 022 ----
-- the target database of the data-quality checks
CREATE DATABASE IF NOT EXISTS dacp_dq_i12;
REPLACE INTO metadbcfg (dbname, cnname, driverClassName, url, username, password) VALUES
  ('DQ_I12', 'dq target', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_dq_i12', 'dacp', 'uX4xRq3/aX8=');
-- ---- end of issue 12 ----

-- ---- issue 13: metadata collection 021 ----
-- ---- end of issue 13 ----

-- ---- issue 14: naming standards 024 ----
-- ---- end of issue 14 ----

-- ---- issue 15: lineage parsers 023 ----
-- ---- end of issue 15 ----

-- ---- issue 16: metadata catalogue 023 ----
-- ---- end of issue 16 ----
