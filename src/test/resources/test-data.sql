-- Test data, loaded at start after schema.sql.

-- a second database standing in for a source's database, defined in metadbcfg (password "dacp", DES-encrypted)
CREATE DATABASE IF NOT EXISTS dacp_src;
REPLACE INTO metadbcfg (dbname, cnname, driverClassName, url, username, password) VALUES
  ('TESTSRC', 'test source', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_src', 'dacp', 'uX4xRq3/aX8=');

-- ---- dps tools ----
-- a second database standing in for a team's database (SQL editor), a data source of team T_DEV (password "dacp", DES-encrypted)
CREATE DATABASE IF NOT EXISTS dacp_team;
REPLACE INTO data_trans_database (dbname, team_code, cnname, dbtype, state, driverClassName, url, username, password) VALUES
  ('team_db', 'T_DEV', 'team database for SQL editor', 'mysql', 'on', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_team', 'dacp', 'uX4xRq3/aX8=');

-- ---- team management ----
-- a second database standing in for a team's database (table grants): team T_GRANT_OWNER's, whose rows grant on it as
-- dacp; team T_GRANT_READER's user team_grant_reader is granted (password "dacp", DES-encrypted in the rows)
CREATE DATABASE IF NOT EXISTS dacp_team_grant;
CREATE TABLE IF NOT EXISTS dacp_team_grant.t_granted_orders (id INT);
CREATE USER IF NOT EXISTS 'team_grant_reader'@'%' IDENTIFIED BY 'dacp';
REPLACE INTO data_trans_database (dbname, team_code, cnname, dbtype, state, driverClassName, url, username, password) VALUES
  ('team_granta', 'T_GRANT_OWNER', 'team database for grants', 'mysql', 'on', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_team_grant', 'dacp', 'uX4xRq3/aX8='),
  ('team_grantb', 'T_GRANT_READER', 'team database for grants', 'mysql', 'on', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_team_grant', 'team_grant_reader', 'uX4xRq3/aX8=');

-- ---- team files ----
-- databases standing in for a team's Hive database and DB2 database (alias), data sources of team T_FILES (password "dacp", DES-encrypted)
CREATE DATABASE IF NOT EXISTS dacp_hive;
CREATE TABLE IF NOT EXISTS dacp_hive.t_upload (id INT, name VARCHAR(32));
CREATE TABLE IF NOT EXISTS dacp_hive.t_export (id INT, name VARCHAR(32));
CREATE TABLE IF NOT EXISTS dacp_hive.t_import (id INT, name VARCHAR(32));
CREATE DATABASE IF NOT EXISTS dacp_db2;
CREATE TABLE IF NOT EXISTS dacp_db2.t_load (id INT, name VARCHAR(32));
REPLACE INTO data_trans_database (dbname, team_code, cnname, dbtype, state, driverClassName, url, username, password, localalias) VALUES
  ('hive_files', 'T_FILES', 'team hive files', 'hive', 'on', 'com.jalnovia.dacp.dps.hive.HiveServer2Driver', 'jdbc:hive2://localhost:10000/dacp_hive', 'dacp', 'uX4xRq3/aX8=', NULL),
  ('db2_files', 'T_FILES', 'team db2 files', 'db2', 'on', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_db2', 'dacp', 'uX4xRq3/aX8=', 'dacp_db2');

-- ---- data quality, lineage ----
-- the target database of the data-quality checks
CREATE DATABASE IF NOT EXISTS dacp_dq;
REPLACE INTO metadbcfg (dbname, cnname, driverClassName, url, username, password) VALUES
  ('DQ_TARGET', 'dq target', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_dq', 'dacp', 'uX4xRq3/aX8=');

-- ---- metadata collection ----
-- a MariaDB source of the metadata collection: two tables and a view (SRC_MARIADB, reached as jdbc:mysql)
CREATE DATABASE IF NOT EXISTS dacp_collect_src;
CREATE TABLE IF NOT EXISTS dacp_collect_src.src_customer (id INT PRIMARY KEY COMMENT 'customer no', name VARCHAR(40) NOT NULL COMMENT 'customer name') COMMENT 'customers';
CREATE TABLE IF NOT EXISTS dacp_collect_src.src_order_20240115 (id INT PRIMARY KEY, customer_id INT, amount DECIMAL(10,2) DEFAULT 0);
REPLACE INTO dacp_collect_src.src_customer VALUES (1, 'Ann'), (2, 'Bob');
REPLACE INTO dacp_collect_src.src_order_20240115 VALUES (1, 1, 9.50), (2, 2, 3.00), (3, 1, 1.25);
CREATE OR REPLACE VIEW dacp_collect_src.v_customer_amount AS SELECT c.name, SUM(o.amount) amount FROM dacp_collect_src.src_customer c JOIN dacp_collect_src.src_order_20240115 o ON o.customer_id = c.id GROUP BY c.name;
-- an Oracle-style catalog (all_* views) over that schema, standing in for an Oracle or DB2 source (SRC_ORACLE)
CREATE DATABASE IF NOT EXISTS dacp_oracle_catalog;
CREATE OR REPLACE VIEW dacp_oracle_catalog.all_tables AS SELECT table_schema owner, table_name, table_rows num_rows, avg_row_length avg_row_len FROM information_schema.tables WHERE table_schema = 'dacp_collect_src' AND table_type = 'BASE TABLE';
CREATE OR REPLACE VIEW dacp_oracle_catalog.all_tab_comments AS SELECT table_schema owner, table_name, IF(table_type = 'VIEW', 'VIEW', 'TABLE') table_type, table_comment comments FROM information_schema.tables WHERE table_schema = 'dacp_collect_src';
CREATE OR REPLACE VIEW dacp_oracle_catalog.all_objects AS SELECT table_schema owner, table_name object_name, IF(table_type = 'VIEW', 'VIEW', 'TABLE') object_type, create_time created, update_time last_ddl_time FROM information_schema.tables WHERE table_schema = 'dacp_collect_src';
CREATE OR REPLACE VIEW dacp_oracle_catalog.all_tab_cols AS SELECT table_schema owner, table_name, column_name, ordinal_position column_id, IF(is_nullable = 'YES', 'Y', 'N') nullable, data_type, character_maximum_length data_length FROM information_schema.columns WHERE table_schema = 'dacp_collect_src';
CREATE OR REPLACE VIEW dacp_oracle_catalog.all_col_comments AS SELECT table_schema owner, table_name, column_name, column_comment comments FROM information_schema.columns WHERE table_schema = 'dacp_collect_src';
CREATE OR REPLACE VIEW dacp_oracle_catalog.all_views AS SELECT table_schema owner, table_name view_name, view_definition text FROM information_schema.views WHERE table_schema = 'dacp_collect_src';
REPLACE INTO metadbcfg (dbname, cnname, driverClassName, url, username, password) VALUES
  ('SRC_MARIADB', 'collection source', 'org.mariadb.jdbc.Driver', 'jdbc:mysql://localhost:3306/dacp_collect_src', 'dacp', 'uX4xRq3/aX8='),
  ('SRC_ORACLE', 'collection source, Oracle catalog', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_oracle_catalog', 'dacp', 'uX4xRq3/aX8=');
