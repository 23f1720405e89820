package gudusoft.gsqlparser.stmt;

import gudusoft.gsqlparser.EDbVendor;
import gudusoft.gsqlparser.ESqlStatementType;
import gudusoft.gsqlparser.TCustomSqlStatement;
import gudusoft.gsqlparser.nodes.TCTE;
import gudusoft.gsqlparser.nodes.TCTEList;
import gudusoft.gsqlparser.nodes.TJoin;
import gudusoft.gsqlparser.nodes.TJoinItem;
import gudusoft.gsqlparser.nodes.TJoinList;
import gudusoft.gsqlparser.nodes.TObjectName;
import gudusoft.gsqlparser.nodes.TParseTreeNode;
import gudusoft.gsqlparser.nodes.TResultColumn;
import gudusoft.gsqlparser.nodes.TResultColumnList;
import gudusoft.gsqlparser.nodes.TTable;
import gudusoft.gsqlparser.nodes.TTableList;
import gudusoft.gsqlparser.nodes.TWhereClause;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedFromItem;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.WithItem;

/**
 * Stand-in for the SQL parser library's SELECT statement, built from JSqlParser's tree. A query
 * block has its select list, FROM tables (each with the columns the block takes from it), joins
 * and clauses; a set operation (UNION ...) has a left and a right statement instead, the left one
 * holding all branches but the last.
 */
public class TSelectSqlStatement extends TCustomSqlStatement {
	public TTableList tables = new TTableList();
	public TJoinList joins = new TJoinList();
	private TCTEList cteList;
	private TSelectSqlStatement leftStmt;
	private TSelectSqlStatement rightStmt;
	private final TResultColumnList resultColumnList = new TResultColumnList();
	private TWhereClause whereClause;
	private TParseTreeNode groupByClause;
	private TParseTreeNode orderbyClause;

	/**
	 * Every field is filled at once from the given JSqlParser Select. The library's statement is
	 * instead made with just a vendor and filled when its own parser runs.
	 */
	public TSelectSqlStatement(Select select, EDbVendor dbvendor) {
		this(select.toString(), select, null, dbvendor);
	}

	/**
	 * @param branches with a set operation, how many of its branches this statement holds (null:
	 *            the whole statement, WITH and ORDER BY included)
	 */
	private TSelectSqlStatement(String text, Select select, Integer branches, EDbVendor dbvendor) {
		super(text, ESqlStatementType.sstselect, dbvendor);
		while (select instanceof ParenthesedSelect) {
			select = ((ParenthesedSelect) select).getSelect();
		}
		if (branches == null && select.getWithItemsList() != null) {
			cteList = new TCTEList();
			for (WithItem with : select.getWithItemsList()) {
				cteList.add(addChild(new TCTE(with.toString(), with.getAlias().getName(), new TSelectSqlStatement(with.getSelect(), dbvendor))));
			}
		}
		if (select instanceof SetOperationList) {
			SetOperationList union = (SetOperationList) select;
			int last = (branches == null ? union.getSelects().size() : branches) - 1;
			StringBuilder leftText = new StringBuilder(union.getSelect(0).toString());
			for (int i = 1; i < last; i++) {
				leftText.append(' ').append(union.getOperation(i - 1)).append(' ').append(union.getSelect(i));
			}
			leftStmt = addChild(last == 1 ? new TSelectSqlStatement(union.getSelect(0), dbvendor)
					: new TSelectSqlStatement(leftText.toString(), union, last, dbvendor));
			rightStmt = addChild(new TSelectSqlStatement(union.getSelect(last), dbvendor));
		} else if (select instanceof PlainSelect) {
			readQueryBlock((PlainSelect) select);
		}
		if (branches == null && select.getOrderByElements() != null) {
			orderbyClause = addChild(new TParseTreeNode(Select.orderByToString(select.getOrderByElements()).trim()));
		}
	}

