/*
 * Walks a SELECT statement already parsed by the General SQL Parser library and builds a lineage
 * model: which tables and columns it reads, what each output column is derived from, and which
 * equality joins link them. StarParser is the entry point. It records the tables and fields used,
 * then builds the FROM list, creating a child SelectParser (linked back through pSelect) for each
 * CTE and derived table. It splits UNION branches into further child parsers, then turns the
 * select list into TRule entries whose TRuleField references are resolved against the FROM list.
 * Each child must be fully parsed before its parent resolves against it, because resolution reads
 * the child's transrules.
 */
package com.jalnovia.dacp.me.meta.parser;

import gudusoft.gsqlparser.EDbVendor;
import gudusoft.gsqlparser.TGSqlParser;
import gudusoft.gsqlparser.TSourceTokenList;
import gudusoft.gsqlparser.nodes.TCTE;
import gudusoft.gsqlparser.nodes.TCTEList;
import gudusoft.gsqlparser.nodes.TExpression;
import gudusoft.gsqlparser.nodes.TJoin;
import gudusoft.gsqlparser.nodes.TJoinItem;
import gudusoft.gsqlparser.nodes.TResultColumn;
import gudusoft.gsqlparser.nodes.TResultColumnList;
import gudusoft.gsqlparser.stmt.TSelectSqlStatement;

import java.util.HashMap;
import java.util.Map;

/**
 * Each instance models one SELECT block; every nested block becomes its own instance whose pSelect
 * points back to the enclosing one.
 */
class SelectParser {
	public String sqlText;
	public String alias;
	public String level = "0";
	public String sqltype; // 语句类型select insert
	public String useFields; // 使用的字段列表
	public String useTabs; // 使用的表列表
	public String where; // 过滤条件
	public String group; // 分组条件
	public String orderby; // 排序条件
	public String having;
	/**
	 * Keyed by the map size at insertion time, so keys run 0..n-1 in insertion order; holds one
	 * TRule per output column, plus rules copied up from union branches.
	 */
	public Map transrules = new HashMap();
	/**
	 * Counter-keyed like transrules; one TFromTable per FROM item, in the order the statement
	 * lists them.
	 */
	public Map fromTabs = new HashMap();
	/**
	 * Keyed by the trimmed, upper-cased CTE name so lookups ignore case; descendants also search
	 * it through getParentWithTab.
	 */
	public Map withTabs = new HashMap();
	/**
	 * Fixed keys "groupby", "orderby" and "where" hold clause text; join pairs use jointype + "_"
	 * + current size, e.g. "leftjoin_3", so each pair gets a distinct key.
	 */
	public Map addInfos = new HashMap();
	
	/**
	 * Maps each table name to a map of "table.column" strings used as a set, which keeps usedField
	 * free of duplicates per table.
	 */
	public Map sourceTabFields = new HashMap(); //引用到的表字段map,key为表名
	public String usedTab = "";    // all:,SCHEMA.t1,SCHEMA.t2
	public String usedField = "";  //all:,SCHEMA.t1.f1,SCHEMA.t1.f2,SCHEMA.t2.f1,SCHEMA.t2.f2

	public TSelectSqlStatement SelectStmt = null;
	/**
	 * Null for the root parser; the chain of parents is what lets a nested block see CTEs declared
	 * further out.
	 */
	public SelectParser pSelect = null;
	
	/**
	 * One child parser per UNION branch, keyed by insertion count.
	 */
	public Map unionSelects = new HashMap();
	/**
	 * Treats a union chain as left-nested binary nodes: for A UNION B UNION C, the top node has
	 * right C and left (A UNION B). The method parses the right branch, recurses while the left
	 * side is itself a union, and otherwise parses the leftmost leaf. Traced on that example,
	 * unionSelects ends up as C at 0, B at 1 and A at 2.
	 */
	public void StartUnionParser(TSelectSqlStatement unionStmt){
		if(unionStmt.getRightStmt() != null){
			System.out.println("union parser rightStmt:" + unionStmt.getRightStmt().toString());
			SelectParser unionSelectParser = new SelectParser();
			unionSelectParser.pSelect = this;
			unionSelectParser.StarParser(unionStmt.getRightStmt());
			unionSelects.put(unionSelects.size(), unionSelectParser);
		}
		
		TSelectSqlStatement tmpStmt =  unionStmt.getLeftStmt();
		if( tmpStmt.getRightStmt() != null){
			StartUnionParser(tmpStmt);
		}else{
            System.out.println("union parser:" + tmpStmt.toString());
            SelectParser unionSelectParser = new SelectParser();
            unionSelectParser.pSelect = this;
            unionSelectParser.StarParser(tmpStmt);
            unionSelects.put(unionSelects.size(), unionSelectParser);
		}
	}

