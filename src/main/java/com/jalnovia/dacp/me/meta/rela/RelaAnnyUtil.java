/*
 * Builds mxGraph layouts and images from mxGraph model XML, and keeps table names that depend on a
 * project in shared static fields. getPrettyXml and getPrettyGraph follow one path. They decode a
 * fixed stylesheet into a new graph, decode the model XML into it and run the horizontal
 * hierarchical layout from createLayout. getPrettyXml then re-encodes the model as XML, and
 * getPrettyGraph renders it to an image. GetChartImage renders the decoded model without any
 * layout. SetTabName rewrites the static name fields for the whole process, so every later reader
 * sees the new names until it is called again.
 */
package com.jalnovia.dacp.me.meta.rela;

import com.jalnovia.dacp.core.Configuration;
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
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxGraph;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.w3c.dom.Document;

public class RelaAnnyUtil {
	/**
	 * Table and column names for callers. They are public, static and non-final so that SetTabName
	 * can replace all of them together for every caller.
	 */
	public static String TRANSDATAMAP = "TRANSDATAMAP" ;
	public static String TRANSMAP = "TRANSMAP" ;
	public static String TRANSDATAMAP_EXCEPT = "TRANSDATAMAP_EXCEPT" ;
	public static String PROC = "PROC" ;
	public static String TRANSFLOW = "TRANSFLOW" ;
	public static String TABLEFILE = "TABLEFILE" ;
	public static String COLUMN = "COLUMN_VAL";

	public static String layoutType = "horizontalHierarchical";

	public static Map complexNodes = null;

	/**
	 * Null or empty restores the base names. Any other value is upper-cased and appended, so "dev"
	 * turns TRANSDATAMAP into "TRANSDATAMAPDEV" and COLUMN into "COLUMN_VALDEV". Each name is
	 * rebuilt from its base literal, so a second call replaces the suffix rather than adding
	 * another one.
	 */
	public static void SetTabName(String metaprj) {
		// "".equals(null) is false and does not throw, so a null argument reaches the metaprj ==
		// null test and takes the default branch.
		if ("".equals(metaprj) || metaprj == null) {
			TRANSDATAMAP = "TRANSDATAMAP" ;
			TRANSMAP = "TRANSMAP" ;
			TRANSDATAMAP_EXCEPT = "TRANSDATAMAP_EXCEPT" ;
			PROC = "PROC" ;
			TRANSFLOW = "TRANSFLOW" ;
			TABLEFILE = "TABLEFILE" ;
			COLUMN = "COLUMN_VAL";
		} else {
			metaprj = metaprj.toUpperCase();
			TRANSDATAMAP = "TRANSDATAMAP" + metaprj;
			TRANSMAP = "TRANSMAP" + metaprj;
			TRANSDATAMAP_EXCEPT = "TRANSDATAMAP_EXCEPT" + metaprj;
			PROC = "PROC" + metaprj;
			TRANSFLOW = "TRANSFLOW" + metaprj;
			TABLEFILE = "TABLEFILE" + metaprj;
			COLUMN = "COLUMN_VAL" + metaprj;
		}
	}

