package gudusoft.gsqlparser;

/**
 * Stand-in for the SQL parser library's statement kinds; callers compare the names.
 */
public enum ESqlStatementType {
	/**
	 * The library has many more statement kinds.
	 */
	sstselect, sstinsert, sstupdate, sstdelete, sstcreateview, sstunknown
}
