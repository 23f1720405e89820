/*
 * Traces column-level lineage through a mapping table with recursive SQL, either upstream from the
 * given keys, downstream from them, or both, and draws the result as a table-and-column diagram.
 * getFieldRela runs the queries and groups the rows into tables with their columns and into
 * distinct transformation links. It then builds a first mxGraph XML with one box per table and
 * runs a horizontal hierarchical layout to get box positions. From those positions it writes a
 * second XML of swimlanes, each holding one cell per column, joined by column-to-column edges.
 * That second XML is returned as text or handed to GetChartImage for a rendered image, while
 * createLayout is a separate layout factory that reads the shared static graphComponent, which has
 * to be assigned before it is called.
 */
package com.jalnovia.dacp.me.meta.rela;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.mxgraph.io.mxCodec;
import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxCircleLayout;
import com.mxgraph.layout.mxCompactTreeLayout;
import com.mxgraph.layout.mxEdgeLabelLayout;
import com.mxgraph.layout.mxIGraphLayout;
import com.mxgraph.layout.mxOrganicLayout;
import com.mxgraph.layout.mxParallelEdgeLayout;
import com.mxgraph.layout.mxPartitionLayout;
import com.mxgraph.layout.mxStackLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxGraph;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.w3c.dom.Document;

public class FieldRelaAnny {

	/**
	 * Shared by all callers; createLayout reads its graph and, for the partition and stack
	 * layouts, its layout area size, so it has to be non-null when those run.
	 */
	static mxGraphComponent graphComponent;

	/**
	 * A new template is built on every call, so the All direction goes through two separate
	 * templates for its two queries.
	 */
	private  JdbcTemplate getJdbcTemplate(){

		return new JdbcTemplate("");
	}

	// 分析方向：向上Up，向下Down，双向All
	private static final String Anny_direction_up = "Up";
	private static final String Anny_direction_down = "Down";
	private static final String Anny_direction_all = "All";

	/**
	 * Depth cap for the downward query only: a child is added while its parent's level is below
	 * this value, so with 5 rows come at levels 1 to 5; the upward query uses its own literal 9.
	 */
	private static int level = 5;