	/**
	 * Lays out a model on the server and returns it as XML. Layout runs only when the property
	 * layout_at_serv is present and is not "false" in any case. A missing value or "FALSE" returns
	 * xml untouched, while "true" or any other text runs the layout. The input must be a parseable
	 * mxGraph model document.
	 */
	public static String getPrettyXml(String xml) {
		String layoutAtServ = Configuration.getInstance().getProperty("layout_at_serv");
		if("false".equalsIgnoreCase(layoutAtServ) || null==layoutAtServ) return xml;

		mxGraph graph = new mxGraph();
		mxCodec codec = new mxCodec();
		// Defines named styles, each extending defaultVertex, defaultEdge or image, that cells can
		// name in their style attribute. The same text is parsed in all three rendering methods,
		// so a style change must be made in each one.
		Document document = mxUtils
				.parseXml("<mxStylesheet> <add as=\"defaultVertex\" extend=\"defaultVertex\"> <add as=\"strokeColor\" value=\"#666666\"/> <add as=\"fillColor\" value=\"#C3D9FF\"/> <add as=\"gradientColor\" value=\"#FFFFFF\"/> </add> <add as=\"defaultEdge\" extend=\"defaultEdge\"> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"rounded\" value=\"1\"/> <add as=\"edgeStyle\" value=\"elbowEdgeStyle\"/> </add> <add as=\"entity\" extend=\"defaultEdge\"> <add as=\"edgeStyle\" value=\"entityRelationEdgeStyle\"/> </add> <add as=\"vertical\" extend=\"defaultEdge\"> <add as=\"elbow\" value=\"vertical\"/> </add> <add as=\"straight\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"connector\"/> <add as=\"endArrow\" value=\"classic\"/> </add> <add as=\"arrow\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"arrow\"/> </add> <add as=\"swimlane\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"swimlane\"/> <add as=\"fontSize\" value=\"12\"/> <add as=\"fontStyle\" value=\"1\"/> <add as=\"startSize\" value=\"23\"/> </add> <add as=\"group\" extend=\"defaultVertex\"> <add as=\"verticalAlign\" value=\"top\"/> <add as=\"dashed\" value=\"1\"/> <add as=\"opacity\" value=\"50\"/> </add> <add as=\"ellipse\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"ellipse\"/> <add as=\"perimeter\" value=\"ellipsePerimeter\"/> </add> <add as=\"rhombus\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"rhombus\"/> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add> <add as=\"triangle\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"triangle\"/> <add as=\"perimeter\" value=\"trianglePerimeter\"/> </add> <add as=\"line\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"line\"/> <add as=\"strokeWidth\" value=\"4\"/> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"verticalAlign\" value=\"top\"/> <add as=\"spacingTop\" value=\"8\"/> </add> <add as=\"image\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"image\"/> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"verticalLabelPosition\" value=\"bottom\"/> <add as=\"verticalAlign\" value=\"top\"/> </add> <add as=\"roundImage\" extend=\"image\"> <add as=\"perimeter\" value=\"ellipsePerimeter\"/> </add> <add as=\"rhombusImage\" extend=\"image\"> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add></mxStylesheet>");
		// Styles are decoded into the graph before the model, so they are in place when the layout
		// and the renderer read cell styles.
		codec.decode(document.getDocumentElement(), graph.getStylesheet());

		// The same codec and document variable are reused; from here on the document holds the
		// caller's model XML.
		document = mxUtils.parseXml(xml);

		// No Swing component is made: there is no screen on the server.
		codec.decode(document.getDocumentElement(), graph.getModel());

		// The literal name makes createLayout return an mxHierarchicalLayout with WEST
		// orientation. Executing it on the default parent arranges the cells under that parent.
		mxIGraphLayout layout = RelaAnnyUtil.createLayout(graph, "horizontalHierarchical");
		if (layout != null) {
			layout.execute(graph.getDefaultParent()); 
		}
		// Ends the model update before the model is encoded.
		graph.getModel().endUpdate();
		// Encodes the model after the layout, so the returned XML carries the new cell geometry
		// rather than the input positions.
		return mxUtils.getXml(codec.encode(graph.getModel()));
	}
	
