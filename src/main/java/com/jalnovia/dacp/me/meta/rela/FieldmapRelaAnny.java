/*
 * Turns stored field-to-field mapping rows into a JGraphX diagram of tables linked column to
 * column, returned as mxGraphModel XML or as a rendered image. getProcTransFieldMap queries the
 * rows and groups them into per-table TabInfo entries and distinct LinkInfo links. It may run a
 * server-side hierarchical layout over a first, table-only graph to get table positions. Tables
 * are then ordered by x and sortTableField orders each table's fields from the rows that feed it.
 * A second model is written with swimlane tables, field child cells and one edge per row, and
 * GetChartImage renders that XML with a built-in stylesheet.
 */
package com.jalnovia.dacp.me.meta.rela;

import com.jalnovia.dacp.core.Configuration;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

import org.w3c.dom.Document;

/**
 * The static graphComponent is shared by every call and read only by createLayout here.
 */
public class FieldmapRelaAnny {
	/**
	 * Must be non-null before createLayout is called with a non-null ident, since that method and
	 * its partition and stack layouts read the graph and layout area from it.
	 */
	static mxGraphComponent graphComponent;

	private JdbcTemplate getJdbcTemplate() {
		return new JdbcTemplate("");
	}
	// 表作为目的时的字段对应关系
	// 这是表级别的字段对应明细
	// 如果是存储过程中， 则采用transname查找
	// 如果是表中， 则采用表名查找
	public Object getProcTransFieldMap(String annyType, String outtype,
			String relaName) {
		// Returns a String when outtype is exactly "xml" and otherwise the BufferedImage from
		// GetChartImage, which is null if rendering fails; a null outtype throws at the final
		// check.
		String sql = "", xml = "";
		// 单引号转义，避免拼接SQL时被注入
		String quotedName = relaName == null ? null : relaName.replace("'", "''");
		// By default rows match on transname; a null relaName is concatenated as the text null,
		// the grouping collapses duplicate mapping rows, and ordering by the second column sorts
		// by target table name.
		sql = "select  TRANSNAME, TARGETDATANAME, TARGETCOLNAME, SOURCEDATANAME, SOURCECOLNAME   from "
				+ RelaAnnyUtil.TRANSMAP
				+ " where transname='"
				+ quotedName
				+ "' group by TRANSNAME, TARGETDATANAME, TARGETCOLNAME, SOURCEDATANAME, SOURCECOLNAME  order by 2";
		// 按目标表名查找
		if ("tabfieldmap".equalsIgnoreCase(annyType)) {
			// Only annyType "tabfieldmap", in any case, switches to this target-table filter;
			// every other value, null included, keeps the transname query.
			sql = "select  TRANSNAME, TARGETDATANAME, TARGETCOLNAME, SOURCEDATANAME, SOURCECOLNAME   from "
					+ RelaAnnyUtil.TRANSMAP
					+ " where TARGETDATANAME='"
					+ quotedName
					+ "' group by TRANSNAME, TARGETDATANAME, TARGETCOLNAME, SOURCEDATANAME, SOURCECOLNAME  order by 2";
		}
		System.out.println("doGetFieldMap relaName = " + relaName + " sql = " + sql);
		// The loop reads lower-case keys such as transname and targetdataname, so rows must carry
		// keys in that form; a row without transname fails at toString.
		List<Map<String, Object>> rows = this.getJdbcTemplate().queryForList(
				sql);
		// TabMap maps every table name, target or source, to one TabInfo whose FieldArray maps
		// each column name to itself; linkMap keeps one LinkInfo per distinct transname, target
		// table and source table triple.
		Map TabMap = new HashMap();
		Map linkMap = new HashMap();// 获取联线的map
		for (Map<String, Object> row : rows) {
			// Example: rows of T1 mapping B.y to A.x and B.w to A.z share the key "T1&A&B", so
			// they give one link but add x and z to A and y and w to B.
			String linkName = row.get("transname").toString() + "&"
					+ row.get("targetdataname") + "&" + row.get("sourcedataname");
			if (linkMap.get(linkName) == null) {
				LinkInfo link = new LinkInfo();
				link.transname = (String) row.get("transname");
				link.target = (String) row.get("targetdataname");
				link.source = (String) row.get("sourcedataname");

				linkMap.put(linkName, link);
			}

			if (TabMap.get(row.get("targetdataname")) == null) {
				TabInfo newtab = new TabInfo();
				newtab.tabname = (String) row.get("targetdataname");
				newtab.FieldArray = new HashMap();
				TabMap.put(row.get("targetdataname"), newtab);
			}
			TabInfo tab = (TabInfo) TabMap.get(row.get("targetdataname"));
			if (tab.FieldArray.get(row.get("targetcolname")) == null) {
				tab.FieldArray.put(row.get("targetcolname"),
						row.get("targetcolname"));
			}
			if (TabMap.get(row.get("sourcedataname")) == null) {

				TabInfo newtab = new TabInfo();
				newtab.tabname = (String) row.get("sourcedataname");
				newtab.FieldArray = new HashMap();
				TabMap.put(row.get("sourcedataname"), newtab);
			}
			// 存放原字段名
			TabInfo sTab = (TabInfo) TabMap.get(row.get("sourcedataname"));
			if (sTab.FieldArray.get(row.get("sourcecolname")) == null) {
				sTab.FieldArray.put(row.get("sourcecolname"),
						row.get("sourcecolname"));
			}
		}
		// 遍历节点
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		// This first model is table-level only: each table is a vertex whose id and label are its
		// name, at one fixed position, with height 20 times fields plus one, e.g. 3 fields give
		// 80.
		xml = xml + "<mxGraphModel>" + "  <root>" + "    <mxCell id=\"-1\"/>"
				+ "    <mxCell id=\"0\" parent=\"-1\"/>";

		Iterator iter = TabMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object tabname = entry.getKey();
			TabInfo tab = (TabInfo) entry.getValue();
			xml = xml + "<mxCell id=\"" + tabname + "\" value=\"" + tabname
					+ "\"  vertex=\"1\" parent=\"0\">"
					+ "      <mxGeometry x=\"90\" y=\"110\" width=\"210\" height=\""
					+ 20 * (tab.FieldArray.size() + 1) + "\" as=\"geometry\"/>    "
					+ "</mxCell>";
		}
		// 遍历连接