	/**
	 * Returns the lineage diagram as mxGraph XML when outtype is "xml" in any case, and otherwise
	 * as a BufferedImage from GetChartImage; annyDirection is compared case-insensitively with Up,
	 * Down and All.
	 */
	public Object getFieldRela(String relaName, String annyDirection, String outtype) {

		// The value is bound to the IN (?) lists below; String.valueOf turns a null name into
		// the text "null".
		relaName = String.valueOf(relaName);

		String sql = null;
		String upSql = null;

		// --向上
		if (annyDirection.equalsIgnoreCase(Anny_direction_up) || annyDirection.equalsIgnoreCase(Anny_direction_all)) {
			// Upward pass: seed rows are those whose UNICODE is in the list, and each step joins
			// the row whose UNICODE equals the current PARENUNICODE, walking toward sources while
			// level stays below 9. Grouping with min(level) collapses a row reached at several
			// depths to its shallowest level, and ordering by level desc puts the farthest
			// ancestors first.
			sql = "WITH RECURSIVE RPL  (Transtype,taggettype,sourcetype,TransName,unicode,target,TargetColname,parenunicode,source,SourceColname,level) AS (" + "SELECT 'ETL','DATA','DATA',Root.TransName,ROOT.UNICODE as unicode,ROOT.TARGETDATANAME as target,ROOT.TARGETCOLNAME,ROOT.PARENUNICODE as parenunicode,ROOT.SOURCEDATANAME as source,ROOT.SOURCECOLNAME,1 FROM  "
					+ RelaAnnyUtil.TRANSMAP + " ROOT " + " WHERE ROOT.UNICODE in(?) "

					+ " UNION ALL "
					+ " SELECT 'ETL' Transtype,'DATA' taggettype,'DATA' sourcetype,Child.TransName,CHILD.UNICODE as unicode,CHILD.TARGETDATANAME target,CHILD.TARGETCOLNAME,CHILD.PARENUNICODE as parenunicode,CHILD.SOURCEDATANAME source,CHILD.SOURCECOLNAME,level+1 "
					+ " FROM RPL PARENT," + RelaAnnyUtil.TRANSMAP
					+ " CHILD WHERE  PARENT.parenunicode = CHILD.UNICODE and Level<9  )" + " select  Transtype,taggettype,sourcetype,transname,unicode,target,TARGETCOLNAME,parenunicode,source,SOURCECOLNAME,min(level) as level,'' as remark  from rpl "
					+ " group by Transtype,taggettype,sourcetype,transname,unicode,target,targetcolname,parenunicode,source,sourcecolname order by level desc";

		}

		// --向下
		if (annyDirection.equalsIgnoreCase(Anny_direction_down) || annyDirection.equalsIgnoreCase(Anny_direction_all)) {
			// Downward pass: start from rows whose PARENUNICODE is in the list and follow
			// children, bounded by the static level; when the direction is All the upward query is
			// kept in upSql and both results are combined.
			upSql = sql;
			// Sorting by ascending level puts the seed rows first, so in the All case the combined
			// list runs from the farthest ancestor to the farthest descendant.
			sql = "WITH RECURSIVE RPL  (Transtype,taggettype,sourcetype,TransName,unicode,target,TargetColname,parenunicode,source,SourceColname,level) AS (" + "SELECT 'ETL','DATA','DATA',Root.TransName,ROOT.UNICODE as unicode,ROOT.TARGETDATANAME as target,ROOT.TARGETCOLNAME,ROOT.PARENUNICODE as parenunicode,ROOT.SOURCEDATANAME as source,ROOT.SOURCECOLNAME,1 FROM  "
					+ RelaAnnyUtil.TRANSMAP + " ROOT " + " WHERE ROOT.PARENUNICODE in(?) "

					+ " UNION ALL "
					+ " SELECT 'ETL' Transtype,'DATA' taggettype,'DATA' sourcetype,Child.TransName,CHILD.UNICODE as unicode,CHILD.TARGETDATANAME target,CHILD.TARGETCOLNAME,CHILD.PARENUNICODE as parenunicode,"
					+ "CHILD.SOURCEDATANAME source,CHILD.SOURCECOLNAME,level+1 " + " FROM RPL PARENT," + RelaAnnyUtil.TRANSMAP + " CHILD WHERE  PARENT.unicode = CHILD.PARENUNICODE and Level<" + level
					+ " )" + " select  Transtype,taggettype,sourcetype,transname,unicode,target,TARGETCOLNAME,parenunicode,source,SOURCECOLNAME,min(level) as level,'' as remark  from rpl "
					+ " group by Transtype,taggettype,sourcetype,transname,unicode,target,targetcolname,parenunicode,source,sourcecolname order by level";
		}

		System.out.println("doGetField relaName = " + relaName + " sql = " + sql);

		// Both queries bind the same single parameter, relaName, to their one placeholder.
		List rows = getJdbcTemplate().queryForList(sql, relaName);
		if (upSql != null) {
			// Copied into a new ArrayList so the upward rows can be inserted at index 0 whatever
			// list type queryForList returns.
			rows = new ArrayList(rows);
			rows.addAll(0, getJdbcTemplate().queryForList(upSql, relaName));
		}

		// Maps each table name to a TabInfo holding its distinct column names, while linkMap below
		// maps "transname&target&source" to one LinkInfo per distinct transformation between two
		// tables.
		Map TabMap = new HashMap();
		Map linkMap = new HashMap();

		for (int i = 0; i < rows.size(); i++) {
			Map row = (Map) rows.get(i);

			// 链接信息
			String linkName = row.get("transname").toString() + "&" + row.get("target") + "&" + row.get("source");

			// Rows of the same transformation between the same two tables, for example for
			// different columns, share one key and so one link; transname is read with toString,
			// and all lookups use lower-case column keys.
			if (linkMap.get(linkName) == null) {
				LinkInfo link = new LinkInfo();

				link.transname = (String) row.get("transname");
				link.target = (String) row.get("target");
				link.source = (String) row.get("source");
				// 去重复
				linkMap.put(linkName, link);
			}

			// target table
			if (TabMap.get(row.get("target")) == null) {
				// put tab hash map
				TabInfo newtab = new TabInfo();
				newtab.tabname = (String) row.get("target");

				newtab.FieldArray = new HashMap();
				TabMap.put(row.get("target"), newtab);
			}
			TabInfo tab = (TabInfo) TabMap.get(row.get("target"));

			// target field name
			if (tab.FieldArray.get(row.get("targetcolname")) == null) {
				// FieldArray maps each column name to itself and serves as a set, so each column
				// is listed once per table.
				tab.FieldArray.put(row.get("targetcolname"), row.get("targetcolname"));
			}

			// source table
			if (TabMap.get(row.get("source")) == null) {
				// put tab hash map
				TabInfo newtab = new TabInfo();
				newtab.tabname = (String) row.get("source");
				newtab.FieldArray = new HashMap();

				TabMap.put(row.get("source"), newtab);
			}
			// A table can appear both as a target and as a source; the same TabInfo is reused, so
			// its columns gather from both roles.
			TabInfo sTab = (TabInfo) TabMap.get(row.get("source"));
			// source field name
			if (sTab.FieldArray.get(row.get("sourcecolname")) == null) {
				sTab.FieldArray.put(row.get("sourcecolname"), row.get("sourcecolname"));
			}

		}

		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<mxGraphModel>  <root>" + "    <mxCell id=\"-1\"/>" + "    <mxCell id=\"0\" parent=\"-1\"/>";
		Iterator iter = TabMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object tabname = entry.getKey();
			TabInfo tab = (TabInfo) entry.getValue();
			// Every table box starts at the same spot, 210 wide, with a height of 20 per column
			// plus 20 for the header, so 3 columns give 80; only the sizes matter here, because
			// the layout below sets the positions.
			xml += "<mxCell id=\"" + tabname + "\" value=\"" + tabname + "\"  vertex=\"1\" parent=\"0\">" + "      <mxGeometry x=\"90\" y=\"110\" width=\"210\" height=\"" + 20
					* (tab.FieldArray.size() + 1) + "\" as=\"geometry\"/>" + "    </mxCell>";
		}

