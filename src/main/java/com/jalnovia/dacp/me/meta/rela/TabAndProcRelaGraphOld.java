/*
 * Builds a lineage graph of tables and the ETL programs between them, then returns it as
 * graph-model XML or as an image. getRelaXML walks upstream, downstream or both from the named
 * objects through the transform mapping table. Each walk adds one vertex per source, target and
 * program to cellMap, and one edge per source→program and program→target link to relaMap. Because
 * both walks share these maps, repeats are dropped before every cell is marshalled with JAXB. The
 * public entry points set level first because both walks stop at that depth, and getRelaXML
 * creates the JdbcTemplate that the walks query.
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

/**
 * Nothing here clears cellMap, relaMap or downNodes, so a second call on the same instance keeps
 * the nodes and edges of earlier calls in its output.
 */
public class TabAndProcRelaGraphOld {

	// 存放表,DS,ETL的图形节点
	Map<String,MxCell> cellMap = new HashMap<String,MxCell>();
	// 存放关系的图型节点
	Map<String,MxCell> relaMap = new HashMap<String,MxCell>();
	// 下游已追溯的节点
	Set<String> downNodes = new HashSet<String>();
	// 分析类型
	String annyType ;
	// 查询的对象
	String relaName;
	
	//取值 Up,Down,All
	String annyDirection = "All";
	// 粒度
	String granularity;
	//输出类型
	String outtype;
	
	//layout
	String layoutType = "horizontalHierarchical";
	
	String metaprj = "";
	// 分析的层级
	int level = 9;

	/**
	 * Null until getRelaXML assigns it; the walk methods read this field, so they can only run
	 * from inside getRelaXML.
	 */
	private JdbcTemplate jdbcTemplate;
	

	private JdbcTemplate getJdbcTemplate() {
		return new JdbcTemplate("");
	}
	
	/**
	 * Programs ("ETL" or "proc", any case) get an ellipse style, and all other types get only the
	 * fill. x is fixed at 10 and y is drawn from 20 up to but not including 220; for example,
	 * Math.random() of 0.5 gives 120.
	 */
	private MxCell getCellNode(String id,String value,String objtype){
		String style = "fillColor=#CCFFCC";
		if (objtype.equalsIgnoreCase("ETL") || objtype.equalsIgnoreCase("proc"))
			style = "ellipse;fillColor=#CCFFCC";

		MxCell newCell = new MxCell(id,value,objtype);
		newCell.style=style;
		newCell.parent="0";
		newCell.mxGeometry = new MxGeometry();
		newCell.mxGeometry.y=(int)(20+ Math.random() * 200);
		newCell.mxGeometry.x= 10;
		newCell.mxGeometry.width=100;
		newCell.mxGeometry.height=40;
		newCell.vertex="1";
		
		return newCell;
	}

	/**
	 * The edge id is "source-target", while callers key relaMap with "&&". Source and target are
	 * object names, which are also the ids of the cells in cellMap.
	 */
	private MxCell getRelaNode(String source,String target){
		MxCell relaCell = new MxCell(source+"-"+target);
		relaCell.style = "entity;strokeColor=#C0C0C0";
		relaCell.parent="0";
		relaCell.linkType="1";
		relaCell.edge="1";
		relaCell.mxGeometry = new MxGeometry();
		relaCell.mxGeometry.relative="1";
		relaCell.source = source;
		relaCell.target = target;		
		
		return relaCell;
	}
	
