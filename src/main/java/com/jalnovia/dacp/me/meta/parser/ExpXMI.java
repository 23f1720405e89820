/*
 * Exports metadata into one XML document driven by BOI.METACHECK_CFG, where each NODENAME row
 * gives an export query and a comma-separated list of attribute names. makeXML loads that
 * configuration into the two static maps, then appends DB, Interfaces, Dimensions, ETL and
 * RelationShip sections. Each nested query has {parent} replaced by the first column of the
 * enclosing row, and each result row becomes an element filled by SetNodeAttribute. All queries
 * run on the static conn, which must be set before any call. The document is pretty-printed as
 * UTF-8 to the given path; the readXML helpers only print parts of a fixed myxml.xml.
 */
package com.jalnovia.dacp.me.meta.parser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class ExpXMI {
	/**
	 * NODENAME to attribute names in result-column order; a later config row with the same
	 * NODENAME overwrites an earlier one, and entries persist across makeXML calls.
	 */
	public static Map NodeAttrs = new HashMap();
	/**
	 * NODENAME to export query; child-level queries carry a {parent} placeholder.
	 */
	public static Map NodeExpsqls = new HashMap();

	/**
	 * Shared by every statement here; the caller owns it, since nothing in this class opens or
	 * closes it.
	 */
	public static Connection conn;

	public static Statement getStatement(boolean readOnly) {
		Statement stmt = null;
		try {
			// Read-only requests get a scroll-insensitive, read-only statement, others a default
			// one; on failure the trace is printed and null returned.
			if (readOnly) {
				stmt = conn.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			} else {
				stmt = conn.createStatement();
			}
		} catch (Exception e) {
             e.printStackTrace();
		}
		return stmt;
	}

	/*
	 * 根据sql取出 ResultSet
	 */
	public static ResultSet getQuery(String sqltext, Statement stmt) {
		// With no statement given, a fresh read-only one is opened; a failed query prints the
		// trace and returns null.
		if (stmt == null) {
			stmt = getStatement(true);
		}
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery(sqltext);
		} catch (Exception e) {
            e.printStackTrace();
		}
		return rs;
	}

	public static void closeRs(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public static void close(Statement stmt, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public static void getConfig() {
		// Rows with an empty EXPSQL are excluded, so only nodes with an export query get map
		// entries.
		String strSql = "select  NODENAME,ATTR,  EXPSQL from BOI.METACHECK_CFG where expsql<>''";
		Statement stmt = getStatement(true);
		ResultSet rs = getQuery(strSql, stmt);
		try {
			while (rs.next()) {
				NodeAttrs.put(rs.getString(1), rs.getString(2));
				NodeExpsqls.put(rs.getString(1), rs.getString(3));
			}
		} catch (SQLException e) {
             e.printStackTrace();
		}
		close(stmt, rs);
	}

	public static void SetNodeAttribute(Element cNode, String NodeName,ResultSet rs) {
		String tmp = (String) NodeAttrs.get(NodeName);
		// The nth attribute name takes result column n, so column order in EXPSQL must match the
		// ATTR list.
		String strsp[] = tmp.split(",");
		Integer i = 0;
		while (i < strsp.length) {
			try {
				// Appending a space before trim turns a null column into "null": ATTR "name,type"
				// with row ("T1 ", null) gives name="T1", type="null". A failed read skips only
				// that attribute.
				cNode.addAttribute(strsp[i], (rs.getString(i + 1) + " ").trim());// 目的是 去空
			} catch (SQLException e) {
				e.printStackTrace();
			}
			i++;
		}

	}

	public static void makeXML(String provid, String updatereaon, String updatetime, String version, String savepath) throws Exception{
		Document doc = DocumentHelper.createDocument();
		Element orderElm = doc.addElement("metadata");
		orderElm.addAttribute("xsi:noNamespaceSchemaLocation","F:\\cwm.xsd");
		orderElm.addAttribute("provId", provid);
		orderElm.addAttribute("UpdateReason", updatereaon);
		orderElm.addAttribute("UpdateDate", updatetime);
		orderElm.addAttribute("version", version);
		// Configuration is reloaded before any section is built, because every Ger* method reads
		// its queries from the static maps; sections are appended in this fixed order.
		getConfig();
		GerDBXML(orderElm);
		GerInterfacesXML(orderElm);
		GerDimensionsXML(orderElm);
		GerETLXML(orderElm);
		GerRelationShipXML(orderElm);
		Writer write1 = null;
        OutputFormat format = null;
        XMLWriter xmlwrite=null;
        // Only the write step catches its exceptions; a SQLException while building sections
        // leaves makeXML before any file is written.
        try {
          format = OutputFormat.createPrettyPrint();
          format.setEncoding("UTF-8");
          xmlwrite=new XMLWriter(new FileOutputStream(savepath),format);
          xmlwrite.write(doc);
          xmlwrite.flush();
          xmlwrite.close();
          System.out.println("-----------Xmlfile successfully created-------------");
        } catch (Exception e) {
          e.printStackTrace();
          System.out.println("-----------Exception occured during of create xmlfile -------");
        }
        System.out.println("ger xml ok:"+savepath);
	}
	private static void GerDBXML(Element orderElm) throws SQLException{
		Element DBElm = orderElm.addElement("DB");
		Element catalogElm = DBElm.addElement("Catalog");
		// Catalog gets fixed attributes; only the Schema, Table and Column elements below it come
		// from configured queries.
		catalogElm.addAttribute("xml.id", "HBDWDB");
		catalogElm.addAttribute("name", "数据仓库");
		catalogElm.addAttribute("type", "DW");
		catalogElm.addAttribute("description", "示例运营商经营分析系统数据仓库");
		
		String cAttr = (String) NodeAttrs.get("Schema");
		String cExpsql = (String) NodeExpsqls.get("Schema");
		String ccAttr = (String) NodeAttrs.get("Table");
		String ccExpsql = (String) NodeExpsqls.get("Table");
		String cccAttr = (String) NodeAttrs.get("Column");
		String cccExpsql = (String) NodeExpsqls.get("Column");
		Statement cstmt = null, ccstmt = null, cccstmt = null;
		ResultSet crs = null, ccrs = null, cccrs = null;

		cstmt = getStatement(false);
		crs = getQuery(cExpsql, cstmt);// 读到数据
		while (crs.next()) {
			Element cNode = catalogElm.addElement("Schema");
			SetNodeAttribute(cNode, "Schema", crs);
			// Each nesting level needs its own Statement, since re-executing a JDBC Statement
			// closes its open ResultSet and would end the outer loop.
			ccstmt = getStatement(false);
			// A Schema row whose first column is DW replaces every {parent} in the Table query
			// with DW.
			ccrs = getQuery(ccExpsql.replace("{parent}", crs.getString(1)),ccstmt); // 读取Table数据
			while (ccrs.next())
			{
				Element ccNode = cNode.addElement("Table");
				SetNodeAttribute(ccNode, "Table", ccrs);
				cccstmt = getStatement(false);
				cccrs = getQuery(cccExpsql.replace("{parent}", ccrs.getString(1)), cccstmt); // 读取column数据
				while (cccrs.next()) 
				{
					Element cccNode = ccNode.addElement("Column");
					SetNodeAttribute(cccNode, "Column", cccrs);
				}
				// Inner statements are closed after each parent row, before the next row opens new
				// ones.
				close(cccstmt, cccrs); // column statement close
			}
			close(ccstmt, ccrs);
		}
		close(cstmt, crs);
	}

	public static void GerInterfacesXML(Element orderElm) throws SQLException {
		Element xElm = orderElm.addElement("Interfaces");
		String cAttr = (String) NodeAttrs.get("InterfaceUnit");
		String cExpsql = (String) NodeExpsqls.get("InterfaceUnit");
		String ccAttr = (String) NodeAttrs.get("Field");
		String ccExpsql = (String) NodeExpsqls.get("Field");
		Statement cstmt = null, ccstmt = null;
		ResultSet crs = null, ccrs = null;

		cstmt = getStatement(false);
		crs = getQuery(cExpsql, cstmt);// 读到数据
		while (crs.next()) {
			Element cNode = xElm.addElement("InterfaceUnit");
			SetNodeAttribute(cNode, "InterfaceUnit", crs);
			ccstmt = getStatement(false);
			// Field rows are looked up by the InterfaceUnit row's first column, one Field element
			// per row.
			ccrs = getQuery(ccExpsql.replace("{parent}", crs.getString(1)),ccstmt); // 读取字段
			while (ccrs.next())
			{
				Element ccNode = cNode.addElement("Field");
				SetNodeAttribute(ccNode, "Field", ccrs);
			}
			close(ccstmt, ccrs);
		}
		close(cstmt, crs);
	}

	public static void GerDimensionsXML(Element orderElm) throws SQLException {
		Element xElm = orderElm.addElement("Dimensions");
		String cAttr = (String) NodeAttrs.get("Dimension");
		String cExpsql = (String) NodeExpsqls.get("Dimension");
		String ccAttr = (String) NodeAttrs.get("DimensionedObject");
		String ccExpsql = (String) NodeExpsqls.get("DimensionedObject");
		Statement cstmt = null, ccstmt = null;
		ResultSet crs = null, ccrs = null;

		cstmt = getStatement(false);
		crs = getQuery(cExpsql, cstmt);// 读到数据
		while (crs.next()) {
			Element cNode = xElm.addElement("Dimension");
			SetNodeAttribute(cNode, "Dimension", crs);
			ccstmt = getStatement(false);
			// DimensionedObject rows are looked up by the Dimension row's first column.
			ccrs = getQuery(ccExpsql.replace("{parent}", crs.getString(1)),ccstmt); // 读取DimensionedObject数据
			while (ccrs.next())
			{
				Element ccNode = cNode.addElement("DimensionedObject");
				SetNodeAttribute(ccNode, "DimensionedObject", ccrs);
			}
			close(ccstmt, ccrs);
		}
		close(cstmt, crs);
	}

	public static void GerETLXML(Element orderElm) throws SQLException {
		Element xElm = orderElm.addElement("ETL");
		String cAttr, cExpsql, ccAttr, ccExpsql, cccAttr, cccExpsql, ccccAttr,ccccExpsql;
		cExpsql = (String) NodeExpsqls.get("TransformationTask");
		cAttr = (String) NodeAttrs.get("TransformationTask");
		ccExpsql = (String) NodeExpsqls.get("TransformationMap");
		ccAttr = (String) NodeAttrs.get("TransformationMap");
		cccExpsql = (String) NodeExpsqls.get("ClassifierMap");
		cccAttr = (String) NodeAttrs.get("ClassifierMap");
		ccccExpsql = (String) NodeExpsqls.get("FeatureMap");
		ccccAttr = (String) NodeAttrs.get("FeatureMap");
		
		String infoExpsql = (String) NodeExpsqls.get("RelationalJoin");

		Statement cstmt = null, ccstmt = null, cccstmt=null,ccccstmt=null;
		ResultSet crs = null, ccrs = null, cccrs=null, ccccrs=null;
		

		cstmt = getStatement(false);
		crs = getQuery(cExpsql, cstmt);// 读到数据
		// Four nested levels: TransformationTask, TransformationMap, ClassifierMap, FeatureMap,
		// each keyed on its parent row's first column.
		while (crs.next()) {
			Element tsNode = xElm.addElement("TransformationTask");
			SetNodeAttribute(tsNode, "TransformationTask", crs);
			ccstmt = getStatement(false);
			ccrs = getQuery(ccExpsql.replace("{parent}", crs.getString(1)),ccstmt); // 读取TransformationMap数据
			while (ccrs.next())
			{
				Element ctsNode = tsNode.addElement("TransformationMap");
				SetNodeAttribute(ctsNode, "TransformationMap", ccrs);
				cccstmt = getStatement(false);
				cccrs = getQuery(cccExpsql.replace("{parent}", ccrs.getString(1)), cccstmt); // 读取ClassifierMap数据
				while (cccrs.next()) {
					Element cmNode = ctsNode.addElement("ClassifierMap");
					SetNodeAttribute(cmNode, "ClassifierMap", cccrs);
					ccccstmt = getStatement(false);
					ccccrs = getQuery(ccccExpsql.replace("{parent}", cccrs.getString(1)), ccccstmt);
					while (ccccrs.next())
					{
						Element cfmNode = cmNode.addElement("FeatureMap");
						SetNodeAttribute(cfmNode, "FeatureMap", ccccrs);
					}
					close(ccccstmt, ccccrs);
				}
				close(cccstmt, cccrs);
			}
			close(ccstmt, ccrs);
		}
		close(cstmt, crs);
	}

	public static void GerRelationShipXML(Element orderElm) throws SQLException {

		Element xElm = null;

		String cAttr, cExpsql, cccAttr, cccExpsql;

		cExpsql = (String) NodeExpsqls.get("RelationShipTab");
		cAttr = (String) NodeAttrs.get("RelationShipTab");
		cccExpsql = (String) NodeExpsqls.get("RelationShipField");
		cccAttr = (String) NodeAttrs.get("RelationShipField");

		Statement cstmt = null;
		ResultSet crs = null;

		cstmt = getStatement(false);
		crs = getQuery(cExpsql, cstmt);// 读到数据
		while (crs.next()) {
			
			
			// Each RelationShipTab row, then each RelationShipField row, becomes its own
			// RelationShip element directly under the root; neither query gets a {parent}
			// substitution.
			xElm = orderElm.addElement("RelationShip");
			SetNodeAttribute(xElm, "RelationShipTab", crs);
			
		}
		close(cstmt, crs);
		
		cstmt = getStatement(false);
		crs = getQuery(cccExpsql, cstmt);
		while (crs.next()) {
			
			xElm = orderElm.addElement("RelationShip");
			SetNodeAttribute(xElm, "RelationShipField", crs);
			
		}
		close(cstmt, crs);
	
		
	}
	public static void readerXML() throws Exception{
	    // Reads myxml.xml from the working directory and prints only the root element's name.
	    SAXReader reader = new SAXReader();
	    Document document = reader.read(new File("myxml.xml"));
	    Element element = document.getRootElement();
	    System.out.println(element.getName());
	  }
	public static void readXMLNodes() throws Exception 
	{
		 SAXReader reader = new SAXReader();
		    Document document = reader.read(new File("myxml.xml"));
		    Element element = document.getRootElement();
		    // Prints each direct child of the root, then its attributes as name----value; deeper
		    // levels are not visited.
		    for (Iterator i = element.elementIterator(); i.hasNext();) {
		      Element nextElement = (Element)i.next();
		      System.out.println(nextElement.getName());
		      for (Iterator j = nextElement.attributeIterator(); j.hasNext();) {
		        Attribute attribute = (Attribute)j.next();
		        System.out.println(attribute.getName() + "----" + attribute.getValue());
		      }
		    }
	}
	  // 选择某个节点 "//元素名称/子元素名称"
	  public static void readerXMLChild() throws Exception{
	    SAXReader reader = new SAXReader();
	    Document document = reader.read(new File("myxml.xml"));
//	                               "//元素名称/子元素名称"                         @后面代表要输出的属性 
	    List<Node> list = document.selectNodes("//hibernate-mapping/class/property");
	    // Prints each matched element's name and its name attribute; no matches print nothing.
	    for (Node n : list) {
	      System.out.print(n.getName()+"===>");
	      System.out.println(n.valueOf("@name"));
	    }
	  }
}
