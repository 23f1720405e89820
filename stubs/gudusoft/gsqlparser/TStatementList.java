package gudusoft.gsqlparser;

import gudusoft.gsqlparser.nodes.TParseTreeVisitor;

import java.util.ArrayList;

/**
 * Stand-in for the SQL parser library's list of parsed statements.
 */
public class TStatementList extends ArrayList<TCustomSqlStatement> {

	public void accept(TParseTreeVisitor visitor) {
		for (TCustomSqlStatement statement : this) {
			statement.accept(visitor);
		}
	}
}