	/**
	 * Walks upstream from the rows whose target is in tabname, adding the source, program and
	 * target cells plus the two edges. It then recurses on each source that had no cell yet, one
	 * level deeper. Since only names not yet in cellMap are followed, a cycle stops once its nodes
	 * exist. It returns when traveLevel reaches level, so the default of 9 queries depths 0 to 8.
	 */
	private void getUpNodeList(String objType,String tabname,int traveLevel,boolean first){
		if(traveLevel>=level){
			return;
		}
				
		String preSql = "";
		
		List<String> newNode = new ArrayList();
		
		String objname = "";
		// tabname may hold several comma-separated names; each is quoted with its single quotes
		// doubled for the IN list, e.g. a,b'c becomes 'a','b''c'.
		if(tabname.contains(",")){
			StringBuilder sb = new StringBuilder();
			String[] tableNames = tabname.split(",");
			for (int i = 0; i < tableNames.length; i++) 
				sb.append("'" + tableNames[i].replace("'", "''") + "',");
			objname = sb.deleteCharAt(sb.length() - 1).toString();				
		}else{
			objname = "'" + tabname.replace("'", "''") + "'";
		}
		
		if(objType.equals("ETL")){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from " + RelaAnnyUtil.TRANSDATAMAP + "   where target in ("+objname+")";
		}
		
		// For ETL, the first call matches program names (transname) and later calls match targets,
		// as DATA does. Recursive calls always pass first as false.
		if(objType.equals("ETL") && first){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from " + RelaAnnyUtil.TRANSDATAMAP + "   where transname in ("+objname+")";
			first=false;
		}
		
		if(objType.equals("DATA")){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from " + RelaAnnyUtil.TRANSDATAMAP + "   where target in ("+objname+")";
			first=false;
		}		
		
		List<Map<String, Object>> data = jdbcTemplate.queryForList(preSql);
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> row = data.get(i);
			String source = (String)row.get("source");
			String target = (String)row.get("target");
			String transname = (String)row.get("transname");
			// Both type columns are lowercased, so a null value here throws. The lowercase value
			// decides the style in getCellNode.
			String targetType = ((String)row.get("taggettype")).toLowerCase();
			String sourceType = ((String)row.get("sourcetype")).toLowerCase();
			
			//自身对自身得关系不处理
			if(source.equals(target)){
				continue;
			}
			
			MxCell sourceCell = cellMap.get(source);
			MxCell targetCell = cellMap.get(target);
			MxCell transCell = cellMap.get(transname);
			
			// The source is recorded before its cell is created, because only names absent from
			// cellMap are walked further.
			if(sourceCell==null){
				newNode.add(source);
			}
			
			//生成节点，Source，Target，Trans
			if(sourceCell==null){
				sourceCell = getCellNode(source,source,sourceType);
				cellMap.put(source, sourceCell);
			}
			if(targetCell==null){
				targetCell = getCellNode(target,target,targetType);
				cellMap.put(target, targetCell);
			}
			if(transCell==null){
				transCell = getCellNode(transname,transname,"proc");
				cellMap.put(transname, transCell);
			}
			

			// Links are looked up by "from&&to", so a link repeated across rows or found by both
			// walks is added once.
			MxCell relaCellOne = relaMap.get(source+"&&"+transname);
			//建立节点间关系,Source与Trans的关系
			if(relaCellOne==null){
				relaCellOne = getRelaNode(source,transname);
				relaMap.put(source+"&&"+transname,relaCellOne);
			}
			
			MxCell relaCellTwo = relaMap.get(transname+"&&"+target);
			//建立节点间关系,Trans与Target的关系
			if(relaCellTwo==null){
				relaCellTwo = getRelaNode(transname,target);
				relaMap.put(transname+"&&"+target,relaCellTwo);
			}

		}
		
		//递归方法，找到Source关联的其他节点
		for(int i=0;i<newNode.size();i++){
			// ++traveLevel then traveLevel-- gives each child traveLevel+1 while leaving this
			// loop's level unchanged.
			getUpNodeList(objType,newNode.get(i),++traveLevel,false);
			traveLevel--;
		}
		
