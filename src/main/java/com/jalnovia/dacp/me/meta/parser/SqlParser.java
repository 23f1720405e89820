package com.jalnovia.dacp.me.meta.parser;

import gudusoft.gsqlparser.TCustomSqlStatement;
import gudusoft.gsqlparser.TGSqlParser;
import gudusoft.gsqlparser.nodes.TObjectNameList;
import gudusoft.gsqlparser.stmt.TCreateViewSqlStatement;
import gudusoft.gsqlparser.stmt.TInsertSqlStatement;
import gudusoft.gsqlparser.stmt.TSelectSqlStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Lineage of one SQL statement (insert ... select, create view ... as select, or a plain select),
 * parsed in the dialect of ProcParser.DbVendor. SelectParser reads the query; from it come
 * tabMapList (target table from each source table, fields "*"), fieldMapList (each target column
 * from the source columns behind it, through subqueries and WITH tables), addInfos (joins, where,
 * group by, order by) and tabSelectFieldMap (each source table with the columns used). The maps
 * are keyed 0, 1, 2 ... in the order found; a plain select has no target, so only addInfos and
 * tabSelectFieldMap.
 */
public class SqlParser {
	public Map tabMapList = new HashMap();
	public Map fieldMapList = new HashMap();
	public Map addInfos = new HashMap();
	public Map tabSelectFieldMap = new HashMap();

	/**
	 * @return false when the statement does not parse or reads from no query
	 */
	public boolean StartParser(String sqlText, String dealType) {
		TGSqlParser sqlparser = new TGSqlParser(ProcParser.DbVendor);
		sqlparser.sqltext = sqlText;
		if (sqlparser.parse() != 0) {
			System.out.println("sql parser error:" + sqlparser.getErrormessage() + ",sql=" + sqlText);
			return false;
		}
		// Only the first statement of the text is read.
		TCustomSqlStatement stmt = sqlparser.sqlstatements.get(0);
		String targetTab = null;
		TObjectNameList targetFields = null;
		TSelectSqlStatement selectStmt = null;
		if (stmt instanceof TInsertSqlStatement) {
			targetTab = ((TInsertSqlStatement) stmt).getTargetTable().getFullName();
			targetFields = ((TInsertSqlStatement) stmt).getColumnList();
			selectStmt = ((TInsertSqlStatement) stmt).getSubQuery();
		} else if (stmt instanceof TCreateViewSqlStatement) {
			targetTab = ((TCreateViewSqlStatement) stmt).getViewName().toString();
			selectStmt = ((TCreateViewSqlStatement) stmt).getSubquery();
		} else if (stmt instanceof TSelectSqlStatement) {
			selectStmt = (TSelectSqlStatement) stmt;
		}
		if (selectStmt == null) {
			return false;
		}
		SelectParser selectParser = new SelectParser();
		selectParser.StarParser(selectStmt);
		addInfos.putAll(selectParser.addInfos);

		for (Object tab : selectParser.sourceTabFields.keySet()) {
			String tabName = (String) tab;
			// names of WITH tables are no source tables
			String bareName = tabName.substring(tabName.lastIndexOf('.') + 1).trim().toUpperCase();
			// A schema-qualified name still matches its WITH table by the part after the last
			// period: "S.TMP" matches "TMP".
			if (selectParser.withTabs.containsKey(tabName.trim().toUpperCase()) || selectParser.withTabs.containsKey(bareName)) {
				continue;
			}
			List fields = new ArrayList();
			for (Object field : ((Map) selectParser.sourceTabFields.get(tab)).keySet()) {
				// Field keys are "<tabName>.<column>", so "s.t.c" under table "s.t" gives "c".
				fields.add(((String) field).substring(tabName.length() + 1));
			}
			tabSelectFieldMap.put(tabName, fields);
			if (targetTab != null) {
				tabMapList.put(tabMapList.size(), newTransMap(targetTab, "*", tabName, "*", ""));
			}
		}
		if (targetTab == null) {
			return true;
		}

		// a union gives its columns through each branch
		List<SelectParser> branches = new ArrayList<SelectParser>();
		// Branches are read one at a time so that pos restarts at 0 for each. The top parser's
		// combined transrules would keep counting past the insert column list.
		if (selectParser.unionSelects.isEmpty()) {
			branches.add(selectParser);
		} else {
			branches.addAll(selectParser.unionSelects.values());
		}
		for (SelectParser branch : branches) {
			int pos = 0;
			// TreeMap sorts the Integer keys into select-list order, with star columns expanded in
			// place. A "*" over a three-column table takes three insert positions.
			for (Object rule : new TreeMap(branch.transrules).values()) {
				TRule transRule = (TRule) rule;
				String targetField = transRule.ruleAlias;
				// With no insert column list, or past its end, the rule alias names the target.
				if (targetFields != null && pos < targetFields.size()) {
					targetField = targetFields.getObjectName(pos).getColumnNameOnly();
				}
				pos++;
				if (targetField == null || targetField.equals("")) {
					continue;
				}
				for (Object refField : transRule.refFields.values()) {
					addFieldMap(targetTab, targetField, transRule, (TRuleField) refField, transRule.ruleText);
				}
			}
		}
		return true;
	}

	/**
	 * Follows a referenced field down to the table columns behind it. A name called as a function
	 * and "*" are no columns.
	 */
	private void addFieldMap(String targetTab, String targetField, TRule rule, TRuleField refField, String transRule) {
		// transRule keeps the outermost rule text while rule moves down, so the call check reads
		// the text the field actually appears in.
		if (refField.refChildRule != null) {
			for (Object childField : refField.refChildRule.refFields.values()) {
				addFieldMap(targetTab, targetField, refField.refChildRule, (TRuleField) childField, transRule);
			}
		} else if ("Y".equals(refField.isTableField) && !refField.fieldname.equals("*")
				&& !(refField.fieldPrefix.equals("") && Pattern.compile("(^|[^\\w.$#])" + Pattern.quote(refField.fieldname) + "\\s*\\(",
						Pattern.CASE_INSENSITIVE).matcher(rule.ruleText).find())) {
			fieldMapList.put(fieldMapList.size(), newTransMap(targetTab, targetField, refField.tabname, refField.fieldname, transRule));
		}
	}

	private TransMap newTransMap(String targetTab, String targetField, String sourceTab, String sourceField, String transRule) {
		TransMap transMap = new TransMap();
		transMap.id = 0;
		// Only the target goes through getFullTabname here; source names come from SelectParser
		// already in that form.
		transMap.targetTab = ProcParser.getFullTabname(targetTab);
		transMap.targetField = targetField;
		transMap.sourceTab = sourceTab;
		transMap.sourceField = sourceField;
		transMap.transRule = transRule;
		return transMap;
	}
}