	/**
	 * Runs the same decode and layout steps as getPrettyXml, without the layout_at_serv check, and
	 * ends in a rendered image instead of XML. If rendering throws, the message is printed to
	 * standard output and null is returned.
	 */
	public static BufferedImage getPrettyGraph(String xml) {
		mxGraph graph = new mxGraph();
		mxCodec codec = new mxCodec();
		Document document = mxUtils
				.parseXml("<mxStylesheet> <add as=\"defaultVertex\" extend=\"defaultVertex\"> <add as=\"strokeColor\" value=\"#666666\"/> <add as=\"fillColor\" value=\"#C3D9FF\"/> <add as=\"gradientColor\" value=\"#FFFFFF\"/> </add> <add as=\"defaultEdge\" extend=\"defaultEdge\"> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"rounded\" value=\"1\"/> <add as=\"edgeStyle\" value=\"elbowEdgeStyle\"/> </add> <add as=\"entity\" extend=\"defaultEdge\"> <add as=\"edgeStyle\" value=\"entityRelationEdgeStyle\"/> </add> <add as=\"vertical\" extend=\"defaultEdge\"> <add as=\"elbow\" value=\"vertical\"/> </add> <add as=\"straight\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"connector\"/> <add as=\"endArrow\" value=\"classic\"/> </add> <add as=\"arrow\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"arrow\"/> </add> <add as=\"swimlane\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"swimlane\"/> <add as=\"fontSize\" value=\"12\"/> <add as=\"fontStyle\" value=\"1\"/> <add as=\"startSize\" value=\"23\"/> </add> <add as=\"group\" extend=\"defaultVertex\"> <add as=\"verticalAlign\" value=\"top\"/> <add as=\"dashed\" value=\"1\"/> <add as=\"opacity\" value=\"50\"/> </add> <add as=\"ellipse\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"ellipse\"/> <add as=\"perimeter\" value=\"ellipsePerimeter\"/> </add> <add as=\"rhombus\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"rhombus\"/> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add> <add as=\"triangle\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"triangle\"/> <add as=\"perimeter\" value=\"trianglePerimeter\"/> </add> <add as=\"line\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"line\"/> <add as=\"strokeWidth\" value=\"4\"/> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"verticalAlign\" value=\"top\"/> <add as=\"spacingTop\" value=\"8\"/> </add> <add as=\"image\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"image\"/> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"verticalLabelPosition\" value=\"bottom\"/> <add as=\"verticalAlign\" value=\"top\"/> </add> <add as=\"roundImage\" extend=\"image\"> <add as=\"perimeter\" value=\"ellipsePerimeter\"/> </add> <add as=\"rhombusImage\" extend=\"image\"> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add></mxStylesheet>");
		codec.decode(document.getDocumentElement(), graph.getStylesheet());

		document = mxUtils.parseXml(xml);

		codec.decode(document.getDocumentElement(), graph.getModel());

		mxIGraphLayout layout = RelaAnnyUtil.createLayout(graph, "horizontalHierarchical");
		if (layout != null) {
			layout.execute(graph.getDefaultParent());
		}
		graph.getModel().endUpdate();
		// Any Throwable from the renderer, including Errors, is caught here, so callers must treat
		// a null result as failure.
		try {
				// The null background and null clip arguments render the whole graph.
				// Drawn anti-aliased.
				BufferedImage procimage = mxCellRenderer.createBufferedImage(
						graph, null, 1, null, true, null);
				// Printed to standard output after every successful render.
				System.out.println("doGetProcRelaImage ok");

				return procimage;

			
		} catch (Throwable ex) {
			System.out.println("err!"+ex.getMessage());
		}
		
		return null;
	}
	

/**
 * Renders the model at its stored geometry, running no layout. It decodes the stylesheet and the
 * model as getPrettyGraph does, and also returns null after printing the message when rendering
 * throws.
 */
public static BufferedImage GetChartImage(String xml) {
	mxGraph graph = new mxGraph();
	mxCodec codec = new mxCodec();
	Document document = mxUtils
			.parseXml("<mxStylesheet> <add as=\"defaultVertex\" extend=\"defaultVertex\"> <add as=\"strokeColor\" value=\"#666666\"/> <add as=\"fillColor\" value=\"#C3D9FF\"/> <add as=\"gradientColor\" value=\"#FFFFFF\"/> </add> <add as=\"defaultEdge\" extend=\"defaultEdge\"> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"rounded\" value=\"1\"/> <add as=\"edgeStyle\" value=\"elbowEdgeStyle\"/> </add> <add as=\"entity\" extend=\"defaultEdge\"> <add as=\"edgeStyle\" value=\"entityRelationEdgeStyle\"/> </add> <add as=\"vertical\" extend=\"defaultEdge\"> <add as=\"elbow\" value=\"vertical\"/> </add> <add as=\"straight\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"connector\"/> <add as=\"endArrow\" value=\"classic\"/> </add> <add as=\"arrow\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"arrow\"/> </add> <add as=\"swimlane\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"swimlane\"/> <add as=\"fontSize\" value=\"12\"/> <add as=\"fontStyle\" value=\"1\"/> <add as=\"startSize\" value=\"23\"/> </add> <add as=\"group\" extend=\"defaultVertex\"> <add as=\"verticalAlign\" value=\"top\"/> <add as=\"dashed\" value=\"1\"/> <add as=\"opacity\" value=\"50\"/> </add> <add as=\"ellipse\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"ellipse\"/> <add as=\"perimeter\" value=\"ellipsePerimeter\"/> </add> <add as=\"rhombus\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"rhombus\"/> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add> <add as=\"triangle\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"triangle\"/> <add as=\"perimeter\" value=\"trianglePerimeter\"/> </add> <add as=\"line\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"line\"/> <add as=\"strokeWidth\" value=\"4\"/> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"verticalAlign\" value=\"top\"/> <add as=\"spacingTop\" value=\"8\"/> </add> <add as=\"image\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"image\"/> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"verticalLabelPosition\" value=\"bottom\"/> <add as=\"verticalAlign\" value=\"top\"/> </add> <add as=\"roundImage\" extend=\"image\"> <add as=\"perimeter\" value=\"ellipsePerimeter\"/> </add> <add as=\"rhombusImage\" extend=\"image\"> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add></mxStylesheet>");
	codec.decode(document.getDocumentElement(), graph.getStylesheet());

	document = mxUtils.parseXml(xml);

	codec.decode(document.getDocumentElement(), graph.getModel());

	try {
		return mxCellRenderer.createBufferedImage(
				graph, null, 1, null, true, null);
	} catch (Throwable ex) {
		System.out.println("err!"+ex.getMessage());
	}
	return null;
}