		Iterator linkiter = linkMap.entrySet().iterator();
		while (linkiter.hasNext()) {
			Map.Entry entry = (Map.Entry) linkiter.next();
			LinkInfo link = (LinkInfo) entry.getValue();

			// Edges run from source table to target table by those vertex ids and are labelled
			// with the trans name, so several transnames between one pair give parallel edges.
			xml = xml + "<mxCell id=\"\" value=\"" + link.transname
					+ "\" edge=\"1\" parent=\"0\" source=\"" + link.source
					+ "\" target=\"" + link.target
					+ "\"> <mxGeometry relative=\"1\" as=\"geometry\"/>  </mxCell>";
		}
		xml = xml + "</root></mxGraphModel>";

		System.out.println(xml);

		// Only when layout_at_serv is "true", in any case, is this first model laid out; otherwise
		// TabInfo positions and sizes are not set here and the first model is not used further.
		String layoutAtServ = Configuration.getInstance().getProperty(
				"layout_at_serv");
		// 服务器端进行布局处理
		if ("true".equalsIgnoreCase(layoutAtServ)) {
			String xml1 = xml;
			mxGraph graph = new mxGraph();
			// The model stays inside one update from decoding until endUpdate below, while the
			// layout runs and the geometries are read back.
			graph.getModel().beginUpdate();

			Object parent = graph.getDefaultParent();
			mxCodec codec = new mxCodec();
			Document doc = mxUtils.parseXml(xml);
			codec.decode(doc.getDocumentElement(), graph.getModel());
			System.out.println("\u5bee\ufffd\u6fee\u5b2a\u7af7\u705e\ufffd");
			// 布局, on the graph itself: there is no screen for a Swing component on the server
			mxIGraphLayout layout = RelaAnnyUtil.createLayout(graph, "horizontalHierarchical");

			// With a null layout the geometries read below are the fixed ones decoded from the
			// XML.
			if (layout != null) {
				layout.execute(graph.getDefaultParent());
			}

			System.out.println(graph.getModel().getChildCount(
					graph.getDefaultParent()));
			// Only direct children of the default parent are read; since vertex ids equal table
			// names, each vertex copies its x, y, width and height into the matching TabInfo, and
			// cells with no TabInfo are skipped.
			for (Integer i = 0; i < graph.getModel().getChildCount(
					graph.getDefaultParent()); i++) {
				mxCell cell = (mxCell) graph.getModel().getChildAt(
						graph.getDefaultParent(), i);

				if (cell.isVertex()) {
					System.out.println(cell.getId() + ","
							+ cell.getGeometry().getX() + ","
							+ cell.getGeometry().getY());

					TabInfo tab = (TabInfo) TabMap.get(cell.getId());
					if (tab != null) {
						tab.x = cell.getGeometry().getX();
						tab.y = cell.getGeometry().getY();
						tab.w = cell.getGeometry().getWidth();
						tab.h = cell.getGeometry().getHeight();
					}

				}
			}
			graph.getModel().endUpdate();
		}
		// 从图中排序出所有的字段
		xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		xml = xml + "<mxGraphModel>" + "  <root>" + "    <mxCell id=\"-1\"/>"
				+ "    <mxCell id=\"0\" parent=\"-1\"/>";
		// 表排序
		List<String[]> t_list = new ArrayList<String[]>();
		// Every table gets a fresh empty FieldArrayList before ordering, which sortTableField
		// needs when it adds to source tables; each entry pairs the table's x as text with its
		// name for the sort below.
		for (Object obj : TabMap.keySet()) {
			TabInfo tab = (TabInfo) TabMap.get(obj);
			tab.FieldArrayList = new ArrayList<String>();
			String[] att_table = new String[2];
			att_table[0] = String.valueOf(tab.x);
			att_table[1] = tab.tabname;
			t_list.add(att_table);
		}
		Collections.sort(t_list, new ContentComparator(0));
		if (t_list != null) {
			List<String> f_table = new ArrayList<String>();
			// Tables are walked from the last sorted entry to the first, each shifted right by 66
			// pixels times its index, e.g. index 2 moves 132; f_table gathers table names across
			// calls without repeats.
			for (int tabOrd = t_list.size() - 1; tabOrd >= 0; tabOrd--) {// 由右到左分层
				String[] tabAtt = t_list.get(tabOrd);
				TabInfo t = (TabInfo) TabMap.get(tabAtt[1]);
				t.x += (tabOrd * 66);
				f_table = sortTableField(TabMap, rows, t, f_table);
			}
		}
		// 过渡表字段加入到表字段列表中（过渡表只有源字段没有目标字段）
		if (t_list != null) {
			// Fields still missing from a table's FieldArrayList after ordering are appended in
			// FieldArray order, skipping any name already listed regardless of case.
			for (int i = 0; i < t_list.size(); i++) {
				String[] st = t_list.get(i);
				TabInfo table = (TabInfo) TabMap.get(st[1]);
				Map f_map = table.FieldArray;
				for (Object obj : f_map.keySet()) {
					String fieldname = (String) obj;
					fieldname = (String) f_map.get(obj);
					List<String> tab_list = table.FieldArrayList;
					boolean flag = false;
					for (int x = 0; x < tab_list.size(); x++) {
						if (tab_list.get(x).equalsIgnoreCase(fieldname)) {
							flag = true;
							break;
						}
					}
					if (!flag)
						table.FieldArrayList.add(fieldname);
				}
			}
		}
		Integer seq = 0;
		// 测试
		for (int i = 0; i < t_list.size(); i++) {
			String[] st = t_list.get(i);
			TabInfo table = (TabInfo) TabMap.get(st[1]);
			System.out.println("tabname:" + st[1]);
			System.out.println("FieldArray:" + table.FieldArray.size());
			System.out.println("FieldArrayList:" + table.FieldArrayList.size());
		}
		/*** 表的处理 ***/
		for (String[] st : t_list) {
			// Tables are written in sorted order as swimlane vertices with their TabInfo geometry;
			// seq restarts at 0 for each table, so its fields sit at y 20, 40, 60 and so on inside
			// it.
			TabInfo tab = (TabInfo) TabMap.get(st[1]);
			seq = 0;
			String tabxml = new StringBuilder().append("<mxCell id=\"")
					.append(tab.tabname).append("\" value=\"")
					.append(tab.tabname)
					.append("\" style=\"swimlane\" vertex=\"1\" parent=\"0\"> ")
					.append("<mxGeometry x=\"").append(tab.x).append("\" y=\"")
					.append(tab.y).append("\" width=\"").append(tab.w)
					.append("\" height=\"").append(tab.h)
					.append("\" as=\"geometry\">").append("</mxGeometry> ")
					.append("</mxCell>").toString();
			xml = xml + tabxml;
			for (Object obj : tab.FieldArrayList) {
				seq++;
				String fieldname = (String) obj;
				// FieldArray maps each name to itself, so this returns the same name for entries
				// taken from the rows; the child id tableName.fieldName is what the edges below
				// refer to.
				fieldname = (String) tab.FieldArray.get(obj);
				xml = xml + "<mxCell id=\"" + tab.tabname + "." + fieldname
						+ "\" value=\"" + fieldname
						+ "\"  vertex=\"1\" style=\"fillColor=#F5FFFA\" parent=\""
						+ tab.tabname + "\"> <mxGeometry x=\"0\" y=\""
						+ seq.intValue() * 20
						+ "\" width=\"210\" height=\"20\" as=\"geometry\"/></mxCell>";
			}
		}
		// 写边集
		for (Map<String, Object> row : rows) {
			// Edge ids continue from seq, which after the table loop holds the last table's field
			// count, e.g. 4 gives ids 5, 6 and onward, one per row.
			seq++;
			// Each row becomes an edge from its source field cell to its target field cell, styled
			// with the entity edge style that GetChartImage defines.
			String source = (String) row.get("sourcedataname") + "."
					+ (String) row.get("sourcecolname");
			String target = (String) row.get("targetdataname") + "."
					+ (String) row.get("targetcolname");
			xml = xml
					+ "<mxCell id=\""
					+ seq
					+ "\" value=\"\" edge=\"1\" style=\"entity;strokeColor=#C0C0C0\" parent=\"0\" source=\""
					+ source + "\" target=\"" + target
					+ "\"> <mxGeometry relative=\"1\" as=\"geometry\"/>  </mxCell>";
		}

