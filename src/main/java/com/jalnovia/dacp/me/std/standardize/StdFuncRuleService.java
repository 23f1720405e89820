/*
 * Saves rule rows into std_topic_rule from a request map, one insert per input entry, after a
 * duplicate check chosen by the is_repeat flag read from std_func for that entry's func_id.
 * saveFuncRule takes one func_id, name and definition, with parallel lists of codes and topics.
 * saveTopicRule takes parallel lists of codes, names, definitions and func_ids, with a single
 * topic. Both use the JdbcTemplate of the one eagerly built instance returned by getInstance, and
 * both return a map whose "count" is the number of entries skipped as duplicates.
 */
package com.jalnovia.dacp.me.std.standardize;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StdFuncRuleService {

	private JdbcTemplate jdbcTemplate = new JdbcTemplate();
	/**
	 * Built when the class loads; the private constructor makes this the only instance, so every
	 * caller shares its JdbcTemplate.
	 */
	private static StdFuncRuleService Ruleservice = new StdFuncRuleService(); 
	private StdFuncRuleService(){}
	
	public static StdFuncRuleService getInstance(){
		return Ruleservice;
	}
	
	/**
	 * 功能说明：保存规则到数据库，首先判断该功能是否允许重复,不能重复，判断相同的名称是否存在，如果存在则跳过这条记录，
	 * 如果允许重复就要判断添加的内容是否重复.
	 * @param map rulecode规则代码，rulename规则名称，refmodel关联模型，ruledef规则定义,
	 * func_id功能Id,rulelevel规则等级,ruletopic规则主题,dbname数据库名称
	 * @return count为因重复而跳过的记录条数
	 * @throws Exception
	 */
	public Map saveFuncRule(Map map) throws Exception{
		try{
			Map result = new HashMap();
			StringBuffer sql = new StringBuffer();
			int count = 0; 
			sql.append("INSERT INTO std_topic_rule(rulecode,rulename,refmodel,ruletype,func_id,ruledef,rulelevel,ruletopic,dbname)");
			sql.append("values(?,?,?,?,?,?,?,?,?)");
			List<Object[]> params = new ArrayList<Object[]>();
			// rulecode and ruletopic are read by the same index, so ruletopic needs at least as
			// many elements as rulecode; a missing rulecode list throws a NullPointerException at
			// the loop.
			List<String> rulecode = (List)map.get("rulecode");
			String rulename = (String)map.get("rulename");
			String refmodel = (String)map.get("refmodel");
			String ruledef = (String)map.get("ruledef");
			String func_id = (String)map.get("func_id");
			String rulelevel = (String)map.get("rulelevel");
			List<String> ruletopic = (List)map.get("ruletopic");
			String dbname = (String)map.get("dbname");
			for(int i = 0 ;i<rulecode.size();i++){
				String str = rulecode.get(i);
				List param  = new ArrayList();
				// An entry with an empty code, refmodel or ruledef is skipped; the others are saved.
				if("".equals(str)||"".equals(refmodel)||"".equals(ruledef)){
					continue; 
			    }
				StringBuffer sql1 = new StringBuffer();
				sql1.append("select is_repeat from std_func ");
				sql1.append("where func_id = ?");
				List para = new ArrayList();
				para.add(func_id);
				// The same func_id is looked up for each entry; list.get(0) throws
				// IndexOutOfBoundsException when std_func has no row for it, and the catch
				// rethrows that exception.
				List list =  jdbcTemplate.queryForList(sql1.toString(), para.toArray());
				Map m = (Map)list.get(0);
				String re = (String)m.get("is_repeat");
				// With is_repeat "2", any existing row with the same name, topic and refmodel
				// counts as a duplicate, whatever its definition.
				if("2".equals(re)){
					StringBuffer dsql1 = new StringBuffer();
					dsql1.append("select * from std_topic_rule ");
					dsql1.append("where rulename = ?&&ruletopic = ?&&refmodel= ? ");
					List<String> rpa = new ArrayList<String>();
					rpa.add(rulename);
					rpa.add(ruletopic.get(i));
					rpa.add(refmodel);
					List rlist = jdbcTemplate.queryForList(dsql1.toString(), rpa.toArray());
					if(!rlist.isEmpty()){
						count++;
						continue;
					}
				}else if("1".equals(re)){
					int count1 = 0;
					StringBuffer dsql2 = new StringBuffer();
					dsql2.append("select ruledef from std_topic_rule ");
					dsql2.append("where rulename = ?&&ruletopic = ? &&refmodel= ?");
					List<String> rpa1 = new ArrayList<String>();
					rpa1.add(rulename);
					rpa1.add(ruletopic.get(i));
					rpa1.add(refmodel);
					List rlist1 = jdbcTemplate.queryForList(dsql2.toString(),rpa1.toArray());
					if(rlist1.size()>=1){
						for(int j =0;j<rlist1.size();j++){
							Map m1 = (Map)rlist1.get(j);
							String rud = (String)m1.get("ruledef");
							if(ruledef.equals(rud)){
								count1 = count1+1;
							}
						}
						if(count1>=1){
							count++;
							continue;
						}
					}
				}
				
				param.add(str);
				param.add(rulename);
				param.add(refmodel);
				// ruletype is always the literal "TOPICNAME" for rows saved here.
				param.add("TOPICNAME");
				param.add(func_id);
				param.add(ruledef);
				param.add(rulelevel);
				param.add(ruletopic.get(i));
				param.add(dbname);
				params.add(param.toArray());
				// params holds at most one row here, so each accepted entry is written before the
				// next entry is checked; a later entry in the same call that matches it is
				// therefore counted as a duplicate.
				if(params.size()>0){
					jdbcTemplate.batchUpdate(sql.toString(), params);
					params.clear();
				}
			}
			// count holds only entries skipped as duplicates; entries skipped as empty are not
			// counted.
			result.put("count", count);
			return result;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 功能说明：保存规则到数据库，首先判断该功能是否允许重复,不能重复，判断相同的名称是否存在，如果存在则跳过这条记录，
	 * 如果允许重复就要判断添加的内容是否重复
	 * @param map rulecode规则代码，rulename规则名称，refmodel关联模型，ruledef规则定义,
	 * func_id功能Id,rulelevel规则等级,ruletopic规则主题,dbname数据库名称
	 * @return count为因重复而跳过的记录条数
	 * @throws Exception
	 */
	public Map saveTopicRule(Map map) throws Exception{
		try{
			Map result = new HashMap();
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO std_topic_rule(rulecode,rulename,refmodel,ruletype,func_id,ruledef,rulelevel,ruletopic,dbname)");
			sql.append("values(?,?,?,?,?,?,?,?,?)");
			List<Object[]> params = new ArrayList<Object[]>();
			// rulecode, rulename, ruledef and func_id are read by the same index, so each list
			// needs at least as many elements as rulecode.
			List<String> rulecode = (List)map.get("rulecode");
			List<String> rulename = (List)map.get("rulename");
			List<String> ruledef = (List)map.get("ruledef");
			List<String> func_id = (List)map.get("func_id");
			String refmodel = (String)map.get("refmodel");
			String rulelevel = (String)map.get("rulelevel");
			String ruletopic = (String)map.get("ruletopic");
			String dbname = (String)map.get("dbname");
			int count = 0;
			for(int i = 0 ;i<rulecode.size();i++){
				String str = rulecode.get(i);
				// An entry with an empty field is skipped, as in saveFuncRule; a null ruledef
				// element would throw at the equals check below.
				if("".equals(str)||"".equals(refmodel)||"".equals(ruledef.get(i))){
					continue; 
			    }
				List param  = new ArrayList();
				StringBuffer sql1 = new StringBuffer();
				sql1.append("select is_repeat from std_func ");
				sql1.append("where func_id = ?");
				List para = new ArrayList();
				// Unlike saveFuncRule, each entry carries its own func_id, so entries in one call
				// can get different duplicate rules.
				para.add(func_id.get(i));
				//判断功能是否允许重复，1，不允许保存重复的定义，2允许重复定义
				List list =  jdbcTemplate.queryForList(sql1.toString(), para.toArray());
				Map m = (Map)list.get(0);
				String re = (String)m.get("is_repeat");
				if("2".equals(re)){
					StringBuffer dsql1 = new StringBuffer();
					dsql1.append("select * from std_topic_rule ");
					dsql1.append("where rulename = ?&&ruletopic = ?&&refmodel= ? ");
					List<String> rpa = new ArrayList<String>();
					rpa.add(rulename.get(i));
					rpa.add(ruletopic);
					rpa.add(refmodel);
					List rlist = jdbcTemplate.queryForList(dsql1.toString(), rpa.toArray());
					//查询规则是否存在
					if(!rlist.isEmpty()){
						count++;
						continue;
					}
				}else if("1".equals(re)){   
					//判断规则定义是否重复
					int count1 = 0;
					StringBuffer dsql2 = new StringBuffer();
					dsql2.append("select ruledef from std_topic_rule ");
					dsql2.append("where rulename = ?&&ruletopic = ? &&refmodel= ?");
					List<String> rpa1 = new ArrayList<String>();
					rpa1.add(rulename.get(i));
					rpa1.add(ruletopic);
					rpa1.add(refmodel);
					List rlist1 = jdbcTemplate.queryForList(dsql2.toString(),rpa1.toArray());
					//判断规则是否存在
					if(rlist1.size()>=1){
						for(int j =0;j<rlist1.size();j++){
							Map m1 = (Map)rlist1.get(j);
							String rud = (String)m1.get("ruledef");
							if(ruledef.get(i).equals(rud)){
								count1 = count1+1;
							}
						}
						if(count1>=1){
							count++;
							continue;
						}
					}
				}
				
				param.add(rulecode.get(i));
				param.add(rulename.get(i));
				param.add(refmodel);
				param.add("TOPICNAME");
				param.add(func_id.get(i));
				param.add(ruledef.get(i));
				param.add(rulelevel);
				param.add(ruletopic);
				param.add(dbname);
				params.add(param.toArray());
				if(params.size()>0){
					jdbcTemplate.batchUpdate(sql.toString(), params);
					params.clear();
				}
			}
			result.put("count", count);
			return result;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
}
