package gudusoft.gsqlparser;

import gudusoft.gsqlparser.stmt.TCreateViewSqlStatement;
import gudusoft.gsqlparser.stmt.TInsertSqlStatement;
import gudusoft.gsqlparser.stmt.TSelectSqlStatement;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;

/**
 * Stand-in for the SQL parser library's parser, which no registry serves: the text in sqltext is
 * parsed by JSqlParser and its statements are turned into this library's statement classes.
 */
public class TGSqlParser {
	public String sqltext;
	public TStatementList sqlstatements = new TStatementList();
	private final EDbVendor dbVendor;
	private String errormessage = "";

	public TGSqlParser(EDbVendor dbVendor) {
		this.dbVendor = dbVendor;
	}

	/**
	 * @return 0 when sqltext holds one or more statements that parse, else 1 (see getErrormessage)
	 */
	public int parse() {
		sqlstatements = new TStatementList();
		errormessage = "";
		try {
			// The library parses with the grammar of the vendor given. Here the vendor plays no
			// part in parsing, so JSqlParser reads every dialect with one grammar.
			for (Statement statement : CCJSqlParserUtil.parseStatements(sqltext).getStatements()) {
				sqlstatements.add(statementOf(statement));
			}
		} catch (Exception e) {
			errormessage = String.valueOf(e.getMessage());
			return 1;
		}
		if (sqlstatements.isEmpty()) {
			errormessage = "no sql statement";
			return 1;
		}
		return 0;
	}

	public String getErrormessage() {
		return errormessage;
	}

	private TCustomSqlStatement statementOf(Statement statement) {
		if (statement instanceof Select) {
			return new TSelectSqlStatement((Select) statement, dbVendor);
		} else if (statement instanceof Insert) {
			return new TInsertSqlStatement((Insert) statement, dbVendor);
		} else if (statement instanceof CreateView) {
			return new TCreateViewSqlStatement((CreateView) statement, dbVendor);
		}
		ESqlStatementType type = statement instanceof Update ? ESqlStatementType.sstupdate
				: statement instanceof Delete ? ESqlStatementType.sstdelete : ESqlStatementType.sstunknown;
		return new TCustomSqlStatement(statement.toString(), type, dbVendor);
	}
}
