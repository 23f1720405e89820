/*
 * Runs a configured SQL query after variable substitution and treats every returned row as a
 * failure. No rows means ok. Otherwise the result is error, and one value from each row is joined
 * into the remark. With one parameter that is the SQL and dbName stays empty; with two they are
 * data source name then SQL.
 */
package com.jalnovia.dacp.me.dq.checkfuncServ;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.dq.checkfunc.CheckFunAbstract;
import com.jalnovia.dacp.me.dq.checkfunc.CheckRuleDef;

import java.util.List;
import java.util.Map;

/***
 * SQL语句质量检查<br>
 * 参数：SQL语句<br>
 * 输出：告警行数为0表示正常<br>
 * 
 */
public class ServSqlScript extends CheckFunAbstract {

	public ServSqlScript(Map<String,Object> paras,CheckRuleDef checkRuleDef,String taskid){
		 super(paras,checkRuleDef,taskid);
	}

	public Map<String, Object> handle()  {
		
		String dbName="";
		String sql;
		// Any parameter count other than one or two is rejected as cfgerror before anything runs.
		if(ruleParas.length==1){
			sql=ruleParas[0];
		}else  if(ruleParas.length==2) {  //<param>dbname,sql</param>
			dbName=ruleParas[0];
			sql=ruleParas[1];
		}else{
			checkResultMap.put("result", "cfgerror");
            checkResultMap.put("remark", "ServSqlScript为1~2个参数");
			return checkResultMap;
		}
		//替换配置的内容里变量
		sql=dealSqlText(sql);
		
		System.out.println("变量替换后的SQL:"+sql);
		// The check is case-insensitive. It requires "select " somewhere and " from " at an index
		// above zero, so "select a from t" passes with " from " found at index 8.
		if(null==sql||sql==""||sql.toLowerCase().indexOf("select ")<0||sql.toLowerCase().indexOf(" from ")<=0){
            checkResultMap.put("result", "cfgerror");
            checkResultMap.put("remark", "参数不为SQL语句");
            return checkResultMap;
        }
		String result ="";
		String remark="";
		//实例化执行SQL语句工具
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dbName);         
		try{
			List<Map<String,Object>> data = jdbcTemplate.queryForList(sql);
			if(data.size()==0){
				result = "ok";
				remark = "ok";
			}else if(data.size()>0){
				Map<String,Object> row = data.get(0);
				// Field names come from the first row only. Each row is then read by the first
				// name returned, which assumes all rows share that column.
				String[]  fieldNams = getFieldNames(row);
				result = "error"; 
				//取出质量检查中错误的数据并对其记录
				for(int i=0;i<data.size();i++){
					Map<String,Object> datarow = data.get(i);
                    // A non-string value here throws ClassCastException. The catch below reports
                    // it as cfgerror.
                    String error = (String)datarow.get(fieldNams[0]);
					if(remark == ""){
                        remark = "校验不通过，请检查以下数据:" +error;                                            
					}else{
                        remark=remark + "," + error;
					}
				}
			}
			
			checkResultMap.put("result", result);
			// The remark is cut to its first 1000 characters so a large result set cannot grow it
			// without bound.
			checkResultMap.put("remark", remark.length()>1000?remark.substring(0,1000):remark);
			
		}catch(Exception e){
			this.result="cfgerror";
			this.remark="配置错误,"+e.getMessage()+";"+sql;
			checkResultMap.put("result", this.result);
			checkResultMap.put("remark", this.remark);
		}
		return checkResultMap;
	}
}