	/**
	 * The order of steps matters: getFromTabs must run before getSelectFields, because asterisk
	 * expansion and field resolution both read fromTabs. Child parsers finish their own StarParser
	 * inside getFromTabs, so their transrules already exist when this parser links to them.
	 */
	public void StarParser(TSelectSqlStatement stmt) {
		this.SelectStmt = stmt;
		// Runs over the whole tree (CTEs, union operands, derived tables) without creating new
		// parsers, so these totals cover everything beneath this block.
		getUsedTabAndFields( stmt);
		this.sqlText = stmt.toString();
		this.sqltype = stmt.sqlstatementtype.toString();

		//select中用到的表
		this.getFromTabs(stmt);

		if(stmt.getRightStmt() != null){
			StartUnionParser(stmt);
		}
        // Only a plain block with no left operand has its own select list and clauses; a union
        // node gets its output columns from its branches instead.
        if (stmt.getLeftStmt() == null) {
        	System.out.println(stmt.toString());
        	this.getSelectFields( stmt);
        	this.getAddInfo( stmt);
        }
		
        // Appends each branch's rules after the existing ones with renumbered keys, so the union
        // node exposes a combined column list; two branches of 3 columns each give keys 0..5.
        for(Object  key:unionSelects.keySet()){
        	System.out.println("unionSelects:" + stmt.toString());
            SelectParser selectParser = (SelectParser)unionSelects.get(key);
            for(Object ruleId:selectParser.transrules.keySet()){
            	this.transrules.put(this.transrules.size(), selectParser.transrules.get(ruleId));
            }
        }
        //关联具体的字段
		this.getRefFieldsFullInfo( this);
		this.getRefAddInfo( this,0);
	}


	/**
	 * Recursive collector that records each base table once in sourceTabFields and usedTab, and
	 * each referenced column once in usedField. Returns immediately on a null statement, which
	 * also absorbs table entries that have no subquery.
	 */
	public void getUsedTabAndFields(TSelectSqlStatement stmt) {
		if(stmt == null)
			return;		
		
	    TCTEList tctList = stmt.getCteList();
	    if( tctList != null){
		    for(int i = 0; i < tctList.size();i++){
		        TCTE tcte = tctList.getCTE(i);
		        getUsedTabAndFields(tcte.getSubquery());
		    }
	    }
		
		if( stmt.getLeftStmt() != null)
			getUsedTabAndFields(stmt.getLeftStmt());
		if( stmt.getRightStmt() != null)
			getUsedTabAndFields(stmt.getRightStmt());
		
		for(int i = 0; i < stmt.tables.size();i++){
			if(stmt.tables.getTable(i).isBaseTable()){
			    // In SQL Server, deleted and inserted are trigger pseudo-tables, so they are
			    // skipped rather than counted as base tables.
			    if (stmt.dbvendor == gudusoft.gsqlparser.EDbVendor.dbvmssql 
				        && (stmt.tables.getTable(i).getFullName().equalsIgnoreCase("deleted") 
				        || stmt.tables.getTable(i).getFullName().equalsIgnoreCase("inserted"))  ) {
			        continue ;
			    }
				
				String tabName =stmt.tables.getTable(i).getFullName();
				tabName = ProcParser.getFullTabname( tabName);
				HashMap usefields = (HashMap)this.sourceTabFields.get(tabName);
				// On the first sighting of a table, this creates its field set and appends it to
				// usedTab; later sightings reuse the set, so usedTab lists each normalized name
				// once.
				if(usefields == null){
					usefields = new HashMap();
					this.usedTab = this.usedTab+","+tabName;
					this.sourceTabFields.put(tabName, usefields);
				}
				// For each column reference that the library attached to this table, builds
				// "N.column" from the normalized name N; a repeat of the same column adds nothing.
				for(int j = 0;j < stmt.tables.getTable(i).getObjectNameReferences().size();j ++){
					tabName =stmt.tables.getTable(i).getFullName();
					tabName = ProcParser.getFullTabname( tabName);
				    String fieldName = tabName + "." + stmt.tables.getTable(i).getObjectNameReferences().getObjectName(j).getColumnNameOnly();
				    if (usefields.get(fieldName) == null) {
				    	this.usedField = this.usedField+","+fieldName;
				    	usefields.put(fieldName, fieldName);
				    }
				}				
			}else{
				getUsedTabAndFields(stmt.tables.getTable(i).subquery);
			}
		}
	}	
	