		// link
		Iterator linkiter = linkMap.entrySet().iterator();
		while (linkiter.hasNext()) {
			Map.Entry entry = (Map.Entry) linkiter.next();
			LinkInfo link = (LinkInfo) entry.getValue();

			// These edges connect table ids, not columns, so the layout ranks whole tables by
			// their transformations.
			xml += "<mxCell id=\"\" value=\"" + link.transname + "\" edge=\"1\" parent=\"0\" source=\"" + link.source + "\" target=\"" + link.target + "\">"
					+ " <mxGeometry relative=\"1\" as=\"geometry\"/> " + " </mxCell>";
		}

		xml += "</root></mxGraphModel>";
		System.out.println(xml);

		String xml1 = xml;
		// 重新组织表单的布局-AutoLayout
		mxGraph graph = new mxGraph();
		Object parent = graph.getDefaultParent();

		// Decoding, layout and reading back positions all happen inside one model update, closed
		// by endUpdate below.
		graph.getModel().beginUpdate();
		parent = graph.getDefaultParent();
		// Adds cells to the model in a single step
		mxCodec codec = new mxCodec();
		Document doc = mxUtils.parseXml(xml);
		codec.decode(doc.getDocumentElement(), graph.getModel());

		// laid out on the graph itself: there is no screen for a Swing component on the server
		mxIGraphLayout layout = RelaAnnyUtil.createLayout(graph, "horizontalHierarchical");

		if (layout != null) {

			// If createLayout returns null, the boxes keep the shared start position from the
			// first XML.
			layout.execute(graph.getDefaultParent());
		}
		System.out.println(graph.getModel().getChildCount(parent));

		// get table pos x,y
		for (Integer i = 0; i < graph.getModel().getChildCount(graph.getDefaultParent()); i++) {

			mxCell child = (mxCell) graph.getModel().getChildAt(graph.getDefaultParent(), i);
			if (child.isVertex()) {
				// 记录表的布局位置

				System.out.println(child.getId() + "," + child.getGeometry().getX() + "," + child.getGeometry().getY());

				// Vertex ids are the table names, so the id finds the TabInfo whose position and
				// size go into the second XML.
				TabInfo tab = (TabInfo) TabMap.get(child.getId());
				if (tab != null) {
					tab.x = child.getGeometry().getX();
					tab.y = child.getGeometry().getY();
					tab.w = child.getGeometry().getWidth();
					tab.h = child.getGeometry().getHeight();
				}

			}

		}

		graph.getModel().endUpdate();

