/*
 * Builds a lineage graph for a named object and returns it as mxGraph XML or as a rendered image.
 * getAllNodeList first creates a fresh JdbcTemplate, then runs an upstream and/or downstream
 * recursive SQL query chosen by getRelaObjSql; each result row becomes an edge in relaMap and up
 * to two vertices in cellMap. transNodesToXML then marshals both maps into an MxGraphModel with
 * JAXB, and RelaAnnyUtil formats the XML or turns it into a picture. getObjToImage takes a
 * separate path: it loads diagram XML already stored for a proc or flow and renders that directly.
 * The two maps live on the instance and are never cleared, so graphs from successive calls on one
 * object accumulate.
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

public class TabAndProcRela {
    /**
     * Vertices keyed by node name; the name is also the cell id, so edges refer to vertices by
     * name. An existing entry is kept, so the first type seen for a name decides its style.
     */
    private Map<String, MxCell> cellMap = new HashMap<String, MxCell>();
    /**
     * Edges keyed by "source&&target", so a pair returned by several rows or by both directions is
     * drawn once.
     */
    private Map<String, MxCell> relaMap = new HashMap<String, MxCell>();
    private String layoutType = "horizontalHierarchical";
	private String metaprj="";

    /**
     * Depth bound written into most lineage queries: the recursive step runs only while level is
     * below this value, so rows up to level 9 are collected.
     */
    private int level=9;
    /**
     * Assigned by getAllNodeList; getUpNodeList and getDownNodeList read it, so they must run only
     * after that assignment.
     */
    private JdbcTemplate jdbcTemplate ;
    /**
     * Creates a new JdbcTemplate on every call rather than reusing one.
     */
    private JdbcTemplate getJdbcTemplate(){
		return 	new JdbcTemplate("");
    }

    public TabAndProcRela() {

    }

    /**
     * Fills the maps for the requested direction, then converts them to XML and passes the result
     * through RelaAnnyUtil.getPrettyXml.
     */
    public String getRelaXML(String objType, String objName, String annyDirection) {
        getAllNodeList(objType, objName, annyDirection);
        String xml = transNodesToXML();
        // If marshalling failed, transNodesToXML returned an empty string and that is what gets
        // formatted here.
        return getPrettyXML(xml);

    }
    /**
     * Same graph building as getRelaXML, but the unformatted XML is handed to
     * RelaAnnyUtil.getPrettyGraph to produce the image.
     */
    public BufferedImage getRelaImage(String objType, String objName, String annyDirection){
        getAllNodeList(objType, objName, annyDirection);
        String xml=transNodesToXML();
        return  RelaAnnyUtil.getPrettyGraph(xml);

    }
    /**
     * 根据对象保存的xml获取流程图像
     *
     * @param Objtype 对象类型(proc/flow)
     * @param objName 对象名称
     * @return BufferedImage 图像
     */
    public BufferedImage getObjToImage(String Objtype, String objName) {

    	// Stays empty unless the type is exactly "proc" or "flow" (case-sensitive); the empty
    	// check below turns any other type into a null result.
    	String sql="";
		if ("proc".equals(Objtype)) {
			sql = "select xml from " + RelaAnnyUtil.PROC + " where proc_name='" + escapeSql(objName) + "'";
		} else if ("flow".equals(Objtype)) {
			sql = "select xml from " + RelaAnnyUtil.TRANSFLOW + " where flowcode='" + escapeSql(objName) + "'";
		}
		if (sql.equals("")) {
			System.out.println("getProcToImage,未知对象,Objtype=" + Objtype + ",objName=" + objName);
			return null;
		}
        String objXml = "";
		List data = getJdbcTemplate().queryForList(sql);
        // When several rows match, each overwrites the previous one, so the last row's xml is
        // rendered; with no rows objXml stays empty and null is returned.
        for(int i=0;i<data.size();i++){
        	Map row=(Map) data.get(i);
            objXml=(String)row.get("xml");
        }
        if(objXml.equals("")){
            System.out.println("getProcToImage,找不到对象,Objtype="+Objtype+",objName="+objName);
            return null;
        }
        return RelaAnnyUtil.GetChartImage(objXml);
    }

    /**
     * 获取过程详细流程xml
     *
     * @param procName 存储过程详细名称
     * @return String 流程xml
     */
    public String getProcDetailFlowXml(String procName) {
        // "UP" matches "Up" case-insensitively in getAllNodeList, and the PROCDETAIL query is
        // returned for either direction, so this yields the step-by-step graph of one procedure.
        return getRelaXML("PROCDETAIL", procName, "UP");
    }
    public BufferedImage getProcDetailFlowGraph(String procName){
        return getRelaImage("PROCDETAIL", procName, "UP");
    }



    /**
     * 获取元素对象节点信息
     *
     * @param id      节点id
     * @param value   节点值
     * @param objtype 对象类型
     * @return MxCell信息
     */
    private MxCell getCellNode(String id, String value, String objtype) {
        String style = "fillColor=#CCFFCC";
        // ETL and proc nodes, in any letter case, are drawn as ellipses; every other type, DATA
        // included, is a plain box with the same fill colour.
        if (objtype.equalsIgnoreCase("ETL") || objtype.equalsIgnoreCase("proc")) {
            style = "ellipse;fillColor=#CCFFCC";
        }
        MxCell newCell = new MxCell(id, value, objtype);
        newCell.style = style;
        // The cell built from "0" in transNodesToXML is added first; every vertex and edge made
        // here names it as parent.
        newCell.parent = "0";
        newCell.mxGeometry = new MxGeometry();
        // Math.random() lies in [0,1), so y falls between 20 and 219, while x is fixed at 10 and
        // the size at 100 by 40.
        newCell.mxGeometry.y = (int) (20 + 200 * Math.random());
        newCell.mxGeometry.x = 10;
        newCell.mxGeometry.width = 100;
        newCell.mxGeometry.height = 40;
        newCell.vertex = "1";
        return newCell;
    }

    /**
     * 获取过程连接线关系
     *
     * @param source 源头
     * @param target 目标
     * @return MxCell信息
     */
    private MxCell getRelaNode(String source, String target) {
        // The edge id joins the two names with "-", while relaMap keys them with "&&"; source and
        // target hold vertex ids, which are the node names.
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
     * 构建原对象的上游血脉关系
     *
     * @param objType  原对象类型
     * @param objName  原对象名称
     */
    private void getUpNodeList(String objType, String objName)  {
        //获取所有关系
    	String preSql = getRelaObjSql(objType, objName, "UP");
        System.out.println("UP Sql="+preSql);
    	// Each row must carry source, target, sourcetype and targettype columns; the types are
    	// used only when a vertex is first created.
    	List data = jdbcTemplate.queryForList(preSql);
        for(int i=0;i<data.size();i++){
        	Map row=(Map) data.get(i);
        	String source=(String)(row.get("source"));
        	String target=(String)(row.get("target"));
        	String sourceType=(String)row.get("sourcetype");
        	String targettype=(String)row.get("targettype");
        	// Rows whose source equals target are dropped, so no self-loop edge and no vertex is
        	// added for them.
        	if (source.equals(target)) continue;
    		//获取线条
    		MxCell relaCell = relaMap.get(source + "&&" + target);
    		if (relaCell == null) {
    			relaCell = getRelaNode(source, target);
    			relaMap.put(source + "&&" + target, relaCell);
    		}
    		//获取结点
    		MxCell sourceCell = cellMap.get(source);
    		MxCell targetCell = cellMap.get(target);
    		// Vertices are created only for missing names; an existing vertex keeps the type and
    		// style it was first given.
    		if (sourceCell == null || targetCell == null) {
                if (sourceCell == null) {
                    sourceCell = getCellNode(source, source, sourceType);
                    cellMap.put(source, sourceCell);
                }
                if (targetCell == null) {
                    targetCell = getCellNode(target, target, targettype);
                    cellMap.put(target, targetCell);
                }
    		}
    	}
    }
    /**
     * 构建原对象的下游血脉关系
     *
     * @param objType  原对象类型
     * @param objName  原对象名称
     */
    private void getDownNodeList(String objType, String objName) {
        //获取所有关系
    	String aftSql = getRelaObjSql(objType, objName, "Down");
        System.out.println("Down Sql="+aftSql);
        List<MxCell> cellList=new ArrayList<MxCell>();
    	List data = jdbcTemplate.queryForList(aftSql);
        for(int i=0;i<data.size();i++){
        	Map row=(Map) data.get(i);
        	String source=(String)(row.get("source"));
        	String target=(String)(row.get("target"));
        	if (source.equals(target)) continue;
    		//获取线条
    		MxCell relaCell = relaMap.get(source + "&&" + target);
    		if (relaCell == null) {
    			relaCell = getRelaNode(source, target);
    			relaMap.put(source + "&&" + target, relaCell);
    		}
    		//获取结点
    		MxCell sourceCell = cellMap.get(source);
    		MxCell targetCell = cellMap.get(target);
    		if (sourceCell == null || targetCell == null) {
    			if (sourceCell == null) {
    				// Unlike the upstream pass, the row's type columns are ignored: every vertex
    				// first created here is typed "proc" and drawn as an ellipse, while a name
    				// already added upstream keeps its upstream type.
    				sourceCell = getCellNode(source, source, "proc");
    				cellMap.put(source, sourceCell);
    			}
    			if (targetCell == null) {
    				targetCell = getCellNode(target, target, "proc");
    				cellMap.put(target, targetCell);
    			}
    		}
    	}
    }

    public void getAllNodeList(String objType,String objName,String annyDirection)  {
    	// A new template is taken for each build; the up and down passes below share it.
    	jdbcTemplate=getJdbcTemplate();
    	// Directions are matched ignoring case; "All" runs the upstream pass first, so for names
    	// found by both passes the upstream types win. Any other direction adds nothing.
    	if ( "Up".equalsIgnoreCase(annyDirection) || "All".equalsIgnoreCase(annyDirection)){
    		getUpNodeList(objType,objName);
        }
    	if ("Down".equalsIgnoreCase(annyDirection) || "All".equalsIgnoreCase(annyDirection)){
    		getDownNodeList(objType,objName);
        }
    }

    /**
     * 将过程关系转换成XML
     * @return 格式化的图模型XML,转换失败时返回空串
     */
    public String transNodesToXML() {
        MxGraphModel m = new MxGraphModel();
        // Added before all vertices and edges, which name "0" as their parent.
        MxCell parentmxCell = new MxCell("0", "-1");
        m.root.mxCell.add(parentmxCell);
        // Vertices come before edges; within each group the order follows HashMap iteration and is
        // not fixed.
        for (String objid : cellMap.keySet()) {
            MxCell mxCell = cellMap.get(objid);
            m.root.mxCell.add(mxCell);
        }
        for (String objid : relaMap.keySet()) {
            MxCell mxCell = relaMap.get(objid);
            m.root.mxCell.add(mxCell);
        }
        try {
            JAXBContext jc = JAXBContext.newInstance(MxGraphModel.class);
            Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            StringWriter sw = new StringWriter();
            marshaller.marshal(m, sw);
            return sw.toString();
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        // Reached only after a JAXBException, whose stack trace has already been printed.
        return "";
    }

    public String getPrettyXML(String inXml){
        return  RelaAnnyUtil.getPrettyXml(inXml);
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a '...' SQL literal: a'b becomes
        // 'a''b' once wrapped.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 将逗号分隔的对象名称列表转换成SQL的IN列表
     */
    private static String toSqlInList(String names) {
        StringBuilder sb = new StringBuilder();
        // Worked example: "T1, 'T2' ,x'y" splits into three items; T1 becomes 'T1', the already
        // quoted 'T2' is unwrapped and re-quoted as 'T2', and x'y is escaped to 'x''y', giving
        // 'T1','T2','x''y'. An empty middle item, as in "a,,b", becomes ''.
        for (String item : names.split(",")) {
            String name = item.trim();
            // A quoted item is unwrapped and its doubled quotes undone before escapeSql runs, so
            // quoting is applied once whether or not the caller quoted it.
            if (name.length() >= 2 && name.startsWith("'") && name.endsWith("'")) {
                name = name.substring(1, name.length() - 1).replace("''", "'");
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(escapeSql(name)).append("'");
        }
        return sb.toString();
    }

    /**
     * 构建关系
     * @param objType 原对象类型
     * @param objName 原对象名称
     * @param annyDirection 分析方向(UP/DOWN/ALL)
     * @return String 查询实例
     */
    private String getRelaObjSql(String objType, String objName, String annyDirection){
        String sqlPre=null;
        String sqlAft=null;
        // Type names are compared case-sensitively for DATA and FIELD but case-insensitively for
        // ETL, PROCDETAIL and ZB.
        if (objType.equals("DATA")){
            if (annyDirection.equalsIgnoreCase("UP") || annyDirection.equalsIgnoreCase("ALL")) {
                // Upstream data lineage: the anchor picks mapping rows whose Target is the object
                // and whose State is DATA, and the recursive step follows each row's Source to
                // rows having it as Target. The outer select splits every row into two edges,
                // source to TransName and TransName to target, grouped to remove duplicates. A row
                // A, P, B yields A to P and P to B, with P typed by Transtype.
                sqlPre = "WITH RPL  (Transtype,taggettype,sourcetype,TransName,target,source,level) AS " +
                        "(SELECT ROOT.Transtype,ROOT.taggettype,ROOT.sourcetype,Root.TransName,ROOT.target,ROOT.source,1 " +
                        "FROM  " + RelaAnnyUtil.TRANSDATAMAP + " ROOT " +
                        " WHERE Root.Target='" + escapeSql(objName) + "' and Root.State='DATA' " +
                        "UNION ALL " +
                        " SELECT Child.Transtype,Child.taggettype,Child.sourcetype,Child.TransName,CHILD.target, CHILD.source,level+1 " +
                        " FROM RPL PARENT," + RelaAnnyUtil.TRANSDATAMAP + " CHILD WHERE  PARENT.Source = CHILD.Target and Level<" + level + " )" +
                        " select   source,transname as target,min(level) as level,min(sourcetype) as sourcetype,min(Transtype)  as targettype  from rpl " +
                        " group by transname,source union all " +
                        " select  transname as source ,target, min(level) as level,min(Transtype)  as sourcetype,min(taggettype) as targettype  from rpl  group by transname, target";

            }
            if (annyDirection.equalsIgnoreCase("DOWN") || annyDirection.equalsIgnoreCase("ALL")) {
                // Downstream mirror of the query above: it starts from rows whose Source is the
                // object, follows Target to the next Source, and stops expanding through any
                // Source listed in TRANSDATAMAP_EXCEPT.dataname.
                sqlAft = "WITH RPL  (Transtype,taggettype,sourcetype,TransName,target,source,level) AS " +
                        "(SELECT ROOT.Transtype,ROOT.taggettype,ROOT.sourcetype,Root.TransName,ROOT.target,ROOT.source,1 " +
                        "FROM "+ RelaAnnyUtil.TRANSDATAMAP +" ROOT " +
                        " WHERE Root.Source='" + escapeSql(objName) + "' and Root.State='DATA' " +
                        "UNION ALL " +
                        " SELECT Child.Transtype,Child.taggettype,Child.sourcetype,Child.TransName,CHILD.target, CHILD.source,level+1 " +
                        " FROM RPL PARENT,"+ RelaAnnyUtil.TRANSDATAMAP +" CHILD WHERE Level<" + level + " and PARENT.Target = CHILD.Source and CHILD.Source not in(select dataname from TRANSDATAMAP_EXCEPT))" +
                        " select   source,transname as target,min(level) as level,min(sourcetype) as sourcetype,min(Transtype)  as targettype  from rpl " +
                        " group by transname,source union all " +
                        " select  transname as source ,target, min(level) as level,min(Transtype)  as sourcetype,min(taggettype) as targettype  from rpl  group by transname, target";

            }

        } else if (objType.equals("FIELD")){
            // A single name is quoted directly, so quotes it already has are escaped, not removed;
            // only a comma-separated value goes through toSqlInList, which unwraps them.
            if (objName.indexOf(",")==-1){
                objName="'"+escapeSql(objName)+"'";
            } else {
                objName=toSqlInList(objName);
            }
            if (annyDirection.equalsIgnoreCase("UP") || annyDirection.equalsIgnoreCase("ALL")){
                // Field lineage reads UNICODE and PARENUNICODE from the field map and sets all
                // types to constants. This upstream query bounds depth with a literal 9 rather
                // than the level field, and its outer select emits field-to-field edges directly,
                // with no TransName node between them.
                sqlPre="WITH RPL  (Transtype,taggettype,sourcetype,TransName,target,source,level) AS (SELECT 'ETL','DATA','DATA',Root.TransName,ROOT.UNICODE as target,ROOT.PARENUNICODE source,1 "
                        + "FROM  "+ RelaAnnyUtil.TRANSMAP +" ROOT "
                        + " WHERE ROOT.UNICODE in("+objName+")  "
                        + "UNION ALL "
                        + " SELECT 'ETL' Transtype,'DATA' taggettype,'DATA' sourcetype,Child.TransName,CHILD.UNICODE target, CHILD.PARENUNICODE source,level+1 "
                        + " FROM RPL PARENT,"+ RelaAnnyUtil.TRANSMAP +" CHILD WHERE  PARENT.source = CHILD.UNICODE and Level<9  )"
                        + " select  Transtype,taggettype,taggettype as targettype,sourcetype,transname,target,source,min(level) as level,'' as remark  from rpl "
                        + " group by Transtype,taggettype,sourcetype,transname,target,source";
            }
            if (annyDirection.equalsIgnoreCase("DOWN") || annyDirection.equalsIgnoreCase("ALL")){
                // Starts from rows whose PARENUNICODE is in the list and follows UNICODE to the
                // next PARENUNICODE; unlike the upstream query it routes each edge through
                // TransName and uses the level field.
                sqlAft="WITH RPL  (Transtype,taggettype,sourcetype,TransName,target,source,level) AS (SELECT 'ETL','DATA','DATA',Root.TransName,ROOT.UNICODE as target,ROOT.PARENUNICODE source,1 "
                        + "FROM  "+ RelaAnnyUtil.TRANSMAP +" ROOT "
                        + " WHERE ROOT.PARENUNICODE in("+objName+")  "
                        + "UNION ALL "
                        + " SELECT 'ETL' Transtype,'DATA' taggettype,'DATA' sourcetype,Child.TransName,CHILD.UNICODE target, CHILD.PARENUNICODE source,level+1 "
                        + " FROM RPL PARENT,"+ RelaAnnyUtil.TRANSMAP +" CHILD WHERE  PARENT.target = CHILD.PARENUNICODE and Level<" + level + " )"
                        + " select   source,transname as target,min(level) as level,min(sourcetype) as sourcetype,min(Transtype)  as targettype  from rpl "
                        + " group by transname,source union all "
                        + " select  transname as source ,target, min(level) as level,min(Transtype)  as sourcetype,min(taggettype) as targettype  from rpl  group by transname, target";

            }

        } else if (objType.equalsIgnoreCase("ETL")){
            // Starts from every mapping row of the named transformation; the upstream step also
            // requires State='DATA' on each further row, while the downstream step instead applies
            // the TRANSDATAMAP_EXCEPT exclusion.
            if (annyDirection.equalsIgnoreCase("UP") || annyDirection.equalsIgnoreCase("ALL")) {
                sqlPre = "WITH RPL  (Transtype,taggettype,sourcetype,TransName,target,source,level) AS " +
                "(SELECT ROOT.Transtype,ROOT.taggettype,ROOT.sourcetype,Root.TransName,ROOT.target,ROOT.source,1 " +
                "FROM "+ RelaAnnyUtil.TRANSDATAMAP +" ROOT " +
                " WHERE Root.TransName='" + escapeSql(objName) + "' and Root.State='DATA' " +
                "UNION ALL " +
                " SELECT Child.Transtype,Child.taggettype,Child.sourcetype,Child.TransName,CHILD.target, CHILD.source,level+1 " +
                " FROM RPL PARENT,"+ RelaAnnyUtil.TRANSDATAMAP +" CHILD WHERE  PARENT.Source = CHILD.Target and Child.State='DATA' and Level<" + level + " )" +
                " select   source,transname as target,min(level) as level,min(sourcetype) as sourcetype,min(Transtype)  as targettype  from rpl " +
                " group by transname,source union all " +
                " select  transname as source ,target, min(level) as level,min(Transtype)  as sourcetype,min(taggettype) as targettype  from rpl  group by transname, target";

            }
            if (annyDirection.equalsIgnoreCase("DOWN") || annyDirection.equalsIgnoreCase("ALL")) {
                sqlAft = "WITH RPL  (Transtype,taggettype,sourcetype,TransName,target,source,level) AS " +
                        "(SELECT ROOT.Transtype,ROOT.taggettype,ROOT.sourcetype,Root.TransName,ROOT.target,ROOT.source,1 " +
                        "FROM "+ RelaAnnyUtil.TRANSDATAMAP +" ROOT " +
                        " WHERE Root.TransName='" + escapeSql(objName) + "' and Root.State='DATA' " +
                        "UNION ALL " +
                        " SELECT Child.Transtype,Child.taggettype,Child.sourcetype,Child.TransName,CHILD.target, CHILD.source,level+1 " +
                        " FROM RPL PARENT,"+ RelaAnnyUtil.TRANSDATAMAP +" CHILD WHERE Level<" + level + " and PARENT.Target = CHILD.Source and CHILD.Source not in(select dataname from TRANSDATAMAP_EXCEPT))" +
                        " select   source,transname as target,min(level) as level,min(sourcetype) as sourcetype,min(Transtype)  as targettype  from rpl " +
                        " group by transname,source union all " +
                        " select  transname as source ,target, min(level) as level,min(Transtype)  as sourcetype,min(taggettype) as targettype  from rpl  group by transname, target";

            }
        } else if (objType.equalsIgnoreCase("PROCDETAIL")) {

            // No recursion: each TRANSDATAMAP row of the procedure becomes a step node named
            // TransName-seq, with an edge from its source and one to its target. For TransName P,
            // seq 3, source A, target B the edges are A to P-3 and P-3 to B. Returned whatever the
            // direction.
            sqlPre = "SELECT  source,concat(TransName,'-',seq) as target,'DATA' as sourcetype,'ETL' as targettype  FROM TRANSDATAMAP  " +
                    "WHERE TransName='" + escapeSql(objName) + "' " +
                    "union all " +
                    "select concat(TransName,'-',seq) as source,target,'ETL' as sourcetype,'DATA' as targettype  FROM TRANSDATAMAP  WHERE TransName='" + escapeSql(objName) + "'";



            return sqlPre;
        } else if (objType.equalsIgnoreCase("ZB")) {

            // Like the DATA upstream query but without the State filter; also returned for every
            // direction, so a downstream request gets upstream lineage.
            sqlPre = "WITH RPL  (Transtype,taggettype,sourcetype,TransName,target,source,level) AS " +
                    "(SELECT ROOT.Transtype,ROOT.taggettype,ROOT.sourcetype,Root.TransName,ROOT.target,ROOT.source,1 " +
                    "FROM  " + RelaAnnyUtil.TRANSDATAMAP + " ROOT " +
                    " WHERE Root.Target='" + escapeSql(objName) + "'  " +
                    "UNION ALL " +
                    " SELECT Child.Transtype,Child.taggettype,Child.sourcetype,Child.TransName,CHILD.target, CHILD.source,level+1 " +
                    " FROM RPL PARENT," + RelaAnnyUtil.TRANSDATAMAP + " CHILD WHERE  PARENT.Source = CHILD.Target and Level<" + level + " )" +
                    " select   source,transname as target,min(level) as level,min(sourcetype) as sourcetype,min(Transtype)  as targettype  from rpl " +
                    " group by transname,source union all " +
                    " select  transname as source ,target, min(level) as level,min(Transtype)  as sourcetype,min(taggettype) as targettype  from rpl  group by transname, target";

            return sqlPre;

        }


        // getUpNodeList passes "UP" and getDownNodeList passes "Down", so this picks the query
        // built for that caller. For a type matching none of the branches both variables are still
        // null here.
        if (annyDirection.equalsIgnoreCase("UP")) {
            return sqlPre;
        } else {
            return sqlAft;
        }

    }


}
