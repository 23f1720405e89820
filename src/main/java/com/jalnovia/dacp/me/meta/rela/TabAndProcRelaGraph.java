/*
 * Builds a lineage graph of tables and the jobs that move data between them, using rows of the
 * mapping table named by RelaAnnyUtil.TRANSDATAMAP, where each row links a source, a target and a
 * transname. The public entry points set the depth limit and call getRelaXML, which creates the
 * JdbcTemplate and then walks upstream through getUpNodeList, downstream through getDownNodeList,
 * or both. Each walk queries one level, folds rows whose endpoint names contain tmp or temp into
 * edges between the nearest non-temporary tables via generateUpList or generateDownList, and
 * recurses on newly found names. Nodes and edges collect in the instance fields cellMap, relaMap
 * and downNodes, which the code never clears, so a second call on the same instance adds to the
 * first call's graph. At the end the maps are wrapped in an MxGraphModel and marshalled to XML
 * with JAXB.
 */
package com.jalnovia.dacp.me.meta.rela;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class TabAndProcRelaGraph {
	
	/**
	 * Graph vertices keyed by node name, table or job alike; a name gets one cell even if it
	 * appears both as a table and as a job, and a name already present is not traced upward again.
	 */
	Map<String,MxCell> cellMap = new HashMap<String,MxCell>();
	/**
	 * Edges keyed as "from&&to", so each pair of nodes is linked once even when many mapping rows
	 * repeat it.
	 */
	Map<String,MxCell> relaMap = new HashMap<String,MxCell>();
	// 下游已追溯的节点
	Set<String> downNodes = new HashSet<String>();
	String annyType;
	String relaName;
	String annyDirection = "All"; // 血缘分析方向Up,Down,All
	String granularity; // 血缘关系粒度，暂时没有用
	String outtype;
	String layoutType = "horizontalHierarchical"; // 固定，布局算法
	String metaprj = "";
	/**
	 * Depth limit of the recursive walks: a call at depth level or deeper returns at once, so
	 * level 2 queries the start node and its direct neighbours only. The public methods overwrite
	 * the default of 9.
	 */
	int level = 9;
	/**
	 * Assigned by getRelaXML before any traversal; the walk and collapse methods query through it
	 * and need it set first.
	 */
	private JdbcTemplate jdbcTemplate;
	
	
	private JdbcTemplate getJdbcTemplate(){
		return new JdbcTemplate("");
	}
	
	/**
	 * Plain vertex: type ETL or proc (any case) is drawn as an ellipse, anything else as a
	 * rectangle. Position is x 10 with a random y from 20 to 219, size 100 by 40; parent "0" ties
	 * it to the root cell added in getRelaXML.
	 */
	private MxCell getCellNode(String id,String value,String objtype){
		String style = "fillColor=#CCFFCC";
		if(objtype.equalsIgnoreCase("ETL")||objtype.equalsIgnoreCase("proc")){
			style = "ellipse;fillColor=#CCFFCC";
			}
		MxCell newCell = new MxCell(id,value,objtype);
		newCell.style = style;
		newCell.parent = "0";
		
		newCell.mxGeometry = new MxGeometry();
		newCell.mxGeometry.y = (int) (20+200*Math.random());
		newCell.mxGeometry.x = 10;
		newCell.mxGeometry.width = 100;
		newCell.mxGeometry.height = 40;
		newCell.vertex = "1";
		return newCell;
	}
	
	/**
	 * Same as getCellNode but with the highlight fill, used for the node the analysis starts from.
	 */
	private MxCell getFirstCellNode(String id,String value,String objtype){
		String style = "fillColor=#01D297";
		if(objtype.equalsIgnoreCase("ETL")||objtype.equalsIgnoreCase("proc")){
			style = "ellipse;fillColor=#01D297";
			}
		MxCell newCell = new MxCell(id,value,objtype);
		newCell.style = style;
		newCell.parent = "0";
		
		newCell.mxGeometry = new MxGeometry();
		newCell.mxGeometry.y = (int) (20+200*Math.random());
		newCell.mxGeometry.x = 10;
		newCell.mxGeometry.width = 100;
		newCell.mxGeometry.height = 40;
		newCell.vertex = "1";
		return newCell;
	}
	
	private MxCell getFirstRelaNode(String source,String target){
		MxCell relaCell = new MxCell(source+"-"+target);
		relaCell.style = "entity;strokeColor=#01D297";
		relaCell.parent = "0";
		relaCell.linkType = "1";
		relaCell.edge = "1";
		
		relaCell.mxGeometry = new MxGeometry();
		relaCell.mxGeometry.relative = "1";
		
		// 关系连线数据
		relaCell.source = source;
		relaCell.target = target;
		
		return relaCell;
	}
	
	/**
	 * Grey edge; its id joins the two names with a hyphen, while the relaMap key built by callers
	 * joins them with "&&".
	 */
	private MxCell getRelaNode(String source,String target){
		
		MxCell relaCell = new MxCell(source+"-"+target);
		relaCell.style = "entity;strokeColor=#C0C0C0";
		relaCell.parent = "0";
		relaCell.linkType = "1";
		relaCell.edge = "1";
		
		relaCell.mxGeometry = new MxGeometry();
		relaCell.mxGeometry.relative = "1";
		
		// 关系连线数据
		relaCell.source = source;
		relaCell.target = target;
		
		return relaCell;
	}
	
	/**
	 * 获取某个节点的父节点列表
	 * @param tabname 此处有可能传递的是表名，也有可能是作业名称，所以不能直接和表名做join比较
	 * objType 指的是传进来节点是表还是作业名称，而查询到的实际上可能没有发生变化
	 * traveLevel 正在遍历的深度
	 */
	private void getUpNodeList(String objType,String tabname,int traveLevel ,boolean first){
		// 递归终点
		if(traveLevel>=level){
			return;
		}
		// isFirst keeps the caller's flag for choosing the highlight style below; recursive calls
		// pass false.
		boolean isFirst = first;
		String preSql = ""; // 动态sql
		List<String> newNode = new ArrayList<String>();
		// 分割文件名称
		String[] tableNames;
		String objname = "";
		// Builds a quoted SQL IN list, doubling single quotes inside names: "a,b'c" becomes
		// 'a','b''c'. A single name becomes one quoted value.
		if(tabname.contains(",")){
			StringBuilder sb =new StringBuilder();
			tableNames = tabname.split(",");
			for(int i = 0;i<tableNames.length;i++){
				sb.append("'"+tableNames[i].replace("'", "''")+"',");
			}
			objname = sb.deleteCharAt(sb.length()-1).toString();
		}else{
			objname = "'"+tabname.replace("'", "''")+"'";
		}
		
		// A starting job is matched by transname; otherwise rows are matched by target, so the
		// sources found are one step upstream. Recursive calls pass first as false and therefore
		// always match by target.
		if(objType.equals("ETL")){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from "+RelaAnnyUtil.TRANSDATAMAP+"   where target in ("+objname+")";
		}
		if(objType.equals("ETL") && first){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from "+RelaAnnyUtil.TRANSDATAMAP+"   where transname in ("+objname+")";
			first = false;
		}
		if(objType.equals("DATA")){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from "+RelaAnnyUtil.TRANSDATAMAP+"   where target in ("+objname+")";
			first = false;
		}
		
		List data = jdbcTemplate.queryForList(preSql);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		// Starts a collapse chain from each row whose target name lacks tmp and temp (case
		// insensitive); data2 holds the names on the current chain for the cycle check.
		for(int i = 0; i<data.size();i++){
			Map compareMap = (Map)data.get(i);
			String compareSource = compareMap.get("source")+"";
			String compareTarget = compareMap.get("target")+"";
			String transname = compareMap.get("transname")+"";
			//获取上游表如果没有不包含tmp的才添加
			if(compareTarget.toLowerCase().indexOf("tmp") <=-1 
					&& compareTarget.toLowerCase().indexOf("temp") <=-1){
				List data2 = new ArrayList();
				data2.add(compareTarget);
				generateUpList(data,data2,list,compareSource,compareTarget,transname);
			}
		}
		
		// Every row built by generateUpList has both types set to DATA, so sourceType and
		// targetType are "data" here and those vertices are rectangles, while job vertices use
		// type proc and become ellipses.
		for(int i = 0;i<list.size();i++){
			Map row = list.get(i);
			String source = (String) row.get("source");
			String target = (String) row.get("target");
			String transname = (String) row.get("transname");
			String targetType = ((String) row.get("taggettype")).toLowerCase();
			String sourceType = ((String) row.get("sourcetype")).toLowerCase();
			
			if(!source.equals(target)){
				MxCell sourceCell = cellMap.get(source);
				MxCell targetCell = cellMap.get(target);
				MxCell transCell = cellMap.get(transname);

				// A source with no vertex yet is queued for the next level; because its vertex is
				// created right after, a name reached again, even around a loop, is not queued
				// twice and the recursion ends.
				if(sourceCell == null) newNode.add(source); // 如果sourcecell为空，则需要向上追溯
				
				if(sourceCell == null){
					sourceCell = getCellNode(source,source,sourceType);
					cellMap.put(source, sourceCell);
				}
				if(targetCell == null){
					// Only the outermost call highlights the start node: the target for a table
					// start, the job for a job start. In All direction this upward pass runs
					// first, so the start vertex it makes keeps its style in the downward pass.
					if(isFirst && objType.equals("DATA")){
						targetCell = getFirstCellNode(target,target,targetType);
					}else{
						targetCell = getCellNode(target,target,targetType);
					}
					cellMap.put(target, targetCell);
				}
				if (transCell == null) {
					if (isFirst && objType.equals("ETL")) {
						transCell = getFirstCellNode(transname, transname, "proc");
					} else {
						transCell = getCellNode(transname, transname, "proc");
					}
					cellMap.put(transname, transCell);
				}
				// Each row becomes two edges, source to job and job to target, each added once.
				MxCell relaCellOne = relaMap.get(source+"&&"+transname);
				if(relaCellOne == null){
					relaCellOne = getRelaNode(source,transname);
					relaMap.put(source+"&&"+transname, relaCellOne);
				}
				MxCell relaCellTwo = relaMap.get(transname+"&&"+target);
				if(relaCellTwo == null){
					relaCellTwo = getRelaNode(transname,target);
					relaMap.put(transname+"&&"+target, relaCellTwo);
				}
			}
		}
		// Each queued name is walked at depth traveLevel+1; the increment and decrement leave
		// traveLevel unchanged for the next sibling.
		for(int i =0;i<newNode.size();i++){
			getUpNodeList(objType,newNode.get(i),++traveLevel,false);
			traveLevel--;
		}
	}
	
	
   /**
    * Adds to list one row for each non-temporary upstream source reached from compareTarget
    * through job transname. A source name without tmp or temp yields a row directly. A temporary
    * source is looked up as a target, and each of its feeders is tried while compareTarget and
    * transname are kept, so target <- tmp1 <- tmp2 <- t0 yields the single row t0 -> target.
    */
   private void generateUpList(List data,List  data2,List<Map<String, String>> list,   String compareSource, String compareTarget, String transname) {
	   //判断是否存在上游表
	   if(compareSource.toLowerCase().indexOf("tmp")  <0
			   && compareSource.toLowerCase().indexOf("temp") <0){ //不栓tmp
			   Map<String, String> map = new HashMap<String, String>();
			   map.put("source", compareSource);
			   map.put("target", compareTarget);
			   map.put("transname",transname);
			   map.put("taggettype", "DATA");
			   map.put("sourcetype", "DATA");
			   data2.add(compareSource);
			   list.add(map);
		   }else if(compareSource.toLowerCase().indexOf("tmp") <= -1 
				   && compareSource.toLowerCase().indexOf("temp") <= -1){
					for(int j = 0;j < data.size();j++){
						 Map map = (Map)data.get(j);
						 String source =  map.get("source")+"";
						 String target = map.get("target")+"";
						 if(target.equals(compareSource)){
							 generateUpList(data,data2,list,source,compareTarget,transname);
						 }		 
					 }
		   }else{
			   String midSql = "select distinct transname, source,target,taggettype,sourcetype  from TRANSDATAMAP   where target in ('"
						+compareSource.replace("'", "''")+"') ";
			  List data_temp = jdbcTemplate.queryForList(midSql);
			  for(int k = 0;k<data_temp.size();k++){
				  Map map_temp = (Map)data_temp.get(k);
				  // Each branch gets its own copy of the path in data_t, so names on one branch do
				  // not block its siblings; self-links and names already on the path are skipped,
				  // which stops loops among temporary tables.
				  List data_t = new ArrayList();
				  for (int i=0;i<data2.size();i++){
					  data_t.add(data2.get(i));
				  }
				  String source = map_temp.get("source")+"";
				  String target = map_temp.get("target")+"";
				  if (!target.equals(source) && !hasCycle(data_t, source)) {
						data_t.add(source);
						generateUpList(data, data_t, list, source, compareTarget, transname);
					}
			  }
		   }
   }
	
	/**
	 * 获取某个节点的子节点列表
	 * @param tabname 此处有可能传递的是表名，也有可能是作业名称，所以不能直接和表名做join比较
	 * objType 指的是传进来节点是表还是作业名称，而查询到的实际上可能没有发生变化
	 * traveLevel 正在遍历的深度
	 */
	private void getDownNodeList(String objType,String tabname,int traveLevel,boolean first){
		// 递归终点
		if(traveLevel>=level){
			return;
		}
		String preSql = ""; // 动态sql
		boolean isFirst = first;
		List<String> newNode = new ArrayList<String>();
		// 分割文件名称
		String[] tableNames;
		String objname = "";
		if(tabname.contains(",")){
			StringBuilder sb =new StringBuilder();
			tableNames = tabname.split(",");
			for(int i = 0;i<tableNames.length;i++){
				sb.append("'"+tableNames[i].replace("'", "''")+"',");
			}
			objname = sb.deleteCharAt(sb.length()-1).toString();
		}else{
			objname = "'"+tabname.replace("'", "''")+"'";
		}
		// Mirror of the upward query: rows are matched by source, so the targets found are one
		// step downstream; only a starting job is matched by transname.
		if(objType.equals("ETL")){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from "+RelaAnnyUtil.TRANSDATAMAP+"   where source in ("+objname+")";
		}
		if(objType.equals("ETL") && first){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from "+RelaAnnyUtil.TRANSDATAMAP+"   where transname in ("+objname+") ";
			first = false;
		}
		if(objType.equals("DATA")){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from "+RelaAnnyUtil.TRANSDATAMAP+"   where source in ("+objname+")";
			first = false;
		}
		
		List data = jdbcTemplate.queryForList(preSql);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		
		for(int i = 0; i<data.size();i++){
			Map compareMap = (Map)data.get(i);
			String compareSource = compareMap.get("source")+"";
			String compareTarget = compareMap.get("target")+"";
			String transname = compareMap.get("transname")+"";
			//获取下游表如果没有不包含tmp的才添加
			if(compareSource.toLowerCase().indexOf("tmp") <= -1 
					   && compareSource.toLowerCase().indexOf("temp") <= -1){
				// Chains start only at rows whose source lacks tmp and temp, and the path begins
				// at that source.
				List data2 = new ArrayList();
				data2.add(compareSource);
				generateDownList(data,data2,list,compareSource,compareTarget,transname);
			}
		}
		
		for(int i = 0;i<list.size();i++){
			Map row = list.get(i);
			String source = (String) row.get("source");
			String target = (String) row.get("target");
			String transname = (String) row.get("transname");
			String targetType = ((String) row.get("taggettype")).toLowerCase();
			String sourceType = ((String) row.get("sourcetype")).toLowerCase();
			
			if(!source.equals(target)){
				MxCell sourceCell = cellMap.get(source);
				MxCell targetCell = cellMap.get(target);
				MxCell transCell = cellMap.get(transname);

				// downNodes rather than cellMap decides what to walk next, since the upward pass
				// may already have made vertices for these names; Set.add is true only on first
				// sight, so each target is expanded at most once per instance.
				if(downNodes.add(target)) newNode.add(target);
				
				if (sourceCell == null) {
					// The start table is the source of the first downward query, so it is the
					// vertex highlighted here.
					if (isFirst && objType.equals("DATA")) {
						sourceCell = getFirstCellNode(source, source, sourceType);
					} else {
						sourceCell = getCellNode(source, source, sourceType);
					}
					cellMap.put(source, sourceCell);
				}
				if(targetCell == null){
					targetCell = getCellNode(target,target,targetType);
					cellMap.put(target, targetCell);
				}
				if (transCell == null) {
					if (isFirst && objType.equals("ETL")) {
						transCell = getFirstCellNode(transname, transname, "proc");
					} else {
						transCell = getCellNode(transname, transname, "proc");
					}
					cellMap.put(transname, transCell);
				}
				
				MxCell relaCellOne = relaMap.get(source+"&&"+transname);
				if(relaCellOne == null){
					relaCellOne = getRelaNode(source,transname);
					relaMap.put(source+"&&"+transname, relaCellOne);
				}
				MxCell relaCellTwo = relaMap.get(transname+"&&"+target);
				if(relaCellTwo == null){
					relaCellTwo = getRelaNode(transname,target);
					relaMap.put(transname+"&&"+target, relaCellTwo);
				}
			}
		}
		for(int i =0;i<newNode.size();i++){
			getDownNodeList(objType,newNode.get(i),++traveLevel,false);
			traveLevel--;
		}
	}
	
	/**
	 * Mirror of generateUpList: follows temporary targets downstream through rows whose source is
	 * that target, keeping compareSource and transname, so source -> tmp -> t1 yields the row
	 * source -> t1.
	 */
	private void generateDownList(List data, List data2, List<Map<String, String>> list, String compareSource,
			String compareTarget, String transname) {
		// 判断是否存在下游表
		if (compareTarget.toLowerCase().indexOf("tmp") < 0 && compareTarget.toLowerCase().indexOf("temp") < 0) { // 不栓tmp
			Map<String, String> map = new HashMap<String, String>();
			map.put("source", compareSource);
			map.put("target", compareTarget);
			map.put("transname", transname);
			map.put("taggettype", "DATA");
			map.put("sourcetype", "DATA");
			data2.add(compareTarget);
			list.add(map);
		} else if (compareTarget.toLowerCase().indexOf("tmp") <= -1
				&& compareTarget.toLowerCase().indexOf("temp") <= -1) {
			for (int j = 0; j < data.size(); j++) {
				Map map = (Map) data.get(j);
				String source = map.get("source") + "";
				String target = map.get("target") + "";
				if (source.equals(compareTarget)) {
					generateDownList(data, data2, list, compareSource, target, transname);
				}
			}
		} else {
			String midSql = "select distinct transname, source,target,taggettype,sourcetype  from TRANSDATAMAP   where source in ('"
					+ compareTarget.replace("'", "''") + "') ";
			List data_temp = jdbcTemplate.queryForList(midSql);
			for (int k = 0; k < data_temp.size(); k++) {
				Map map_temp = (Map) data_temp.get(k);
				List data_t = new ArrayList();
				for (int i = 0; i < data2.size(); i++) {
					data_t.add(data2.get(i));
				}
				String source = map_temp.get("source") + "";
				String target = map_temp.get("target") + "";
				// The cycle check is on the new target, the name that extends the path in this
				// direction.
				if (!target.equals(source) && !hasCycle(data_t, target)) {
					data_t.add(target);
					generateDownList(data, data_t, list, compareSource, target, transname);
				}
			}
		}
	}
	
	/**
	 * Runs the walks chosen by annyDirection (Up, Down or All, any case); any other value runs
	 * none and yields only the root cell. The model then gets the root cell, all vertices and then
	 * all edges, in HashMap iteration order. On a JAXB failure the stack trace is printed and an
	 * empty string is returned.
	 */
	public String getRelaXML(String objType,String transName, String annyDirection,boolean first){
		
		jdbcTemplate = getJdbcTemplate();
		this.annyDirection = annyDirection;

		if("Up".equalsIgnoreCase(annyDirection) || "All".equalsIgnoreCase(annyDirection)) getUpNodeList(objType, transName,0,first);
		if("Down".equalsIgnoreCase(annyDirection) || "All".equalsIgnoreCase(annyDirection))getDownNodeList(objType, transName,0,first);
		
		MxGraphModel m = new MxGraphModel();
		MxCell mxCell;
		
		MxCell parentmxCell = new MxCell("0","-1");
		m.root.mxCell.add(parentmxCell);
		
		for(String objid:cellMap.keySet()){
			mxCell = cellMap.get(objid);
			m.root.mxCell.add(mxCell);
		}
		
		for(String objid:relaMap.keySet()){
			mxCell = relaMap.get(objid);
			m.root.mxCell.add(mxCell);
		}
		
		try {
			JAXBContext jc = JAXBContext.newInstance(MxGraphModel.class);
			Marshaller marshaller = jc.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			StringWriter sw = new StringWriter();
			marshaller.marshal(m, sw);
			System.out.println(sw.toString()); 
			return sw.toString();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sets the depth limit, then builds the graph with the start node highlighted and reformats
	 * the XML through RelaAnnyUtil.getPrettyXml.
	 */
	public String getTabAndProcRelaXML(String objType,String transName, String annyDirection ,int level){

		System.out.println("开始解析表和程序的关系图:"+transName);
		this.level = level;
		
		String xml = getRelaXML(objType,transName,annyDirection,true);
		return RelaAnnyUtil.getPrettyXml(xml);
	}
	
	/**
	 * Same walk as getTabAndProcRelaXML, but the XML is rendered to an image by
	 * RelaAnnyUtil.getPrettyGraph.
	 */
	public BufferedImage getTabAndProcRelaGraph(String objType,String transName, String annyDirection ,int level){
		this.level = level;
		String xml = getRelaXML(objType,transName,annyDirection,true);
		return RelaAnnyUtil.getPrettyGraph(xml);
	}
	
	/**
	 * Linear membership test that is true when objName equals any name on the path list; the
	 * collapse methods use it to avoid revisiting a name.
	 */
	public boolean hasCycle(List<String> list,String objName){
		boolean flag = false;
		for(String s : list){
			if(objName.equals(s)) {
				return true;
			}
		}
		return flag;
	}

}