	public void getFromTabs(TSelectSqlStatement stmt) {	
		if(stmt == null)
			return;	
		// CTEs are registered before the FROM items are scanned, so a FROM item named after a CTE
		// resolves to that CTE's entry. Each CTE gets a child parser, is parsed immediately, and
		// uses its name as both table name and alias.
		TCTEList tctList = stmt.getCteList();
	    if( tctList != null){
		    for(int i = 0; i < tctList.size();i++){
		        TCTE tcte = tctList.getCTE(i);
		        
		        TFromTable fromtab = new TFromTable();
		        fromtab.tableName =tcte.getTableName().toString();
		        fromtab.tableAlias = tcte.getTableName().toString();
		        fromtab.tableText = tcte.toString();
		        fromtab.tableType = "lttsubquery";
		        
		        System.out.println("add with table:" + fromtab.tableText);
		        SelectParser subSelect = new SelectParser();
				subSelect.pSelect = this;
				fromtab.subSelect = subSelect ;
				
				subSelect.StarParser( tcte.getSubquery());
				withTabs.put(fromtab.tableName.trim().toUpperCase(), fromtab);			        
		    }
	    }
	
		
		for(int i = 0; i < stmt.tables.size();i++){
			if(stmt.tables.getTable(i).isBaseTable()){
				System.out.println("bsetab:" + stmt.tables.getTable(i).toString());
				String tabName =stmt.tables.getTable(i).getFullName();
				
				// The alias defaults to the table name, so a column prefixed with the bare table
				// name still matches in later prefix comparisons.
				String tabAlias = tabName ;
				if (stmt.tables.getTable(i).getAliasClause() != null)
					tabAlias = stmt.tables.getTable(i).getAliasClause().toString();
				
				// Resolution order is this block's CTEs, then the ancestors' CTEs, then a real
				// table. A CTE reuses its existing TFromTable object, including the subSelect that
				// was already parsed.
				TFromTable fromtab = (TFromTable) this.withTabs.get(tabName.trim().toUpperCase());
				if(fromtab != null){
					System.out.println("select from with table:" + tabName);
					fromtab = (TFromTable) this.withTabs.get(tabName.trim().toUpperCase());
					this.fromTabs.put(this.fromTabs.size(), fromtab);
				}else if(getParentWithTab(tabName.trim().toUpperCase()) != null){
					fromtab = getParentWithTab(tabName.trim().toUpperCase());
					if(fromtab != null){
						System.out.println("select from with table:" + tabName);
						this.fromTabs.put(this.fromTabs.size(), fromtab);
					}
				}else{
					// Only real tables go through ProcParser.getFullTabname and get type
					// "lttattr", which is the type the resolution code checks for direct table
					// columns.
					tabName = ProcParser.getFullTabname(tabName);
					fromtab = new TFromTable();
					fromtab.tableName =tabName;
					fromtab.tableAlias = tabAlias;
					fromtab.tableText = stmt.tables.getTable(i).toString();
	                fromtab.tableType = "lttattr";
	                
					this.fromTabs.put(this.fromTabs.size(), fromtab);
				}				
			}else{
				// For a derived table, the name is the whole item text and the alias stays "" when
				// none is given.
				if( stmt.tables.getTable(i).subquery != null){
					String tabName = "";
					if (stmt.tables.getTable(i) != null)
						tabName = stmt.tables.getTable(i).toString();
					String tabAlias = "";
					if (stmt.tables.getTable(i).getAliasClause() != null)
						tabAlias = stmt.tables.getTable(i).getAliasClause().toString();					
					
					TFromTable fromtab = new TFromTable();
					fromtab.tableName =tabName;
					fromtab.tableAlias = tabAlias;
					fromtab.tableText = stmt.tables.getTable(i).toString();
	                fromtab.tableType = "lttsubquery";
					SelectParser subSelect = new SelectParser();
					subSelect.pSelect = this;
					fromtab.subSelect = subSelect ;
					
					// The entry is added before its child is parsed. Each StarParser call below
					// runs on the same child parser, so rules from every call accumulate in its
					// transrules.
					this.fromTabs.put(this.fromTabs.size(), fromtab);
					if( stmt.tables.getTable(i).subquery.getLeftStmt() != null){ 
					    System.out.println("leftStmt:" + stmt.tables.getTable(i).subquery.getLeftStmt().toString());
						subSelect.StarParser(stmt.tables.getTable(i).subquery.getLeftStmt());
					}

					if( stmt.getRightStmt() != null){
					    System.out.println("rightStmt:" + stmt.getRightStmt().toString());
						subSelect.StarParser(stmt.tables.getTable(i).subquery.getRightStmt());
					}
					if(stmt.getLeftStmt() == null)
						subSelect.StarParser(stmt.tables.getTable(i).subquery);
				}
			}
		}
	}