	private void readQueryBlock(PlainSelect select) {
		ColumnFinder finder = new ColumnFinder();
		for (SelectItem<?> item : select.getSelectItems()) {
			String alias = item.getAlias() == null ? null : item.getAlias().getName();
			resultColumnList.add(addChild(new TResultColumn(item.toString(), item.getExpression().toString(), alias)));
			item.getExpression().accept(finder);
		}
		if (select.getFromItem() != null) {
			TJoin join = addChild(new TJoin(select.getFromItem().toString()));
			joins.add(join);
			addFrom(select.getFromItem(), select.getJoins(), join, finder);
		}
		if (select.getWhere() != null) {
			whereClause = addChild(new TWhereClause(select.getWhere().toString()));
			select.getWhere().accept(finder);
		}
		if (select.getGroupBy() != null) {
			String having = select.getHaving() == null ? "" : " having " + select.getHaving();
			groupByClause = addChild(new TParseTreeNode(select.getGroupBy() + having));
			select.getGroupBy().getGroupByExpressionList().accept(finder);
		}
		if (select.getHaving() != null) {
			select.getHaving().accept(finder);
		}
		if (select.getOrderByElements() != null) {
			for (OrderByElement order : select.getOrderByElements()) {
				order.getExpression().accept(finder);
			}
		}
		for (Column column : finder.columns) {
			TTable table = tableOf(column);
			if (table != null) {
				table.getObjectNameReferences().add(new TObjectName(column.getColumnName()));
			}
		}
	}

	private void addFrom(FromItem from, List<Join> joined, TJoin join, ColumnFinder finder) {
		String alias = from.getAlias() == null ? null : from.getAlias().getName();
		if (from instanceof ParenthesedFromItem) {
			addFrom(((ParenthesedFromItem) from).getFromItem(), ((ParenthesedFromItem) from).getJoins(), join, finder);
		} else if (from instanceof Table) {
			tables.add(addChild(new TTable(from.toString(), ((Table) from).getFullyQualifiedName(), alias, null)));
		} else if (from instanceof ParenthesedSelect) {
			tables.add(addChild(new TTable(from.toString(), null, alias, new TSelectSqlStatement(((ParenthesedSelect) from).getSelect(), dbvendor))));
		} else {
			tables.add(addChild(new TTable(from.toString(), null, alias, null)));
		}
		for (Join item : joined == null ? new ArrayList<Join>() : joined) {
			addFrom(item.getRightItem(), null, join, finder);
			if (!item.getOnExpressions().isEmpty()) {
				StringBuilder on = new StringBuilder();
				for (Expression condition : item.getOnExpressions()) {
					on.append(on.length() > 0 ? " and " : "").append(condition);
					condition.accept(finder);
				}
				int type = item.isFull() ? 3 : item.isLeft() ? 4 : item.isRight() ? 5 : 2;
				join.addJoinItem(new TJoinItem(item.toString(), type, on.toString()));
			}
		}
	}

	/**
	 * @return the FROM table a column belongs to: the one its prefix names (alias or table name),
	 *         or the only one; null when that is not known
	 */
	private TTable tableOf(Column column) {
		String prefix = column.getTable() == null ? null : column.getTable().getFullyQualifiedName();
		if (prefix == null || prefix.isEmpty()) {
			return tables.size() == 1 ? tables.get(0) : null;
		}
		for (TTable table : tables) {
			String name = table.getFullName() == null ? "" : table.getFullName().toLowerCase();
			if ((table.getAliasClause() != null && prefix.equalsIgnoreCase(table.getAliasClause().toString()))
					|| name.equals(prefix.toLowerCase()) || name.endsWith("." + prefix.toLowerCase())) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Collects the columns an expression names, leaving out those of subqueries in it.
	 */
	private static class ColumnFinder extends ExpressionVisitorAdapter {
		final List<Column> columns = new ArrayList<Column>();

		@Override
		public void visit(Column column) {
			columns.add(column);
		}

		@Override
		public void visit(ParenthesedSelect select) {
		}

		@Override
		public void visit(Select select) {
		}
	}

	public TSelectSqlStatement getLeftStmt() {
		return leftStmt;
	}

	public TSelectSqlStatement getRightStmt() {
		return rightStmt;
	}

	public TCTEList getCteList() {
		return cteList;
	}

	public TResultColumnList getResultColumnList() {
		return resultColumnList;
	}

	public TWhereClause getWhereClause() {
		return whereClause;
	}

	public TParseTreeNode getGroupByClause() {
		return groupByClause;
	}

	public TParseTreeNode getOrderbyClause() {
		return orderbyClause;
	}
}
