/*
 * Traces how members of one attribute move between monthly snapshots and draws the result as
 * graph-model XML. getTaskID lists the month codes of the rows with state ok for an application
 * code. getNodeList groups the trace table by each month's attribute column and makes one cell per
 * month and member, plus one edge per member pair in consecutive months. caculateNodePlace then
 * labels and positions those cells. getTraceXML adds a swimlane per month and marshals everything,
 * using the tasks list that getNodeList sets.
 */
package com.jalnovia.dacp.me.meta.rela;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * cellMap, relaMap and memberMap are not cleared anywhere here, so member ids and cells carry over
 * between calls on one instance.
 */
public class TraceGraph {
	List<String> tasks;
	/**
	 * Connection name used for the trace query only; getTaskID always uses an empty name.
	 */
	String dbname = "";
	// 存放表,DS,ETL的图形节点
	Map<String,MxCell> cellMap = new HashMap<String,MxCell>();
	// 存放关系的图型节点
	Map<String,MxCell> relaMap = new HashMap<String,MxCell>();
	//存放对象的编号
	Map<String,String> memberMap = new HashMap<String,String>();
	
	private JdbcTemplate getJdbcTemplate(String dbname) {
		return new JdbcTemplate(dbname);
	}	
	
	private JdbcTemplate getJdbcTemplate1() {
		return new JdbcTemplate("");
	}	
	
	/**
	 * Returns, in logcode order, the third "-"-separated part of each matching logcode; e.g.
	 * "a-b-c" gives "c", and a logcode with fewer than three parts throws. The filename has its
	 * quotes doubled before it goes into the SQL.
	 */
	private List<String> getTaskID(String appCode){
		List<String> months = new ArrayList<String>();
		
		String sql="select logcode from busi_filelog where filename='"+appCode.replace("'", "''")+"' and state='ok' order by logcode";
		
		List taskList = getJdbcTemplate("").queryForList(sql);
		
		for (Integer index=0;index<taskList.size();index++){
			Map task = (Map) taskList.get(index);
			String taskid = (String)task.get("logcode");
			String month  = taskid.split("-")[2];
			months.add(month);
		}
		
		return months;
	}
	
	

	/**
	 * Appends each vertex's aggregate in brackets to its label and sets each edge label to its
	 * bracketed aggregate. A vertex's y comes from its member id, so a member sits at the same
	 * height in every month: id 1 at 70, id 2 at 150.
	 */
	private void caculateNodePlace(){
		for(String objid: cellMap.keySet()){
			MxCell mxCell = cellMap.get(objid);
			mxCell.value = mxCell.value+"["+mxCell.zbvalue+"]";
			mxCell.mxGeometry.x=20;
			mxCell.mxGeometry.y=Integer.parseInt(mxCell.memberid)*80-10;
		}
		
		for(String objid: relaMap.keySet()){
			MxCell mxCell = relaMap.get(objid);		
			mxCell.value="["+mxCell.zbvalue+"]";
		}		
	}
	