	/**
	 * Searches ancestors from the nearest outward and returns the first match, so an inner CTE
	 * name shadows an outer one with the same name.
	 */
	private TFromTable getParentWithTab(String key){
		for(SelectParser p = this.pSelect; p != null; p = p.pSelect){
			if(p.withTabs.get(key) != null)
				return (TFromTable) p.withTabs.get(key);
		}
		return null;
	}

	//从表达式末尾向前扫描token,收集引用到的字段(含前缀)
	public static Map getExpressionFields(TExpression Expr) {
		String alias = "";
		String fieldName = "";
		String fieldPrex = "";

		Map fieldTokens = new HashMap();
		TSourceTokenList tstoken = Expr.getStartToken().container;
		int i = Expr.getEndToken().posinlist;
		int iStartPos = Expr.getStartToken().posinlist;

		int refFieldSeq = 0;
		while (i >= iStartPos) {
			fieldName = "";
			fieldPrex = "";
			String curTokeType = tstoken.get(i).tokentype.toString();	
			if (curTokeType == "ttidentifier" || curTokeType == "ttasterisk") {
				fieldName = tstoken.get(i).toString();

				if (i >= iStartPos + 1) {
					if ((tstoken.get(i - 1)).tokentype.toString() == "ttleftparenthesis") {
						if (tstoken.get(i).toString() != "*") {
							
						}
					}
				}
				// A prefix needs two more tokens inside the expression bounds, so a name at the
				// first or second position never gets one.
				if (i >= iStartPos + 2) {
					if ((tstoken.get(i - 1)).tokentype.toString() == "ttperiod") {
						if ((tstoken.get(i - 2)).tokentype.toString() == "ttidentifier") {
							fieldPrex = tstoken.get(i - 2).toString();
							i = i - 2;
						}
					}
				}
				i = i - 1;
			}else
				i = i - 1;

			if (!fieldName.equalsIgnoreCase("")) {
				if (alias == "") {
					alias = fieldName;
				}
				TRuleField ruleRefField = new TRuleField();
				ruleRefField.fieldPrefix = fieldPrex;
				ruleRefField.fieldname = fieldName;
				ruleRefField.tabname = "";
				ruleRefField.isTableField="N";
				ruleRefField.fieldalias = alias;
				ruleRefField.refChildRule = null;
				fieldTokens.put(refFieldSeq++, ruleRefField);

			}

		}

		return fieldTokens;
	}

