/*
 * Builds an entity-relationship diagram around a transform: it follows foreign-key rows in the
 * column metadata table for up to three query rounds in one or both directions, groups them into
 * tables and columns, and returns a JGraphX model as XML or as a rendered image.
 * getProcTransRuleMap first writes a table-level model and lays it out with a horizontal
 * hierarchical layout to get each table's position. It then writes a second model in which each
 * table is a swimlane holding one row per column, with edges between columns. The static
 * graphComponent is shared state: createLayout reads it, so it must be assigned before a layout is
 * created, and getProcTransRuleMap and GetChartImage both replace it on every call.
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

import javax.swing.SwingConstants;

import org.w3c.dom.Document;

public class ERGraphMap {
    
  /**
   * Each call builds a new template, so every query in getProcTransRuleMap goes through its own
   * instance.
   */
  private JdbcTemplate getJdbcTemplate()
  {
    return new JdbcTemplate("");
  }
  /**
   * Shared by all instances: getProcTransRuleMap assigns it just before createLayout,
   * GetChartImage assigns it again, and createLayout and the partition and stack layouts read it.
   */
  static mxGraphComponent graphComponent; 
  
  /**
   * Compared with equals against annyDirection: All runs both walks, and any other string runs
   * neither, which leaves all empty and a model holding only the two root cells.
   */
  private static final String Anny_direction_up = "Up";
  private static final String Anny_direction_down = "Down";
  private static final String Anny_direction_all = "All";

  // 转义 SQL 字符串字面量中的单引号
  private static String escapeSql(String value)
  {
    // Null passes through unchanged; a'b becomes a''b, so the value stays one literal when wrapped
    // in quotes.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * 
   * @param relaName  实体 或 加工活动
   * @param annyDirection    Up(上游) Down（下游） All（全部）
   * @param level 未使用
   * @param outtype xml（xml格式） 其他 (图片)
   * @return xml 字符串或图片
   */
  @SuppressWarnings("unchecked")
  public Object getProcTransRuleMap(String relaName,String annyDirection,int level ,String outtype)
  {
          String sql=null;
  		//获取画图方式
          //方式1：按加工查询
          //方式2：按实体查询
          String annyType="procergraph";
          String safeRelaName=escapeSql(relaName);
          // Gathers every row from every round in both directions; duplicates stay here and are
          // merged only when tables and table links are built.
          List<Map<String, Object>> all=new ArrayList<>();
          // 上游
          if( annyDirection.equals(Anny_direction_up)||annyDirection.equals(Anny_direction_all)){
        	  
           if( annyType.equals("procergraph")){//加工
             // Round one: columns whose foreign key points at any table the transform uses as
             // source or target.
             sql="select DATANAME, COLNAME, FKTABNAME, FKCOLNAME from "
            		 +RelaAnnyUtil.COLUMN
            		 +" where fktabname" 
            		 +" in (select target from "+RelaAnnyUtil.TRANSDATAMAP+" where transname='"+safeRelaName+"' union  select distinct source from "+RelaAnnyUtil.TRANSDATAMAP+" where transname='"+safeRelaName+"' ) "
            		 +"group by DATANAME, COLNAME, FKTABNAME, FKCOLNAME ";
         }
         if( annyType.equals("sqlergraph")){//实体
             sql="select DATANAME, COLNAME, FKTABNAME, FKCOLNAME from "+RelaAnnyUtil.COLUMN
	              +" where fktabname in ( "+relaName+" ) group by DATANAME, COLNAME, FKTABNAME, FKCOLNAME ";
         }
         // Seeded with '1' so the IN list is never empty: if a round returns no rows, the next
         // query reads in ('1') and is still valid SQL.
         String parentTables="'1'";
         System.out.println("doGetErGraph relaName = "+relaName+" 第一次查询sql = "+sql);
         List SelRow = getJdbcTemplate().queryForList(sql);
         int SelRowAll = SelRow.size();
	      // 将查询结果添加到 list 中
         for (int i = 0; i < SelRowAll; i++) {         
             Map row = (Map) SelRow.get(i);
             // 记录关系表，供下一轮查询使用
            parentTables=parentTables+","+"'"+escapeSql(row.get("dataname").toString())+"'";
            all.add(row); 
         }
         
         // 按上一轮的 dataname 继续查询
         sql="select DATANAME, COLNAME, FKTABNAME, FKCOLNAME from "+RelaAnnyUtil.COLUMN
        		 +" where dataname in ( "+parentTables+" ) group by DATANAME, COLNAME, FKTABNAME, FKCOLNAME ";
          // Round two: every foreign-key row declared by the tables found in round one.
          System.out.println(" 第二次查询sql = "+sql);
         parentTables="'1'";
         SelRow = getJdbcTemplate().queryForList(sql);
         SelRowAll = SelRow.size();
 	      // 将查询结果添加到 list 中
	         for (int i = 0; i < SelRowAll; i++) {         
	             Map row = (Map) SelRow.get(i);
	             // 记录关系表，供下一轮查询使用
	            if(row.get("fktabname")!=null)
	            parentTables=parentTables+","+"'"+escapeSql(row.get("fktabname").toString())+"'";
	            all.add(row); 
	         }
	         
	         // 按上一轮的 dataname 继续查询 第三次 
	         sql="select DATANAME, COLNAME, FKTABNAME, FKCOLNAME from  "+RelaAnnyUtil.COLUMN
	        		 +" where dataname in ( "+parentTables+" ) group by DATANAME, COLNAME, FKTABNAME, FKCOLNAME ";
	          // Round three: all foreign-key rows of the tables referenced in round two, one level
	          // further out.
	          System.out.println(" 第三次查询sql = "+sql);
	         parentTables="'1'";
	         SelRow = getJdbcTemplate().queryForList(sql);
	         SelRowAll = SelRow.size();
	 	      // 将查询结果添加到 list 中
		         for (int i = 0; i < SelRowAll; i++) {         
		             Map row = (Map) SelRow.get(i);
		             // 记录关系表，供下一轮查询使用
		            parentTables=parentTables+","+"'"+escapeSql(row.get("DATANAME").toString())+"'";
		            all.add(row); 
		         }
          
          }
         
       //下游
          if( annyDirection.equals(Anny_direction_down)||annyDirection.equals(Anny_direction_all)){
        	  
           if( annyType.equals("procergraph")){//加工
             // Round one of this walk starts from the other side: rows declared by the transform's
             // own source and target tables.
             sql="select DATANAME, COLNAME, FKTABNAME, FKCOLNAME from "
            		 +RelaAnnyUtil.COLUMN
            		 +" where dataname" 
            		 +" in (select target from "+RelaAnnyUtil.TRANSDATAMAP+" where transname='"+safeRelaName+"' union  select distinct source from "+RelaAnnyUtil.TRANSDATAMAP+" where transname='"+safeRelaName+"' ) "
            		 +"group by DATANAME, COLNAME, FKTABNAME, FKCOLNAME ";
         }
         if( annyType.equals("sqlergraph")){//实体
             sql="select DATANAME, COLNAME, FKTABNAME, FKCOLNAME from "+RelaAnnyUtil.COLUMN
	              +" where dataname in ( "+relaName+" ) group by DATANAME, COLNAME, FKTABNAME, FKCOLNAME ";
         }
         String childrenTable="'1'";
         System.out.println("doGetErGraph relaName = "+relaName+" 第一次查询sql = "+sql);
         List SelRow2 = getJdbcTemplate().queryForList(sql);
         int SelRowAll2 = SelRow2.size();
	      // 将查询结果添加到 list 中
         for (int i = 0; i < SelRowAll2; i++) {         
             Map row = (Map) SelRow2.get(i);
             // 记录关系表，供下一轮查询使用
            childrenTable=childrenTable+","+"'"+escapeSql(row.get("dataname").toString())+"'";
            all.add(row); 
         }
         
         // 按上一轮的 dataname 查询 fktabname 关联
         sql="select DATANAME, COLNAME, FKTABNAME, FKCOLNAME from   "+RelaAnnyUtil.COLUMN
        		 +" where fktabname in ( "+childrenTable+" ) group by DATANAME, COLNAME, FKTABNAME, FKCOLNAME ";
          // Round two: rows in other tables whose foreign key points at a table collected in round
          // one.
          System.out.println(" 第二次查询sql = "+sql);
         childrenTable="'1'";
         SelRow2 = getJdbcTemplate().queryForList(sql);
         SelRowAll2 = SelRow2.size();
 	      // 将查询结果添加到 list 中
	         for (int i = 0; i < SelRowAll2; i++) {         
	             Map row = (Map) SelRow2.get(i);
	             // 记录关系表，供下一轮查询使用
	            childrenTable=childrenTable+","+"'"+escapeSql(row.get("dataname").toString())+"'";
	            all.add(row); 
	         }
	         
	         // 按上一轮的 dataname 查询 fktabname 关联 第三次 
	         sql="select DATANAME, COLNAME, FKTABNAME, FKCOLNAME from "+RelaAnnyUtil.COLUMN+" where fktabname in ( "+childrenTable+" ) group by DATANAME, COLNAME, FKTABNAME, FKCOLNAME ";
	          // Round three repeats the same step for the tables collected in round two.
	          System.out.println(" 第三次查询sql = "+sql);
	         childrenTable="'1'";
	         SelRow2 = getJdbcTemplate().queryForList(sql);
	         SelRowAll2 = SelRow2.size();
	 	      // 将查询结果添加到 list 中
		         for (int i = 0; i < SelRowAll2; i++) {         
		             Map row = (Map) SelRow2.get(i);
		             // 记录关系表，供下一轮查询使用
		            childrenTable=childrenTable+","+"'"+escapeSql(row.get("dataname").toString())+"'";
		            all.add(row); 
		         }	
		         
		         
       }    
          
          // Keyed by table name; each TabInfo's FieldArray maps a column name to itself and works
          // as the set of columns to draw.
          Map TabMap=new HashMap();
          // Keyed by transform&referenced&referencing table, for example T&ORDERS&ITEMS, so each
          // pair of tables gets one link however many columns or repeated rows join them.
          Map linkMap=new HashMap();
          //处理视图关系
	         for (int i = 0; i < all.size(); i++) {         
	         Map rowobject = (Map) all.get(i);
	         //如果是没有重复的就加一条连线
	         String linkName=relaName+"&"+rowobject.get("fktabname")+"&"+rowobject.get("dataname");
	         if(linkMap.get(linkName)==null){
	           LinkInfo link=new LinkInfo();
	           link.transname=relaName;
	           link.target=(String)rowobject.get("fktabname");
	           link.source=(String)rowobject.get("dataname");
	           linkMap.put(linkName, link);
	         }
	         
	         // Both ends of a row become tables: the referenced table gets fkcolname and the
	         // referencing table gets colname, and each column is added only once.
	         if(TabMap.get(rowobject.get("fktabname"))==null){
	           TabInfo  newtab=new TabInfo();
	           newtab.tabname=(String)rowobject.get("fktabname");
	           newtab.FieldArray=new HashMap();
	           TabMap.put(rowobject.get("fktabname"), newtab);
	         }
	         TabInfo tab=(TabInfo)TabMap.get(rowobject.get("fktabname"));
	         if( tab.FieldArray.get(rowobject.get("fkcolname"))==null){
	             tab.FieldArray.put(rowobject.get("fkcolname"), rowobject.get("fkcolname"));
	         }
	         
	         if(TabMap.get(rowobject.get("dataname"))==null){
        	           TabInfo  newtab=new TabInfo();
        	           newtab.tabname=(String)rowobject.get("dataname");
        	           newtab.FieldArray=new HashMap();
        	           TabMap.put(rowobject.get("dataname"), newtab);
        	         }
        	         TabInfo sTab=(TabInfo)TabMap.get(rowobject.get("dataname"));
        	         if( sTab.FieldArray.get(rowobject.get("colname"))==null){
        	             sTab.FieldArray.put(rowobject.get("colname"), rowobject.get("colname"));
        	         }
	         
	      }
       //给一个默认的长宽高。	         
         //从关系表集合中取出关系表  
		 String xml="<mxGraphModel>  <root>    <mxCell id=\"-1\"/>    <mxCell id=\"0\" parent=\"-1\"/>";
                 // First model, used only for layout: each table is a plain vertex at the same
                 // spot, with a height of 20 per column plus one header row, so 3 columns give 80.
                 Iterator iter = TabMap.entrySet().iterator(); 
                 while (iter.hasNext()) { 
                      Map.Entry entry = (Map.Entry) iter.next();
                      Object tabname=entry.getKey();
                      TabInfo tab=(TabInfo)entry.getValue();
                 xml+="<mxCell id=\""+tabname+"\" value=\""+tabname+"\"  vertex=\"1\" parent=\"0\">" 
                 +"      <mxGeometry x=\"90\" y=\"110\" width=\"210\" height=\""+20*(tab.FieldArray.size()+1)+"\" as=\"geometry\"/>  "
                 + "  </mxCell>";
                 }
                 
                 // Table-level edges run from the referencing table (source) to the referenced one
                 // (target) and are labelled with relaName.
                 Iterator linkiter=linkMap.entrySet().iterator();
                 while (linkiter.hasNext()) { 
                      Map.Entry entry = (Map.Entry) linkiter.next();
                      LinkInfo link=(LinkInfo)entry.getValue();
                      xml+="<mxCell id=\""
                      		+"\" value=\""+link.transname
                            +"\" edge=\"1\" parent=\"0\" source=\""+link.source
                            +"\" target=\""+link.target
                            +"\"> <mxGeometry relative=\"1\" as=\"geometry\"/>  </mxCell>";
                 }
                 
		         xml+="</root></mxGraphModel>";

		         System.out.println(xml);
	         
	         String xml1=xml; 
       //处理显示出来的位置	  
	       mxGraph graph = new mxGraph();
	       // The update opened here stays open through decode, layout and the read-back of
	       // geometry, and closes only after positions are copied into TabInfo.
	       graph.getModel().beginUpdate();
		// read in graph
		graph.getDefaultParent();
		mxCodec codec = new mxCodec();
		Document doc = mxUtils.parseXml(xml);
		codec.decode(doc.getDocumentElement(),
				graph.getModel());
		
                //处理显示布局
		System.out.println("开始布局");
			// Must be assigned before createLayout, which takes its graph from this static
			// component.
			graphComponent = new mxGraphComponent(graph);
			// WEST orients the hierarchy left to right; with a null layout every table would keep
			// 90,110.
			mxIGraphLayout layout = createLayout("horizontalHierarchical");

			if (layout != null)
			{
				layout.execute(graph.getDefaultParent());
			}
		
		//处理布局后的位置	         
		 System.out.println(graph.getModel().getChildCount(graph.getDefaultParent()));
		 for(Integer i=0;i<graph.getModel().getChildCount(graph.getDefaultParent());i++){
		        mxCell cell=(mxCell)graph.getModel().getChildAt(graph.getDefaultParent(), i);	        
		        if(cell.isVertex()){
		          System.out.println(cell.getId()+","+cell.getGeometry().getX()+","+cell.getGeometry().getY());
		          // Vertex ids were the table names, so each laid-out geometry is copied to the
		          // matching TabInfo; cells without a match are skipped.
		          TabInfo tab=(TabInfo)TabMap.get(cell.getId());
		          if(tab!=null){
		        	  tab.x=cell.getGeometry().getX();
			          tab.y=cell.getGeometry().getY();
			          tab.w=cell.getGeometry().getWidth();
			          tab.h=cell.getGeometry().getHeight();
		          }         
		        }
		 }
                 graph.getModel().endUpdate();
		
	// 返回数据
		// 作图     	 
		 xml="<mxGraphModel>  <root>    <mxCell id=\"-1\"/>    <mxCell id=\"0\" parent=\"-1\"/>";
		    iter = TabMap.entrySet().iterator();
                    while (iter.hasNext()) {
                     // Restarts for each table so column rows stack from y=20 downward below the
                     // header row: 3 columns sit at 20, 40 and 60 inside a height of 80.
                     Integer seq=0;
                      Map.Entry entry = (Map.Entry) iter.next();
                      Object tabname=entry.getKey();
                      TabInfo tab=(TabInfo)entry.getValue();
                     // Second model: each table becomes a swimlane container at its laid-out box,
                     // and alternateBounds repeats the same box.
                     String tabxml="<mxCell id=\""+tab.tabname+"\" value=\""+tab.tabname+"\" style=\"swimlane\" vertex=\"1\" parent=\"0\"> "
                     + "<mxGeometry x=\""+tab.x+"\" y=\""+tab.y+"\" width=\""+tab.w+"\" height=\""+tab.h+"\" as=\"geometry\">"
                     + "<mxRectangle x=\""+tab.x+"\" y=\""+tab.y+"\" width=\""+tab.w+"\" height=\""+tab.h+"\" as=\"alternateBounds\"/> </mxGeometry> </mxCell>"; 
                     xml+=tabxml;
                     Iterator fieldIter = tab.FieldArray.entrySet().iterator();
                      while (fieldIter.hasNext()) {
                      Map.Entry field = (Map.Entry) fieldIter.next();
                      Object fieldname=field.getKey();
                      // Key and value hold the same column name, so either one serves.
                      fieldname=field.getValue();
                      // Column ids take the form table.column so that the edges below attach to
                      // the exact column rows.
                      xml+="<mxCell id=\""+tab.tabname+"."+fieldname+"\" value=\""+fieldname+"\"  vertex=\"1\" parent=\""+tab.tabname+"\"> <mxGeometry x=\"0\" y=\""+(++seq)*20+"\" width=\"210\" height=\"20\" as=\"geometry\"/></mxCell>";
                      }
                 }
		    // 为每条关系增加连线
		    Integer seq=0;
		    // Column-level edges run from dataname.colname to fktabname.fkcolname, one per row of
		    // all, so a row fetched in several rounds gives several edges, each numbered from 1 as
		    // its id.
		    for (Map<String, Object> row : all) {
	         String source=(String)row.get("dataname")+"."+(String)row.get("colname");
	         String target=(String)row.get("fktabname")+"."+(String)row.get("fkcolname");
		 xml+="<mxCell id=\""+(++seq)+"\" value=\"\" edge=\"1\" parent=\"0\" source=\""+source+"\" target=\""+target+"\"> <mxGeometry relative=\"1\" as=\"geometry\"/>  </mxCell>";
		   } 	
		     
		xml+="</root></mxGraphModel>";
                            
		// Only the exact value xml returns the string; any other value is rendered through
		// GetChartImage and the image is returned.
		if (outtype.equals("xml"))
		{
			return xml;
		}
		return GetChartImage(xml);
  }
  
  
	/**
	 * Maps a layout name to a JGraphX layout bound to graphComponent's graph; null or an unknown
	 * name returns null, and a non-null name needs graphComponent to be set already.
	 */
	public static mxIGraphLayout createLayout(String ident)
	{
		Object layout = null;
		
		if (ident != null)
		{
			mxGraph graph = graphComponent.getGraph();
			
			if (ident.equals("verticalHierarchical"))
			{
				layout = new mxHierarchicalLayout(graph);
			}
			else if (ident.equals("horizontalHierarchical"))
			{
				layout = new mxHierarchicalLayout(graph, SwingConstants.WEST);
			}
			else if (ident.equals("verticalTree"))
			{
				layout = new mxCompactTreeLayout(graph, false);
			}
			else if (ident.equals("horizontalTree"))
			{
				layout = new mxCompactTreeLayout(graph, true);
			}
			else if (ident.equals("parallelEdges"))
			{
				layout = new mxParallelEdgeLayout(graph);
			}
			else if (ident.equals("placeEdgeLabels"))
			{
				layout = new mxEdgeLabelLayout(graph);
			}
			else if (ident.equals("organicLayout"))
			{
				layout = new mxOrganicLayout(graph);
			}
			
			// Starts a second chain of checks; names matched above fail every test here, so their
			// layout is kept.
			if (ident.equals("verticalPartition"))
			{
				layout = new mxPartitionLayout(graph, false)
				{
					/**
					 * Overrides the empty implementation to return the size of the
					 * graph control.
					 */
					public mxRectangle getContainerSize()
					{
						// Partition and stack layouts size themselves to the component's layout
						// area, which is read when they execute.
						return graphComponent.getLayoutAreaSize();
					}
				};
			}
			else if (ident.equals("horizontalPartition"))
			{
				layout = new mxPartitionLayout(graph, true)
				{
					public mxRectangle getContainerSize()
					{
						return graphComponent.getLayoutAreaSize();
					}
				};
			}
			else if (ident.equals("verticalStack"))
			{
				layout = new mxStackLayout(graph, false)
				{
					public mxRectangle getContainerSize()
					{
						return graphComponent.getLayoutAreaSize();
					}
				};
			}
			else if (ident.equals("horizontalStack"))
			{
				layout = new mxStackLayout(graph, true)
				{
					public mxRectangle getContainerSize()
					{
						return graphComponent.getLayoutAreaSize();
					}
				};
			}
			else if (ident.equals("circleLayout"))
			{
				layout = new mxCircleLayout(graph);
			}
		}
		
		return (mxIGraphLayout) layout;
	}

	
	/**
	 * Renders the model XML at scale 1 with no background colour, on a fresh graph whose
	 * stylesheet is loaded first so that the swimlane style used by table cells is defined.
	 */
	public static BufferedImage GetChartImage(String xml) {
		com.mxgraph.view.mxGraph graph = new com.mxgraph.view.mxGraph();
		mxCodec codec = new mxCodec();

		// The swimlane entry gives table cells a 23-pixel title bar (startSize) and bold 12-point
		// labels.
		Document document = mxUtils.parseXml("<mxStylesheet> <add as=\"defaultVertex\" extend=\"defaultVertex\"> <add as=\"strokeColor\" value=\"#666666\"/> <add as=\"fillColor\" value=\"#C3D9FF\"/> <add as=\"gradientColor\" value=\"#FFFFFF\"/> </add> <add as=\"defaultEdge\" extend=\"defaultEdge\"> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"rounded\" value=\"1\"/> <add as=\"edgeStyle\" value=\"elbowEdgeStyle\"/> </add> <add as=\"entity\" extend=\"defaultEdge\"> <add as=\"edgeStyle\" value=\"entityRelationEdgeStyle\"/> </add> <add as=\"vertical\" extend=\"defaultEdge\"> <add as=\"elbow\" value=\"vertical\"/> </add> <add as=\"straight\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"connector\"/> <add as=\"endArrow\" value=\"classic\"/> </add> <add as=\"arrow\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"arrow\"/> </add> <add as=\"swimlane\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"swimlane\"/> <add as=\"fontSize\" value=\"12\"/> <add as=\"fontStyle\" value=\"1\"/> <add as=\"startSize\" value=\"23\"/> </add> <add as=\"group\" extend=\"defaultVertex\"> <add as=\"verticalAlign\" value=\"top\"/> <add as=\"dashed\" value=\"1\"/> <add as=\"opacity\" value=\"50\"/> </add> <add as=\"ellipse\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"ellipse\"/> <add as=\"perimeter\" value=\"ellipsePerimeter\"/> </add> <add as=\"rhombus\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"rhombus\"/> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add> <add as=\"triangle\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"triangle\"/> <add as=\"perimeter\" value=\"trianglePerimeter\"/> </add> <add as=\"line\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"line\"/> <add as=\"strokeWidth\" value=\"4\"/> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"verticalAlign\" value=\"top\"/> <add as=\"spacingTop\" value=\"8\"/> </add> <add as=\"image\" extend=\"defaultVertex\"> <add as=\"shape\" value=\"image\"/> <add as=\"labelBackgroundColor\" value=\"white\"/> <add as=\"verticalLabelPosition\" value=\"bottom\"/> <add as=\"verticalAlign\" value=\"top\"/> </add> <add as=\"roundImage\" extend=\"image\"> <add as=\"perimeter\" value=\"ellipsePerimeter\"/> </add> <add as=\"rhombusImage\" extend=\"image\"> <add as=\"perimeter\" value=\"rhombusPerimeter\"/> </add></mxStylesheet>");

		codec.decode(document.getDocumentElement(), graph.getStylesheet());
		document = mxUtils.parseXml(xml);
		System.out.println(xml);
		
		// Replaces the shared component; its anti-alias setting and canvas are passed to the
		// renderer.
		graphComponent = new mxGraphComponent(graph);
		codec.decode(document.getDocumentElement(), graph.getModel());
		
		try {
			return mxCellRenderer
					.createBufferedImage(graph, null, 1, null,
							graphComponent.isAntiAlias(), null, graphComponent
									.getCanvas());
		} catch (Throwable ex) {
			// Any failure, errors included, is printed and the method returns null instead of
			// throwing.
			System.out.println("err!" + ex.getMessage());
		}
		return null;
		
	}

  
}