		return;	
	}
	
	/**
	 * Mirrors the upstream walk but matches source and follows targets. It picks targets through
	 * downNodes, which is independent of cellMap, so nodes already added by the upstream walk of
	 * an All run are still followed downstream.
	 */
	private void getDownNodeList(String objType,String tabname,int traveLevel,boolean first){
		if(traveLevel>=level){
			return;
		}
		
		String preSql = "";
		List<String> newNode = new ArrayList();	
		
		String objname = "";
		if(tabname.contains(",")){
			StringBuilder sb = new StringBuilder();
			String[] tableNames = tabname.split(",");
			for (int i = 0; i < tableNames.length; i++) 
				sb.append("'" + tableNames[i].replace("'", "''") + "',");
			objname = sb.deleteCharAt(sb.length() - 1).toString();				
		}else{
			objname = "'" + tabname.replace("'", "''") + "'";
		}		
		
		if(objType.equals("ETL")){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from " + RelaAnnyUtil.TRANSDATAMAP + "   where source in ("+objname+")";
		}

		if(objType.equals("ETL")  && first){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from " + RelaAnnyUtil.TRANSDATAMAP + "   where transname in ("+objname+")";
			first = false;
		}
		
		if(objType.equals("DATA")){
			preSql = "select distinct transname, source,target,taggettype,sourcetype  from " + RelaAnnyUtil.TRANSDATAMAP + "   where source in ("+objname+")";
			first=false;
		}		
		
		List<Map<String, Object>> data = jdbcTemplate.queryForList(preSql);
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> row = data.get(i);
			String source = (String)row.get("source");
			String target = (String)row.get("target");
			String transname = (String)row.get("transname");
			String targetType = ((String)row.get("taggettype")).toLowerCase();
			String sourceType = ((String)row.get("sourcetype")).toLowerCase();
			
			
			if(source.equals(target)){
				continue;
			}
			
			MxCell sourceCell = cellMap.get(source);
			MxCell targetCell = cellMap.get(target);
			MxCell transCell = cellMap.get(transname);
			
			// add returns false for a target already followed by any earlier pass on this
			// instance, so each target is walked at most once across all levels.
			if(downNodes.add(target)){
				newNode.add(target);
			}
			
			if(sourceCell==null){
				sourceCell = getCellNode(source,source,sourceType);
				cellMap.put(source, sourceCell);
			}
			if(targetCell==null){
				targetCell = getCellNode(target,target,targetType);
				cellMap.put(target, targetCell);
			}
			if(transCell==null){
				transCell = getCellNode(transname,transname,"proc");
				cellMap.put(transname, transCell);
			}						

			MxCell relaCellOne = relaMap.get(source+"&&"+transname);
			if(relaCellOne==null){
				relaCellOne = getRelaNode(source,transname);
				relaMap.put(source+"&&"+transname,relaCellOne);
			}
			
			MxCell relaCellTwo = relaMap.get(transname+"&&"+target);
			if(relaCellTwo==null){
				relaCellTwo = getRelaNode(transname,target);
				relaMap.put(transname+"&&"+target,relaCellTwo);
			}					
			
			
		}
		
		for(int i=0;i<newNode.size();i++){
			getDownNodeList(objType,newNode.get(i),++traveLevel,false);
			traveLevel--;
		}
		return;
	}
	
	
	

	
	/**
	 * Runs the upstream walk for Up or All and the downstream walk for Down or All, in any case.
	 * Any other direction builds only the root cell.
	 */
	public String getRelaXML(String objType,String transName,String annyDirection,boolean first) {
		jdbcTemplate = getJdbcTemplate();
		this.annyDirection =annyDirection;
		
		if("Up".equalsIgnoreCase(annyDirection) || "All".equalsIgnoreCase(annyDirection)){
			getUpNodeList(objType,transName,0,first);
		}
		
		if("Down".equalsIgnoreCase(annyDirection) || "All".equalsIgnoreCase(annyDirection)){
			getDownNodeList(objType,transName,0,first);
		}
		

		MxGraphModel graph = new  MxGraphModel();
		// The root goes first; every vertex and edge made in this class has parent "0".
		MxCell parentmxCell = new MxCell("0","-1");
		graph.root.mxCell.add(parentmxCell);
		
		// HashMap iteration order is not guaranteed, so cell order in the XML may differ between
		// runs.
		for(String objid: cellMap.keySet()){
			MxCell mxCell = cellMap.get(objid);		
			graph.root.mxCell.add(mxCell);
		}

		
		for(String objid: relaMap.keySet()){
			MxCell mxCell = relaMap.get(objid);		
			graph.root.mxCell.add(mxCell);
		}			


		JAXBContext jaxbContext;
		try {
			jaxbContext = JAXBContext.newInstance(MxGraphModel.class);

			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,Boolean.TRUE);

			StringWriter xmlWriter = new StringWriter();
			marshaller.marshal(graph,xmlWriter);

			System.out.println(xmlWriter.toString());
			return xmlWriter.toString();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * level is set before getRelaXML because both walks stop at it. first is true so that an ETL
	 * start is matched by program name.
	 */
	public String getTabAndProcRelaXML(String objType,String transName,String annyDirection,int level){
		System.out.println("开始解析表和程序的关系图:"+transName);
		this.level = level;
		String xml = getRelaXML(objType,transName,annyDirection,true);
		return RelaAnnyUtil.getPrettyXml(xml);
	}

	/**
	 * Runs the same walk as getTabAndProcRelaXML, but hands the XML to RelaAnnyUtil for an image.
	 */
	public BufferedImage getTabAndProcRelaGraph(String objType,String transName,String annyDirection,int level){
		this.level = level;
		String xml = getRelaXML(objType,transName,annyDirection,true);
		
		return RelaAnnyUtil.getPrettyGraph(xml);
	}	
	
}
