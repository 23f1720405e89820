/*
 * Builds a graph of programs linked through the data they share, by querying the TRANSDATAMAP
 * table named in RelaAnnyUtil, and returns it as mxGraph XML or as an image. getRelaXML walks
 * upstream, downstream or both from one program. It records vertices in cellMap and edges in
 * relaMap, then marshals both maps with JAXB. Both maps live on the instance and are never
 * cleared, so a second call on the same instance returns the union of both graphs.
 */
package com.jalnovia.dacp.me.meta.rela;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class ProcRelaGraph
{
	/**
	 * Vertices keyed by program name; this map is also the visited set that keeps either walk from
	 * expanding a program twice.
	 */
	Map<String, MxCell> cellMap = new HashMap<String, MxCell>();
	/**
	 * Edges keyed by "source&&target", so each directed pair yields one edge however many rows
	 * link it.
	 */
	Map<String, MxCell> relaMap = new HashMap<String, MxCell>();
	String annyType;
	String relaName;
	String annyDirection = "All";
	String granularity;
	String outtype;
	String layoutType = "horizontalHierarchical";
	String metaprj = "";
	/**
	 * Depth limit for the downstream walk only; the upstream walk has none and stops only when a
	 * call finds no new programs.
	 */
	int level = 9;
	private JdbcTemplate jdbcTemplate;
	
	private JdbcTemplate getJdbcTemplate() {
		return new JdbcTemplate("");
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private MxCell getCellNode(String id, String value, String objtype) {
		MxCell newCell = new MxCell(id, value,"proc");
		newCell.style = "ellipse;fillColor=#CCFFCC";
		newCell.parent = "0";
		newCell.mxGeometry = new MxGeometry();
		// Random vertical spread from 20 up to just under 12020 (200 * 60 = 12000 times a value in
		// [0,1)), while x is fixed at 10.
		newCell.mxGeometry.y = (int) (20 + 200 * Math.random() * 60);
		newCell.mxGeometry.x = 10;
		newCell.mxGeometry.width = 100;
		newCell.mxGeometry.height = 40;
		newCell.vertex = "1";
		return newCell;
	}

	private MxCell getRelaNode(String source, String target) {
		// Edge id is "source-target", while relaMap keys the same edge as "source&&target".
		MxCell relaCell = new MxCell(source + "-" + target);
		relaCell.style = "entity;strokeColor=#C0C0C0";
		relaCell.parent = "0";
		relaCell.linkType = "1";
		relaCell.edge = "1";
		relaCell.mxGeometry = new MxGeometry();
		relaCell.mxGeometry.relative = "1";
		relaCell.source = source;
		relaCell.target = target;
		return relaCell;
	}
	/**
	 * Recursive upstream walk: each row pairs transName (target) with another program whose
	 * written object (b.target) is one that transName reads (a.source).
	 */
	private void getUpNodeList(String transName){
		String preSql = "";
		String source;
		String target;
		MxCell sourceCell;
		MxCell targetCell;
		MxCell relaCell;
		// Programs first seen in this call; each is expanded by recursion only after all rows have
		// been processed.
		List<String> newNode = new ArrayList<String>();

		//获取上承关系
		preSql = "select distinct a.transname target,b.transname as source "
				+ " from "
				+ RelaAnnyUtil.TRANSDATAMAP
				+ " a,"
				+ RelaAnnyUtil.TRANSDATAMAP
				+ " b where a.transname='"
				+ escapeSql(transName)
				+ "' and b.target=a.source and b.transname<>a.transname";
		List data = jdbcTemplate.queryForList(preSql);
		for (int i = 0; i < data.size(); i++) {
			Map row = (Map) data.get(i);
			source = (String) row.get("source");
			target = (String) row.get("target");
			if (source.equals(target))//规避递归关系
				continue;
			sourceCell = cellMap.get(source);
			targetCell = cellMap.get(target);
			if (relaMap.get(source + "&&" + target) == null) {
				// Only a source not yet in cellMap is queued, so each program is expanded at most
				// once and cycles in the data still terminate.
				if (sourceCell == null) {//规避自身递归
					newNode.add(source);
					sourceCell = getCellNode(source, source,"proc");
					cellMap.put(source, sourceCell);
				}
				if(targetCell ==null)
				{
					targetCell = getCellNode(target, target,"proc");
					cellMap.put(target, targetCell);
				}				
				relaCell = relaMap.get(source + "&&" + target);
				if (relaCell == null) {// 如果关系没有表中则生成线实例
					relaCell = getRelaNode(source, target);
					relaMap.put(source + "&&" + target, relaCell);
				}
			}
		}
		//循环获取上承关系
		for (int i = 0; i < newNode.size(); i++)
			getUpNodeList(newNode.get(i));
	}
	
	/**
	 * Downstream counterpart of getUpNodeList: rows pair transName (source) with programs that
	 * read an object it writes, limited to rows whose state is 'DATA'. traveLevel is the depth of
	 * transName below the starting program.
	 */
	private void getDownNodeList(String transName,int traveLevel){
		String preSql = "";
		String source;
		String target;
		MxCell sourceCell;
		MxCell targetCell;
		MxCell relaCell;
		List<String> newNode = new ArrayList<String>();

		//获取下向承接关系
		preSql = "select distinct a.transname source ,b.transname as target "
				+ " from "
				+ RelaAnnyUtil.TRANSDATAMAP
				+ " a,"
				+ RelaAnnyUtil.TRANSDATAMAP
				+ " b where a.transname='"
				+ escapeSql(transName)
				+ "' and b.source=a.target and b.state='DATA' and b.transname<>a.transname";
		List data = jdbcTemplate.queryForList(preSql);
		for (int i = 0; i < data.size(); i++) {
			Map row = (Map) data.get(i);
			source = (String) row.get("source");
			target = (String) row.get("target");
			if (source.equals(target))//规避递归关系
				continue;

			sourceCell = cellMap.get(source);
			targetCell = cellMap.get(target);
			if (relaMap.get(source + "&&" + target) == null) {
				if (sourceCell == null) {// 如果传过来的派生节点不在集合里,则将此节点生成节点实例
					sourceCell = getCellNode(source, source,"proc");
					cellMap.put(source, sourceCell);
				}
				// Here the target is the newly reached side, so it is the node queued for
				// expansion.
				if(targetCell ==null)//规避回溯递归
				{
					newNode.add(target);
					targetCell = getCellNode(target, target,"proc");
					cellMap.put(target, targetCell);
				}				
				relaCell = relaMap.get(source + "&&" + target);
				if (relaCell == null) {// 如果关系没有表中则生成线实例
					relaCell = getRelaNode(source, target);
					relaMap.put(source + "&&" + target, relaCell);
				}
			}
		}
		// Example with level 9: the root call passes 0, so queries run at depths 0 through 8, and
		// the call at depth 8 returns here after adding its edges, giving at most nine hops.
		traveLevel++;
		if(traveLevel >= level)
			return;

		for (int i = 0; i < newNode.size(); i++)
			getDownNodeList(newNode.get(i),traveLevel);
	}
	
	/**
	 * Direction is matched case-insensitively; "All" runs both walks, upstream first, and any
	 * other value runs neither. If no edge is found, transName itself gets no vertex, and the XML
	 * holds only the root cell.
	 */
	public String getRelaXML(String transName, String annyDirection) {
		jdbcTemplate = getJdbcTemplate();
		this.annyDirection = annyDirection;
		
		if ("Up".equalsIgnoreCase(annyDirection)
				|| "All".equalsIgnoreCase(annyDirection))
			getUpNodeList(transName);

		if ("Down".equalsIgnoreCase(annyDirection)
				|| "All".equalsIgnoreCase(annyDirection))
			getDownNodeList(transName, 0);

		// 将所有的节点组合成关系树,输出XML
		MxGraphModel graphModel = new MxGraphModel();
		// Root cell "0" goes first because every vertex and edge names it as parent; the order of
		// the rest follows HashMap iteration.
		MxCell parentmxCell = new MxCell("0", "-1");
		graphModel.root.mxCell.add(parentmxCell);
		MxCell mxCell;
		for (String objid : cellMap.keySet()) {
			mxCell = cellMap.get(objid);
			graphModel.root.mxCell.add(mxCell);
		}
		for (String objid : relaMap.keySet()) {
			mxCell = relaMap.get(objid);
			graphModel.root.mxCell.add(mxCell);
		}

		try {
			JAXBContext jaxbContext = JAXBContext
					.newInstance(MxGraphModel.class);
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
					Boolean.TRUE);
			StringWriter sw = new StringWriter();
			marshaller.marshal(graphModel, sw);
			System.out.println(sw.toString());
			return sw.toString();
		} catch (JAXBException e) {
			e.printStackTrace();
			// On a marshalling failure the caller gets an empty string, not null.
			return "";
		}
	}

	/**
	 * Builds the XML through getRelaXML and formats it with RelaAnnyUtil.getPrettyXml.
	 */
	public String getProcRelaXML(String transName, String annyDirection,  int level) {
		System.out.println("开始解析程序的关系图:" + transName);
		String xml = getRelaXML(transName, annyDirection);
		return RelaAnnyUtil.getPrettyXml(xml);
	}
	public BufferedImage getProcRelaGraph(String transName, String annyDirection,  int level) {
		// level must be stored before getRelaXML because getDownNodeList reads it at every depth.
		this.level = level;
		String xml = getRelaXML(transName, annyDirection);
		return RelaAnnyUtil.getPrettyGraph(xml); 
	}

}