	private void getResultColumnFields(TResultColumn column, Integer seq) {
		String alias = "";
		String fieldName = "";
		String fieldPrex = "";
		TRule transRule = new TRule();

		// The rule is registered first under the next counter key and then filled in; seq keeps
		// the column's position in the select list.
		this.transrules.put(this.transrules.size(), transRule);
		if (column.getAliasClause() != null)
			alias = column.getAliasClause().toString();

		transRule.seq = seq;
		transRule.ruleAlias = alias;
		transRule.ruleText = column.toString();
		transRule.ruletype = "selectfield";

		TExpression colExpr = column.getExpr();

		Map refFields = getExpressionFields(colExpr);

		transRule.refFields=refFields;
		
		//如果只有一个字段关联规则，并且字段没有别名，则使用该字段的别名
		if(refFields.size() == 1 && transRule.ruleAlias.equals("")){
			transRule.ruleAlias = ((TRuleField)refFields.get(0)).fieldalias;
		}
		
	}

	/**
	 * Expands "*" or "p.*". An empty prefix matches every FROM item; otherwise only the item whose
	 * alias matches, ignoring case. For real tables, column names come from
	 * ProcParser.getTabFieldsFromDB, read by Integer keys 0..size-1, and each reference is marked
	 * resolved ("Y") at once. For subqueries, each child rule is mirrored, and the reference
	 * points to it through refChildRule.
	 */
	private void getAsteriskField(String fieldPrefix){
		for (Object tabid : fromTabs.keySet()) {
			TFromTable tab = (TFromTable) fromTabs.get(tabid);
			if ((fieldPrefix.equalsIgnoreCase(""))
					|| fieldPrefix.equalsIgnoreCase(tab.tableAlias)) {
				if (tab.tableType == "lttattr") {
					Map fields = ProcParser.getTabFieldsFromDB(tab.tableName);
					for(Integer i = 0; i<fields.size();i++) {
						String alias = "";
						String fieldName = "";
						TRule transRule = new TRule();

						// seq restarts at 0 for each expanded table, so "t1.*, t2.*" repeats seq
						// values, while the transrules keys stay unique.
						transRule.seq = i;
						transRule.ruleAlias = ((String)fields.get(i));
						transRule.ruleText = ((String)fields.get(i));
						transRule.ruletype = "selectfield";
						fieldName = ((String)fields.get(i));

						TRuleField ruleRefField = new TRuleField();
						ruleRefField.fieldPrefix =tab.tableAlias;
						ruleRefField.fieldname = fieldName;
						ruleRefField.tabname = tab.tableName;
						ruleRefField.isTableField="Y";
						ruleRefField.fieldalias = (String)fields.get(i);
						ruleRefField.refChildRule = null;
						
						transRule.refFields.put(0, ruleRefField);
						this.transrules.put(this.transrules.size(), transRule);
					}
				} else {
					if(tab.subSelect != null){
						for(Object  ruleId:tab.subSelect.transrules.keySet()){
							 TRule subRule = (TRule)tab.subSelect.transrules.get(ruleId);
							 String alias = "";
								String fieldName = "";
								TRule transRule = new TRule();
								transRule.seq = subRule.seq;
								transRule.ruleAlias = subRule.ruleAlias;
								transRule.ruleText = subRule.ruleText;
								transRule.ruletype = "selectfield";
								
								
								TRuleField ruleRefField = new TRuleField();
								ruleRefField.fieldPrefix = tab.tableAlias;
								ruleRefField.fieldname = subRule.ruleAlias;
								ruleRefField.tabname = "";
								ruleRefField.isTableField="N";
								ruleRefField.fieldalias = subRule.ruleAlias;
								ruleRefField.refChildRule = subRule;
								
								
								transRule.refFields.put(0, ruleRefField);
								this.transrules.put(this.transrules.size(), transRule);
						}
					}
				}
				
			}
		} 
	}
	
