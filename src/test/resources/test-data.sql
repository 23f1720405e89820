-- Test data, loaded at start after schema.sql.

-- a second database standing in for a source's database, defined in metadbcfg (password "dacp", DES-encrypted)
CREATE DATABASE IF NOT EXISTS dacp_src;
REPLACE INTO metadbcfg (dbname, cnname, driverClassName, url, username, password) VALUES
  ('TESTSRC', 'test source', 'org.mariadb.jdbc.Driver', 'jdbc:mariadb://localhost:3306/dacp_src', 'dacp', 'uX4xRq3/aX8=');