		// set position
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<mxGraphModel>  <root>" + "    <mxCell id=\"-1\"/>" + "    <mxCell id=\"0\" parent=\"-1\"/>";
		iter = TabMap.entrySet().iterator();
		while (iter.hasNext()) {
			// seq restarts at 0 for each table so its columns stack from the top of their own
			// swimlane.
			Integer seq = 0;
			Map.Entry entry = (Map.Entry) iter.next();
			Object tabname = entry.getKey();
			// Each table becomes a "swimlane" style container at the laid-out position and size,
			// and its alternateBounds repeat the same rectangle.
			TabInfo tab = (TabInfo) entry.getValue();
			// 表单名
			xml += "<mxCell id=\"" + tab.tabname + "\" value=\"" + tab.tabname + "\" style=\"swimlane\" vertex=\"1\" parent=\"0\"> " + "<mxGeometry x=\"" + tab.x + "\" y=\"" + tab.y
					+ "\" width=\"" + tab.w + "\" height=\"" + tab.h + "\" as=\"geometry\">" + "<mxRectangle x=\"" + tab.x + "\" y=\"" + tab.y + "\" width=\"" + tab.w + "\" height=\""
					+ tab.h + "\" as=\"alternateBounds\"/> </mxGeometry> </mxCell>";

			Iterator fieldIter = tab.FieldArray.entrySet().iterator();
			while (fieldIter.hasNext()) {
				seq++;
				Map.Entry field = (Map.Entry) fieldIter.next();
				Object fieldname = field.getKey();
				fieldname = field.getValue();
				// Column cells are children of their table, with id "table.column"; y is seq*20,
				// so the first column sits at 20 below the table's top and the third at 60, each
				// 210 by 20.
				xml += "<mxCell id=\"" + tab.tabname + "." + fieldname + "\" value=\"" + fieldname + "\"  vertex=\"1\" parent=\"" + tab.tabname + "\">"
						+ " <mxGeometry x=\"0\" y=\"" + seq * 20 + "\" width=\"210\" height=\"20\" as=\"geometry\"/></mxCell>";
			}
		}

		// link
		Integer seq = 0;

		// One edge per result row rather than per distinct link, joining the source column cell to
		// the target column cell; edge ids run 1, 2, 3 in row order.
		for (int i = 0; i < rows.size(); i++) {
			Map row = (Map) rows.get(i);

			seq++;
			String source = (String) row.get("source") + "." + (String) row.get("sourcecolname");
			String target = (String) row.get("target") + "." + (String) row.get("targetcolname");
			xml += "<mxCell id=\"" + seq + "\" value=\"\" edge=\"1\" parent=\"0\" source=\"" + source + "\" target=\"" + target + "\">"
					+ " <mxGeometry relative=\"1\" as=\"geometry\"/> " + " </mxCell>";
		}

		xml += "</root></mxGraphModel>";