	/**
	 * A column is expanded only when its text contains "*" and its expression yields exactly one
	 * field named "*", as in "a.*". Every other column, including ones with "*" elsewhere in their
	 * text, becomes an ordinary rule.
	 */
	private void getSelectFields(TSelectSqlStatement stmt) {
		
		TResultColumnList columns = stmt.getResultColumnList();
		boolean bFindtix = false;
		for (int i = 0; i < columns.size(); i++) {
			bFindtix = false;
			TResultColumn column = columns.getResultColumn(i);
			if (column.toString().indexOf("*") >= 0){
				Map refFields = getExpressionFields(column.getExpr());
				if(refFields.size() == 1) {
					TRuleField refField = (TRuleField)refFields.get(0);
					if(refField.fieldname.equalsIgnoreCase("*")) {
						bFindtix = true;
						getAsteriskField(refField.fieldPrefix);
					}
				}
			}
			if(!bFindtix) {
				getResultColumnFields(column,i);
			}
		}
	}
	/**
	 * Links a column reference to the first child rule whose alias equals the field name, ignoring
	 * case. It does nothing when the FROM item has no child parser, or when the reference's prefix
	 * names a different alias. An unprefixed reference can link to any subquery that has a
	 * matching alias.
	 */
	private void getRefFieldRule(TFromTable fromTab,TRuleField refField) {
		if (fromTab.subSelect == null)
			return;
		if (refField.fieldPrefix != "" && !fromTab.tableAlias.equalsIgnoreCase(refField.fieldPrefix)) 
			return;
		
		SelectParser _select = fromTab.subSelect;
		for(Object ruleId:_select.transrules.keySet()) {
			TRule rule = (TRule)_select.transrules.get(ruleId);
			if(rule.ruleAlias.equalsIgnoreCase(refField.fieldname)){
				refField.refChildRule = rule;
				break;
			}
		}
	}
	
	/**
	 * Resolves child blocks depth-first before linking to them, so a child's references are
	 * settled before the parent points at its rules. Against real tables: with a single FROM item,
	 * every unresolved reference belongs to it. Otherwise a prefix must match the alias or table
	 * name. An unprefixed name is looked up in each table's column list from the database, and the
	 * first table in fromTabs order that has it wins, since resolved references are skipped
	 * afterwards. References matching nothing stay "N".
	 */
	public void getRefFieldsFullInfo(SelectParser select) {
		for (Object fromTabId : select.fromTabs.keySet()) {
			TFromTable fromTab = (TFromTable) select.fromTabs.get(fromTabId);
			System.out.println(fromTab.tableType+","+
					fromTab.tableName+","+
					fromTab.tableAlias+","+
					fromTab.tableText+","
					);
			//子查询
			if (fromTab.tableType == "lttsubquery") {
				//处理子查询中字段引用
				this.getRefFieldsFullInfo(fromTab.subSelect);
				
				//关联子查询中的字段列表
				for (Object ruleId : select.transrules.keySet()) {
					TRule rule = (TRule)select.transrules.get(ruleId);
					for (Object reffieldId : rule.refFields.keySet()) {
						TRuleField ruleField = (TRuleField)rule.refFields.get(reffieldId);
						getRefFieldRule(fromTab,ruleField);
					}
				}
			}
			if (fromTab.tableType == "lttattr") {
				for (Object ruleId : select.transrules.keySet()) {
					TRule rule = (TRule)select.transrules.get(ruleId);
					for (Object reffieldId : rule.refFields.keySet()) {
						TRuleField ruleField = (TRuleField)rule.refFields.get(reffieldId);
						if(ruleField.isTableField == "Y")
							continue;
						if(select.fromTabs.size() == 1){
							ruleField.isTableField = "Y";
							ruleField.tabname = fromTab.tableName ;
							continue;
						}
						
						if((!fromTab.tableAlias.equals("")) && ruleField.fieldPrefix.equalsIgnoreCase(fromTab.tableAlias)) {
							ruleField.isTableField = "Y";
							ruleField.tabname = fromTab.tableName ;
							continue;
						}
						if((!fromTab.tableAlias.equals("")) && ruleField.fieldPrefix.equalsIgnoreCase(fromTab.tableName)) {
							ruleField.isTableField = "Y";
							ruleField.tabname = fromTab.tableName ;
							continue;
						}	
						if((fromTab.tableAlias != "") && ruleField.fieldPrefix == "" ){
							Map tabFields = ProcParser.getTabFieldsFromDB(fromTab.tableName);
							if (tabFields != null && tabFields.get(ruleField.fieldname) != null ) {
								ruleField.isTableField = "Y";
								ruleField.tabname = fromTab.tableName ;
							}
							continue;
						}
						if((fromTab.tableAlias != "") && ruleField.fieldPrefix != "" ){
							continue;
						}	
						if(ruleField.fieldPrefix == "" ){
							continue;
						}						
					}
				}
			}
		}
	}
	