	/**
	 * Always returns null; its result is the filled cellMap, relaMap and memberMap.
	 */
	private List<MxCell> getNodeList(String appCode,String attrName,String zbName){
		tasks = this.getTaskID(appCode);
		
		String selfield = "";
		for(Integer index=0;index < tasks.size();index++){
			String taskid  = tasks.get(index);
			// Characters 4-5 of each task code give the month, e.g. "202303" gives "03". For
			// attrName area, this builds ",area_01,area_02" before the leading comma is cut.
			String month = taskid.substring(4, 6);
			selfield = selfield +","+ attrName+"_"+month;			
		}		
		// With no tasks it returns before any query, and getTraceXML then emits only the root and
		// any cells left from earlier calls.
		if(tasks.isEmpty()){
			return null;
		}
		selfield = selfield.substring(1);
		
		
		String zbfield ="";
		// count counts rows; any other name is summed, e.g. amt gives sum(amt).
		if(zbName.equals("count")){
			zbfield = "count(1) as zbvalue";
		}else{
			zbfield = "sum("+zbName+") as zbvalue";
		}

		String traceTabname = "NWH."+appCode.replace("-", "_");
		// Names are checked against word characters before they are spliced into SQL. Dashes in
		// appCode become underscores, so x-y reads NWH.x_y.
		if(!attrName.matches("\\w+") || !zbName.matches("\\w+") || !traceTabname.matches("NWH\\.\\w+")){
			throw new IllegalArgumentException("invalid name");
		}
		
		// Grouping by every month column gives one row per distinct sequence of members across
		// months, together with its aggregate.
		String sql = "select "+selfield+","+zbfield+" from "+traceTabname+" group by "+selfield;
		
		List data = getJdbcTemplate(dbname).queryForList(sql);
		
		for(Integer index=0;index < tasks.size();index++){
			String taskid  = tasks.get(index);
			String month = taskid.substring(4, 6);
			selfield = attrName+"_"+month;	
			selfield = selfield.toLowerCase();
			
			for(Integer k=0;k<data.size();k++){
				Map row = (Map)data.get(k);
				String member = (String) row.get(selfield);
				// Ids are numbered 1, 2, ... in first-seen order across all months, so a member
				// keeps one id in every month.
				if(memberMap.get(member)==null){
					memberMap.put(member,(memberMap.size()+1)+"");
				}
				String memberId = memberMap.get(member);
				String zbvalue = row.get("zbvalue")+"";
				// Month 03 with member id 2 gives cell id 03-2. A repeat of that pair passes this
				// row's value to addZBValue instead of making a new cell.
				String objid = month+"-" +memberId;
				
				MxCell mxCell = cellMap.get(objid);
				if(mxCell==null){
					mxCell = new MxCell(month,memberId,member,zbvalue);
					mxCell.style = "ellipse;fillColor=#CCFFCC";
					mxCell.parent=month;
					
					mxCell.mxGeometry = new MxGeometry();
					// Overwritten later by caculateNodePlace.
					mxCell.mxGeometry.y=20+index*60;
					mxCell.mxGeometry.x= 10;
					mxCell.mxGeometry.width=100;
					mxCell.mxGeometry.height=40;
					mxCell.vertex="1";
					
					cellMap.put(objid, mxCell);
				}else{
					mxCell.addZBValue(zbvalue);
				}
				
				// From the second month on, the same row's previous-month member is linked to this
				// one, e.g. 02-1&&03-2, so edges show moves between consecutive months.
				if(index>0 ){
					String preTaskid  = tasks.get(index-1);
					String preMonth = preTaskid.substring(4, 6);
					String preSelfield = attrName+"_"+preMonth;	
					preSelfield = preSelfield.toLowerCase();					
					String preMember = (String) row.get(preSelfield);
					String preMemberId = memberMap.get(preMember);
					String preObjid = preMonth+"-" +preMemberId;
					
					MxCell relaCell = relaMap.get(preObjid+"&&"+objid);
					if(relaCell==null){
						relaCell = new MxCell(preObjid+"-"+objid,preObjid,objid,"1",zbvalue);
						relaCell.style = "entity;strokeColor=#C0C0C0";
						relaCell.parent="0";
						relaCell.linkType="1";
						relaCell.edge="1";
						relaCell.mxGeometry = new MxGeometry();
						relaCell.mxGeometry.relative="1";
						
						relaMap.put(preObjid+"&&"+objid,relaCell);
					}else{
						relaCell.addZBValue(zbvalue);
					}
				}
			
			}
		}	
		
		this.caculateNodePlace();
		
		return null;
	}
	
	
	public String getTraceXML(String appCode,String attrName,String zbName,String dbname){
		this.dbname=dbname;
		getNodeList(appCode,attrName,zbName);
		MxGraphModel graph = new  MxGraphModel();
		MxCell parentmxCell = new MxCell("0","-1");
		graph.root.mxCell.add(parentmxCell);
		
		// One swimlane per month, with the month as id and the full task code as label; index 2
		// gives x=460.
		for(Integer index=0;index < tasks.size();index++){
			String taskid  = tasks.get(index);
			String month = taskid.substring(4, 6);
			
			MxCell monCell = new MxCell(month,"0");
			monCell.value = taskid;
			monCell.style = "swimlane;strokeColor=#C0C0C0;fillColor=#0101DF";
			monCell.vertex="1";
			monCell.mxGeometry = new MxGeometry();
			monCell.mxGeometry.x=60+index * 200;
			monCell.mxGeometry.y=10;
			monCell.mxGeometry.width=200;
			monCell.mxGeometry.height=800;
			graph.root.mxCell.add(monCell);			
		}
		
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
			// On a JAXBException the stack trace is printed and an empty string is returned.
			e.printStackTrace();
		}
		return "";
	}
}
