package gudusoft.gsqlparser;

/**
 * Stand-in for the SQL parser library's vendor list (the library is not served by any registry):
 * the dialects the callers choose from. Parsing is handed to JSqlParser, which reads them all.
 */
public enum EDbVendor {
	/**
	 * The library's list has many more dialects than these.
	 */
	dbvdb2, dbvoracle, dbvmssql, dbvmysql, dbvpostgresql, dbvteradata, dbvsybase
}