	/**
	 * Maps an alias and a field to "table.field". A real table answers directly. A subquery is
	 * searched for a rule whose alias equals fieldName (case-sensitive), and the first resolved
	 * table reference of that rule is returned. Example: prefix b naming a derived table whose
	 * rule area_id refers to T.area_id gives "T.area_id". The method returns "" when nothing is
	 * found, and getJoinField treats "" as unresolved.
	 */
	public String getTrueTabNameByAlias(String tabAlias,String fieldName){
		
		for(Object o : fromTabs.keySet()){
			
			TFromTable fromtab = (TFromTable)fromTabs.get(o);
			// A null entry stops the search with "" instead of trying the remaining FROM items.
			if(fromtab == null)
				return "";
			
			if( fromtab.tableAlias.equals(tabAlias)){
				if(fromtab.tableType == "lttattr")
					return fromtab.tableName + "." + fieldName;
				
				for(Object r : fromtab.subSelect.transrules.keySet()){
					
					TRule rule  =(TRule) fromtab.subSelect.transrules.get(r);
					if(rule != null && fieldName.equals(rule.ruleAlias)){
						for(Object field : rule.refFields.keySet()){
							TRuleField rulefield = (TRuleField)rule.refFields.get(field);
							if(rulefield.isTableField == "Y"){
								return rulefield.tabname + "." + rulefield.fieldname;
							}
						}
					}
					
				}
			}
		}
		return "";		
	}
	/**
	 * Records the clause texts, then scans the WHERE condition (tagged "equaljoin") and each ON
	 * condition for equality pairs. Join type codes 3, 4 and 5 map to fulljoin, leftjoin and
	 * rightjoin; any other code leaves jointype "", so the stored key starts with "_".
	 */
	public void getAddInfo(TSelectSqlStatement stmt){
		if(stmt.getGroupByClause() != null)
			this.addInfos.put("groupby", stmt.getGroupByClause().toString());		
		if(stmt.getOrderbyClause() != null)
			this.addInfos.put("orderby", stmt.getOrderbyClause().toString());			
		if(stmt.getWhereClause() != null){
			this.addInfos.put("where", stmt.getWhereClause().toString());

			TExpression expr = stmt.getWhereClause().getCondition();
			getJoinField(expr,"equaljoin");
		}
		for(Integer i = 0; i < stmt.joins.size(); i++){
			TJoin join = stmt.joins.getJoin(i);
			for(Integer j = 0; j < join.getJoinItems().size();j++){
				TJoinItem joinItem = join.getJoinItems().getJoinItem(j);
				
				String jointype = "";
				if(joinItem.getJoinType() == 3)	{
					jointype = "fulljoin";
				}else if(joinItem.getJoinType() == 4)	{
					jointype = "leftjoin";
				}else if(joinItem.getJoinType() == 5)	{
					jointype = "rightjoin";
				}				
				
				if(joinItem.getOnCondition() != null)
					getJoinField(joinItem.getOnCondition(), jointype);
			}
		}		
		
	}