		xml = xml + "</root></mxGraphModel>";
		if (outtype.equals("xml"))
			return xml;
		else
			return GetChartImage(xml);
	}
	/**
	 * 表字段排序及选择
	 * 
	 * @param TabMap
	 *            图中所有的表
	 * @param rows
	 *            所有的图边
	 * @param t
	 *            要排序的表
	 * @param finaltable
	 *            已经做过排序的表的名称-防止重复
	 */
	public static List<String> sortTableField(Map TabMap,
			List<Map<String, Object>> rows, TabInfo t, List<String> finaltable) {
		// Mutates t's list and the source tables' lists in TabMap in place; every source table
		// named by rows targeting t must be in TabMap with a non-null FieldArrayList, or a
		// NullPointerException follows.
		List<String> ss_list = t.FieldArrayList;
		// With no fields yet, t's order becomes its target columns in row order, each paired
		// source column is appended to its source table, and both table names enter finaltable
		// once.
		if (ss_list.size() == 0) {
			for (Map<String, Object> row : rows) {
				if (t.tabname.equals((String) row.get("targetdataname"))) {
					// 目标表字段
					if (!t.FieldArrayList.contains((String) row
							.get("targetcolname"))) {
						t.FieldArrayList.add((String) row.get("targetcolname"));
					}
					// 目标表字段对应的源表的字段添加过来
					TabInfo tab = (TabInfo) TabMap.get(row.get("sourcedataname"));
					if (!tab.FieldArrayList.contains((String) row
							.get("sourcecolname"))) {
						tab.FieldArrayList.add((String) row.get("sourcecolname"));
					}
					// 表排序 按照顺序将表加入list
					if (!finaltable.contains((String) row.get("targetdataname"))) {
						finaltable.add((String) row.get("targetdataname"));
					}
					if (!finaltable.contains((String) row.get("sourcedataname"))) {
						finaltable.add((String) row.get("sourcedataname"));
					}
				}
			}
		} else {
			// With fields already present from an earlier call that treated t as a source, that
			// order is kept and drives the source tables: for each field, the first row whose
			// source column is new appends it and ends the scan for that field; finaltable is
			// unchanged here.
			for (int i = 0; i < ss_list.size(); i++) {
				for (Map<String, Object> row : rows) {
					if (t.tabname.equals((String) row.get("targetdataname"))) {
						if (ss_list.get(i).equals((String) row
								.get("targetcolname"))) {
							// 目标表字段对应的源表的字段添加过来
							TabInfo tab = (TabInfo) TabMap.get(row.get("sourcedataname"));
							if (!tab.FieldArrayList.contains((String) row
									.get("sourcecolname"))) {
								tab.FieldArrayList.add((String) row.get("sourcecolname"));
								break;
							}
						}
					}
				}
			}
		}
		return finaltable;
	}// end sortTableField

	/**
	 * Maps a layout name to a new JGraphX layout over graphComponent's graph; a null or
	 * unrecognised name returns null, and the partition and stack layouts take their container
	 * size from the component's layout area.
	 */
	public static mxIGraphLayout createLayout(String ident) {
		mxIGraphLayout layout = null;

		if (ident != null) {
			mxGraph graph = graphComponent.getGraph();
			if (ident.equals("verticalHierarchical")) {
				layout = new mxHierarchicalLayout(graph);
			} else if (ident.equals("horizontalHierarchical")) {
				layout = new mxHierarchicalLayout(graph,
						SwingConstants.WEST);
			} else if (ident.equals("verticalTree")) {
				layout = new mxCompactTreeLayout(graph, false);
			} else if (ident.equals("horizontalTree")) {
				layout = new mxCompactTreeLayout(graph, true);
			} else if (ident.equals("parallelEdges")) {
				layout = new mxParallelEdgeLayout(graph);
			} else if (ident.equals("placeEdgeLabels")) {
				layout = new mxEdgeLabelLayout(graph);
			} else if (ident.equals("organicLayout")) {
				layout = new mxOrganicLayout(graph);
			}

			if (ident.equals("verticalPartition")) {
				layout = new mxPartitionLayout(graph, false) {
					/**
					 * Returns the layout area size of the graph component.
					 */
					public mxRectangle getContainerSize() {
						return graphComponent.getLayoutAreaSize();
					}
				};
			} else if (ident.equals("horizontalPartition")) {
				layout = new mxPartitionLayout(graph, true) {
					/**
					 * Returns the layout area size of the graph component.
					 */
					public mxRectangle getContainerSize() {
						return graphComponent.getLayoutAreaSize();
					}
				};

			} else if (ident.equals("verticalStack")) {
				layout = new mxStackLayout(graph, false) {
					/**
					 * Returns the layout area size of the graph component.
					 */
					public mxRectangle getContainerSize() {
						return graphComponent.getLayoutAreaSize();
					}
				};
			} else if (ident.equals("horizontalStack")) {
				layout = new mxStackLayout(graph, true) {
					/**
					 * Returns the layout area size of the graph component.
					 */
					public mxRectangle getContainerSize() {
						return graphComponent.getLayoutAreaSize();
					}
				};
			}

			else if (ident.equals("circleLayout")) {
				layout = new mxCircleLayout(graph);
			}
		}
		return layout;
	}// end createLayout

	/**
	 * Builds a fresh graph, loads named styles into its stylesheet, including swimlane for tables
	 * and entity for row edges, then decodes the model XML and renders all cells at scale 1.0 with
	 * anti-aliasing.
	 */
	public static BufferedImage GetChartImage(String xml) {
		mxGraph graph = new mxGraph();
		mxCodec codec = new mxCodec();
		Document document = mxUtils.parseXml("<mxStylesheet> "
				+ "<add as=\"defaultVertex\" extend=\"defaultVertex\"> "
				+ "<add as=\"strokeColor\" value=\"#666666\"/> "
				+ "<add as=\"fillColor\" value=\"#C3D9FF\"/> "
				+ "<add as=\"gradientColor\" value=\"#FFFFFF\"/> "
				+ "</add> "
				+ "<add as=\"defaultEdge\" extend=\"defaultEdge\"> "
				+ "<add as=\"labelBackgroundColor\" value=\"white\"/> "
				+ "<add as=\"rounded\" value=\"1\"/> "
				+ "<add as=\"edgeStyle\" value=\"elbowEdgeStyle\"/> "
				+ "</add> "
				+ "<add as=\"entity\" extend=\"defaultEdge\"> "
				+ "<add as=\"edgeStyle\" value=\"entityRelationEdgeStyle\"/> "
				+ "</add> "
				+ "<add as=\"vertical\" extend=\"defaultEdge\"> "
				+ "<add as=\"elbow\" value=\"vertical\"/> "
				+ "</add> "
				+ "<add as=\"straight\" extend=\"defaultVertex\"> "
				+ "<add as=\"shape\" value=\"connector\"/> "
				+ "<add as=\"endArrow\" value=\"classic\"/> "
				+ "</add> "
				+ "<add as=\"arrow\" extend=\"defaultVertex\"> "
				+ "<add as=\"shape\" value=\"arrow\"/> "
				+ "</add> "
				+ "<add as=\"swimlane\" extend=\"defaultVertex\"> "
				+ "<add as=\"shape\" value=\"swimlane\"/> "
				+ "<add as=\"fontSize\" value=\"12\"/> "
				+ "<add as=\"fontStyle\" value=\"1\"/> "
				+ "<add as=\"startSize\" value=\"23\"/> "
				+ "</add> "
				+ "<add as=\"group\" extend=\"defaultVertex\"> "
				+ "<add as=\"verticalAlign\" value=\"top\"/> "
				+ "<add as=\"dashed\" value=\"1\"/> "
				+ "<add as=\"opacity\" value=\"50\"/> "
				+ "</add> "
				+ "<add as=\"ellipse\" extend=\"defaultVertex\"> "
				+ "<add as=\"shape\" value=\"ellipse\"/> "
				+ "<add as=\"perimeter\" value=\"ellipsePerimeter\"/> "
				+ "</add> "
				+ "<add as=\"rhombus\" extend=\"defaultVertex\"> "
				+ "<add as=\"shape\" value=\"rhombus\"/> "
				+ "<add as=\"perimeter\" value=\"rhombusPerimeter\"/> "
				+ "</add> "
				+ "<add as=\"triangle\" extend=\"defaultVertex\"> "
				+ "<add as=\"shape\" value=\"triangle\"/> "
				+ "<add as=\"perimeter\" value=\"trianglePerimeter\"/> "
				+ "</add> "
				+ "<add as=\"line\" extend=\"defaultVertex\"> "
				+ "<add as=\"shape\" value=\"line\"/> "
				+ "<add as=\"strokeWidth\" value=\"4\"/> "
				+ "<add as=\"labelBackgroundColor\" value=\"white\"/> "
				+ "<add as=\"verticalAlign\" value=\"top\"/> "
				+ "<add as=\"spacingTop\" value=\"8\"/> "
				+ "</add> "
				+ "<add as=\"image\" extend=\"defaultVertex\"> "
				+ "<add as=\"shape\" value=\"image\"/> "
				+ "<add as=\"labelBackgroundColor\" value=\"white\"/> "
				+ "<add as=\"verticalLabelPosition\" value=\"bottom\"/> "
				+ "<add as=\"verticalAlign\" value=\"top\"/> "
				+ "</add> "
				+ "<add as=\"roundImage\" extend=\"image\"> "
				+ "<add as=\"perimeter\" value=\"ellipsePerimeter\"/> "
				+ "</add> "
				+ "<add as=\"rhombusImage\" extend=\"image\"> "
				+ "<add as=\"perimeter\" value=\"rhombusPerimeter\"/> "
				+ "</add>" + "</mxStylesheet>");
		codec.decode(document.getDocumentElement(), graph.getStylesheet());
		document = mxUtils.parseXml(xml);
		System.out.println(xml);
		codec.decode(document.getDocumentElement(), graph.getModel());
		// Any Throwable while rendering is printed and the method returns null, so callers get
		// null instead of an exception.
		try {
			return mxCellRenderer.createBufferedImage(graph,
					null, 1.0, null, true, null);
		} catch (Throwable ex) {
			System.out.println("err!" + ex.getMessage());
		}
		return null;
	}

}