	/**
	 * Maps a layout name to an mxGraph layout bound to graph, or returns null for a null or
	 * unknown name. The names are split across two independent if-chains. No name appears in both,
	 * so the second chain leaves a layout chosen by the first untouched. Matching is exact and
	 * case-sensitive, so "HorizontalHierarchical" yields null.
	 */
	public static mxIGraphLayout createLayout(final mxGraph graph,
			String ident) {
		mxIGraphLayout layout = null;

		if (ident != null) {

			if (ident.equals("verticalHierarchical")) {
				layout = new mxHierarchicalLayout(graph);
			} else if (ident.equals("horizontalHierarchical")) {
				// JLabel.WEST is passed as the orientation, so the hierarchy is laid out from the
				// left edge rather than from the top.
				layout = new mxHierarchicalLayout(graph, JLabel.WEST);
			} else if (ident.equals("verticalTree")) {
				// The boolean is the horizontal flag: false here, true in the horizontalTree
				// branch.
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

			// Partition and stack layouts size children from getContainerSize. Each subclass below
			// returns the current graph bounds, read through the final graph parameter.
			if (ident.equals("verticalPartition")) {
				layout = new mxPartitionLayout(graph, false) {
					/**
					 * Overrides the empty implementation to return the bounds of
					 * the graph, as there is no graph control on the server.
					 */
					public mxRectangle getContainerSize() {
						return graph.getGraphBounds();
					}
				};
			} else if (ident.equals("horizontalPartition")) {
				layout = new mxPartitionLayout(graph, true) {
					/**
					 * Overrides the empty implementation to return the bounds of
					 * the graph.
					 */
					public mxRectangle getContainerSize() {
						return graph.getGraphBounds();
					}
				};
			} else if (ident.equals("verticalStack")) {
				layout = new mxStackLayout(graph, false) {
					/**
					 * Overrides the empty implementation to return the bounds of
					 * the graph.
					 */
					public mxRectangle getContainerSize() {
						return graph.getGraphBounds();
					}
				};
			} else if (ident.equals("horizontalStack")) {
				layout = new mxStackLayout(graph, true) {
					/**
					 * Overrides the empty implementation to return the bounds of
					 * the graph.
					 */
					public mxRectangle getContainerSize() {
						return graph.getGraphBounds();
					}
				};
			} else if (ident.equals("circleLayout")) {
				layout = new mxCircleLayout(graph);
			}
		}
		return layout;

	}

	// 判断是一种复杂关系
	public static boolean isComplexity(String dataName) {
		boolean flag = false;

		return flag;
	}

	// 根据类型将数据的中文名转为实际名
	public static Map<String, String> switchName(String relName, String type) {
		return new HashMap<String, String>();
	}

	/**
	 * Removes later entries whose node name equals an earlier entry's, keeping the first
	 * occurrence and the original order. It changes the list in place and returns the same object,
	 * so the list must be modifiable. Names are compared with equals, so case differences count as
	 * distinct names.
	 */
	public static List<NodeEntity> removeDuplicate(List<NodeEntity> list) {
		// An empty or one-element list skips the loop, since size() - 1 is at most zero.
		for (int i = 0; i < list.size() - 1; i++) {
			// j runs from the end down to i + 1, so a removal shifts only entries already checked.
			// For names [A, B, A, C, B], i = 0 removes index 2, giving [A, B, C, B]. Then i = 1
			// removes index 3, giving [A, B, C], and at i = 2 the loop ends.
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getNodeName().equals(list.get(i).getNodeName())) {
					list.remove(j);
				}
			}
		}

		return list;
	}

}