	/**
	 * Backward token scan that keeps a small state. The first name found, the rightmost, becomes
	 * the right side; an "=" seen after that sets the operator; the next name becomes the left
	 * side. Both sides go through getTrueTabNameByAlias, and the pair is stored only if both
	 * resolve. For "a.area_id = b.area_id", the stored value is the resolved b field, then " = ",
	 * then the resolved a field. Any token other than whitespace or a line break resets the state.
	 */
	public void getJoinField(TExpression Expr,String jointype) {
		String fieldName = "";
		String fieldPrex = "";

		TSourceTokenList tstoken = Expr.getStartToken().container;
		int i = Expr.getEndToken().posinlist;
		int iStartPos = Expr.getStartToken().posinlist;

		String rPrefix = "";
		String rField = "";
		String Op = "";
		String lPrefix = "";
		String lField = "";

		while (i >= iStartPos) {
			fieldName = "";
			fieldPrex = "";

			String curTokeType = tstoken.get(i).tokentype.toString();
			
			//找到等号标识
			if (curTokeType == "ttequals" && rField != ""){
				Op = tstoken.get(i).toString();
				i = i-1;
			}else if (curTokeType == "ttidentifier" || curTokeType == "ttasterisk") {
				fieldName = tstoken.get(i).toString();

				if (i >= iStartPos + 2) {
					if ((tstoken.get(i - 1)).tokentype.toString() == "ttperiod") {
						if ((tstoken.get(i - 2)).tokentype.toString() == "ttidentifier") {
							fieldPrex = tstoken.get(i - 2).toString();
							i = i - 2;
						}
					}
				}
				i = i - 1;
			}else 
				i = i-1;
			
			//将关联关系放入数据对象中
			if(curTokeType != "ttequals" ){
				if (!fieldName.equalsIgnoreCase("")) {
					if (rField == "") {
						rPrefix = fieldPrex;
						rField = fieldName;
					} else {
						
						if (Op != "") {
							lPrefix = fieldPrex;
							lField = fieldName;
							
							String rRealField = this.getTrueTabNameByAlias(rPrefix, rField);
							String lRealField = this.getTrueTabNameByAlias(lPrefix, lField);
							if(rRealField != "" && lRealField != "" )
								this.addInfos.put(jointype + "_"+this.addInfos.size(),rRealField  + " " +Op + " " + lRealField);
						}

					}
				} else if (curTokeType != "ttwhitespace" && curTokeType != "ttreturn") {
					rField = "";
					Op = "";
					lField = "";
				}
			}
		}

	}	
	
	public static void getRefAddInfo(SelectParser select,Integer level){
		for(Object o : select.fromTabs.keySet()){
			TFromTable fromtab = (TFromTable)select.fromTabs.get(o);
		}
	}

	/**
	 * Demo that parses a sample Oracle-dialect query with nested derived tables and left outer
	 * joins, then runs StarParser on the first statement; its only output is the console logging
	 * above.
	 */
	public static void main(String[] args){
		
		TGSqlParser sqlparser = new TGSqlParser(gudusoft.gsqlparser.EDbVendor.dbvoracle);
		String sqltext = "";
		sqltext = "select 'kpi-gcust_adcjtgrkh-01',yyyymmdd,a.area_id,1,a.area_name,a.seq,a.parea_id from ( ";
		sqltext = sqltext + "select a.area_id ,a.area_name,a.seq,a.parea_id,b.cout,c.cout1,a.area_level from ";
		sqltext = sqltext + "(select area_id,area_name,parea_id,seq,area_level from pt.kpi_area) as a left outer join (select area_id,sum(user_count) cout ";
		sqltext = sqltext + "from nmk.dw_ai_ent_subpro_yyyymmdd ";
		sqltext = sqltext + "where product_type in ('a2024','a2025','a2026','a2027','a2028','a2029','a2030','a2033','a2034','a2035','a2036','a2037','a2038') ";
		sqltext = sqltext + "group by area_id) as b on a.area_id = b.area_id left outer join (select area_code,sum(user_count) cout1 ";
		sqltext = sqltext + "from nmk.dw_ai_ent_subpro_yyyymmdd ";
		sqltext = sqltext + "where product_type in ('a2024','a2025','a2026','a2027','a2028','a2029','a2030','a2033','a2034','a2035','a2036','a2037','a2038') ";
		sqltext = sqltext + "group by area_code) as c on a.area_id = c.area_code) a,pt.kpi_area b ";
		sqltext = sqltext + "where a.area_id= b.area_id group by a.area_id,a.area_name,a.seq,a.parea_id  ";
		
		sqlparser.sqltext = sqltext;
		// Only a zero return from parse proceeds to the analysis.
		int ret = sqlparser.parse();
		if (ret == 0) {
			gudusoft.gsqlparser.stmt.TSelectSqlStatement stmt = (TSelectSqlStatement)sqlparser.sqlstatements.get(0);
			SelectParser selParser = new SelectParser();
			selParser.StarParser(stmt);
		}
	
	}
}