		// Any outtype other than "xml", ignoring case, yields an image.
		if(outtype.equalsIgnoreCase("xml")){
			return xml;
		}else {
			return GetChartImage(xml);
		}
	}

	/**
	 * 由布局标识符创建布局的实现。
	 * 
	 * @param ident
	 * 
	 * @return 新的布局实例；标识未识别或为 null 时返回 null
	 */
	public static mxIGraphLayout createLayout(String ident) {
		Object o = null;

		// A null identifier, or one matching neither chain below, leaves o null, and null is
		// returned.
		if (ident != null) {
			mxGraph graph = graphComponent.getGraph();

			if (ident.equals("verticalHierarchical")) {
				o = new mxHierarchicalLayout(graph);
			} else if (ident.equals("horizontalHierarchical")) {
				// JLabel.WEST is passed as the orientation, which lays the hierarchy out left to
				// right.
				o = new mxHierarchicalLayout(graph, JLabel.WEST);
			} else if (ident.equals("verticalTree")) {
				o = new mxCompactTreeLayout(graph, false);
			} else if (ident.equals("horizontalTree")) {
				o = new mxCompactTreeLayout(graph, true);
			} else if (ident.equals("parallelEdges")) {
				o = new mxParallelEdgeLayout(graph);
			} else if (ident.equals("placeEdgeLabels")) {
				o = new mxEdgeLabelLayout(graph);
			} else if (ident.equals("organicLayout")) {
				o = new mxOrganicLayout(graph);
			}

			// The identifiers in the two chains are all distinct, so at most one branch sets o.
			if (ident.equals("verticalPartition")) {
				o = new mxPartitionLayout(graph, false) {
					/**
					 * Overrides the empty implementation to return the size of
					 * the graph control.
					 */
					public mxRectangle getContainerSize() {
						// The partition and stack variants take their container size from the
						// shared graphComponent's layout area.
						return graphComponent.getLayoutAreaSize();
					}
				};
			} else if (ident.equals("horizontalPartition")) {
				o = new mxPartitionLayout(graph, true) {
					/**
					 * Overrides the empty implementation to return the size of
					 * the graph control.
					 */
					public mxRectangle getContainerSize() {
						return graphComponent.getLayoutAreaSize();
					}
				};
			} else if (ident.equals("verticalStack")) {
				o = new mxStackLayout(graph, false) {
					/**
					 * Overrides the empty implementation to return the size of
					 * the graph control.
					 */
					public mxRectangle getContainerSize() {
						return graphComponent.getLayoutAreaSize();
					}
				};
			} else if (ident.equals("horizontalStack")) {
				o = new mxStackLayout(graph, true) {
					/**
					 * Overrides the empty implementation to return the size of
					 * the graph control.
					 */
					public mxRectangle getContainerSize() {
						return graphComponent.getLayoutAreaSize();
					}
				};
			} else if (ident.equals("circleLayout")) {
				o = new mxCircleLayout(graph);
			}
		}

		return (mxIGraphLayout) o;
	}

	/**
	 * Renders the given mxGraphModel XML with a fixed stylesheet to an anti-aliased image; any
	 * error while rendering returns null.
	 */
	public static BufferedImage GetChartImage(String xml) {
		// 画简图

		mxGraph graph = new mxGraph();

		mxCodec codec = new mxCodec();
		String stylesheet = "<mxStylesheet> <add as=\"defaultVertex\" extend=\"defaultVertex\"> <add as=\"strokeColor\" value=\"#666666\"/>"
				+ " <add as=\"fillColor\" value=\"#C3D9FF\"/> <add as=\"gradientColor\" "
				+ "value=\"#FFFFFF\"/> </add> <add as=\"defaultEdge\" extend=\"defaultEdge\"> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"rounded\" "
				+ "value=\"1\"/> <add as=\"edgeStyle\" value=\"elbowEdgeStyle\"/> </add> <add as=\"entity\" extend=\"defaultEdge\"> <add as=\"edgeStyle\" "
				+ "value=\"entityRelationEdgeStyle\"/> </add> <add as=\"vertical\" extend=\"defaultEdge\"> <add as=\"elbow\" value=\"vertical\"/> </add> <add as=\"straight\" "
				+ "extend=\"defaultVertex\"> <add as=\"shape\" value=\"connector\"/> <add as=\"endArrow\" value=\"classic\"/> </add> <add as=\"arrow\" extend=\"defaultVertex\"> "
				+ "<add as=\"shape\" value=\"arrow\"/> </add> <add as=\"swimlane\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"swimlane\"/> <add as=\"fontSize\" "
				+ "value=\"12\"/> <add as=\"fontStyle\" value=\"1\"/> <add as=\"startSize\" value=\"23\"/> </add> <add as=\"group\" extend=\"defaultVertex\"> <add as=\"verticalAlign\" "
				+ "value=\"top\"/> <add as=\"dashed\" value=\"1\"/> <add as=\"opacity\" value=\"50\"/> </add> <add as=\"ellipse\" extend=\"defaultVertex\"> <add as=\"shape\" "
				+ "value=\"ellipse\"/> <add as=\"perimeter\" value=\"ellipsePerimeter\"/> </add> <add as=\"rhombus\" extend=\"defaultVertex\"> <add as=\"shape\" "
				+ "value=\"rhombus\"/> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add> <add as=\"triangle\" extend=\"defaultVertex\"> <add as=\"shape\" "
				+ "value=\"triangle\"/> <add as=\"perimeter\" value=\"trianglePerimeter\"/> </add> <add as=\"line\" extend=\"defaultVertex\"> <add as=\"shape\" "
				+ "value=\"line\"/> <add as=\"strokeWidth\" value=\"4\"/> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"verticalAlign\" "
				+ "value=\"top\"/> <add as=\"spacingTop\" value=\"8\"/> </add> <add as=\"image\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"image\"/> <add as=\"labelBackgroundColor\" "
				+ "value=\"white\"/> <add as=\"verticalLabelPosition\" value=\"bottom\"/> <add as=\"verticalAlign\" value=\"top\"/> </add> <add as=\"roundImage\" extend=\"image\"> <add as=\"perimeter\" "
				+ "value=\"ellipsePerimeter\"/> </add> <add as=\"rhombusImage\" extend=\"image\"> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add></mxStylesheet>";

		// The stylesheet is decoded before the model so that style names used by the cells, such
		// as "swimlane" with its 23-pixel start size and bold 12-point title, resolve when
		// drawing.
		Document document = mxUtils.parseXml(stylesheet);
		codec.decode(document.getDocumentElement(), graph.getStylesheet());
		document = mxUtils.parseXml(xml);
		System.out.println(xml);
		codec.decode(document.getDocumentElement(), graph.getModel());
		try {
			// Passing null cells renders the whole graph at scale 1 with no background colour and
			// anti-aliasing on.
			return mxCellRenderer.createBufferedImage(graph, null, 1, null, true, null);
		} catch (Throwable ex) {
			System.out.println("err!" + ex.getMessage());

			return null;

		}

	}

}
