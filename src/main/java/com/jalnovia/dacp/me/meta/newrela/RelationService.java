/*
 * Builds table, transformation and column lineage graphs by running recursive SQL lookups over the
 * mapping tables transdatamap and transmap, and returns the nodes and links in an Output. Each
 * synchronized entry point resets the depth counter lev, seeds a root node, and passes the
 * NodeLinkData lists to one recursive walker chosen by direction. It then merges table nodes ahead
 * of the other nodes into allNodeDataList. The walkers share lev, which they raise before each
 * descent, lower after it and compare with the requested level. They also keep a path list that
 * stops cycles, and the table walkers read the temp-table markers in tmpFormatArray through
 * isTempTab. Data, link and column nodes are added only when their key is new, and a failure
 * inside an entry point is reported in the Output with code 999.
 */
package com.jalnovia.dacp.me.meta.newrela;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.base.common.MapHelper;
import com.jalnovia.dacp.me.base.common.StringHelper;
import com.jalnovia.dacp.me.base.model.Output;
import com.jalnovia.dacp.me.meta.newrela.model.NodeData;
import com.jalnovia.dacp.me.meta.newrela.model.NodeLinkData;
import com.jalnovia.dacp.me.meta.newrela.model.TabNodeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 关系图service类  
 *
 */
public class RelationService {
	
	private static Logger log = LoggerFactory.getLogger(RelationService.class);
		
	/**
	 * One JdbcTemplate and one lev field belong to the shared singleton. The public entry points are
	 * synchronized so that concurrent requests do not interleave their depth counts and their tmpFormatArray.
	 */
	JdbcTemplate jdbcTemplate = new JdbcTemplate();
	
	/**
	 * Single shared instance handed out by getInstance; lev and tmpFormatArray live on it, so
	 * every caller works on the same counters.
	 */
	private static RelationService rs = new RelationService();
	
	/**
	 * Depth of the step being expanded. A walker returns at once when lev >= level, so level=1
	 * yields the root plus its direct neighbours, and level 0 or below yields only the root.
	 */
	private int lev = 0;	//循环时层级
	
	/**
	 * Comma-split markers from the TMPFORMAT property. Only the two table-level entry points set
	 * it, and only isTempTab reads it.
	 */
	private String[] tmpFormatArray;
	
	
	public static RelationService getInstance(){
		return rs;
	}
	
	
	/**
	 * 获取血缘或影响文件
	 */
	public synchronized void getRelationShip(Output out,boolean hasTemp,String annyDirection,int level,String objname){
		try{
			// Reset needed because a walker that throws between lev++ and lev-- leaves the counter
			// raised for the next request.
			this.lev = 0;
			NodeLinkData nld = new NodeLinkData();
			ArrayList<String> linkList = new ArrayList<String>();
			List<ArrayList<String>> linkLists = new ArrayList<ArrayList<String>>();
			// With no TMPFORMAT setting, any table whose name contains "TMP" counts as temporary.
			String tmpFormat=Configuration.getInstance().getProperty("TMPFORMAT");
			
			if(tmpFormat == null){
				tmpFormat="TMP";
			}
			tmpFormatArray = tmpFormat.split(",");
	
			//获取第一个节点
			NodeData nodeData = new NodeData();
			// The root is added to the result list before walking, so isExist finds its key and a
			// cycle back to the root never adds it a second time.
			nodeData.setKey(objname);
			nodeData.setText(objname);
			nodeData.setColor("#6EF2D1");
			nodeData.setBorderColor("#6EF2D1");
			//记录每一层的节点
			List<NodeData> nodeDataList = new ArrayList<NodeData>();
	    	nld.getNodeDataList().add(nodeData);
			
	    	//根据分析类型判断走哪个方法
	    	if("down".equalsIgnoreCase(annyDirection)){
	    		// "down" traces where the object's data comes from: getBloodNodeData matches rows
	    		// whose target is the object. The same name is passed twice, first as the node
	    		// links end at and second as the table to query. The empty local list is passed as
	    		// transList and collects only link nodes, for key checks.
	    		getBloodNodeData(objname,objname,level,hasTemp,nodeDataList,nld.getNodeDataList(),nld.getLinkDataList(),linkList,linkLists);
	    	}else if("up".equalsIgnoreCase(annyDirection)){
	    		// "up" traces where the data flows to, by matching rows whose source is the
	    		// object. Any other direction leaves the root as the only node.
	    		getEffectNodeData(objname,level,hasTemp,nodeDataList,nld.getNodeDataList(),nld.getLinkDataList(),linkList,linkLists);
	    	}
	    	//获取过程影响图返回数据
	    	List list = new ArrayList();
	    	// Table nodes go first, then data and link nodes.
	    	list.addAll(nld.getTabNodeDataList());
	    	list.addAll(nld.getNodeDataList()); //此时所有的数据都已返回,故将nodedatalist和tabnodedatalist全部合并到allnodedatalist 再返回数据.
	    	nld.setAllNodeDataList(list);
			out.setResult(nld);
			out.setCode("200");
		}catch(Exception ex){
			// Exceptions from the walkers are rethrown up to here and turned into code 999 with
			// the message, instead of reaching the caller.
			ex.printStackTrace();
			out.setCode("999");
			out.setError(StringHelper.getExceptionMessage(ex));
		}
	}
	
	/**
	 * 获取血缘或影响文件(ETL)
	 */
	public synchronized void getETLRelationShip(Output out,boolean hasTemp,String annyDirection,int level,String objname){
		try{
			this.lev = 0;
			NodeLinkData nld = new NodeLinkData();
			ArrayList<String> linkList = new ArrayList<String>();
			List<ArrayList<String>> linkLists = new ArrayList<ArrayList<String>>();
			String tmpFormat=Configuration.getInstance().getProperty("TMPFORMAT");
			
			if(tmpFormat == null){
				tmpFormat="TMP";
			}
			tmpFormatArray = tmpFormat.split(",");
	
			//获取第一个节点
			NodeData nodeData = new NodeData();
			// The root is typed as a link node because the ETL walkers look the name up in the
			// transname column, treating it as a transformation rather than a table.
			nodeData.setType(NodeData.TYPE_LINKNODE);
			nodeData.setKey(objname);
			nodeData.setText(objname);
			nodeData.setColor("#6EF2D1");
			nodeData.setBorderColor("#6EF2D1");
			//记录每一层的节点
			List<NodeData> nodeDataList = new ArrayList<NodeData>();
	    	nld.getNodeDataList().add(nodeData);
			
	    	//根据分析类型判断走哪个方法
	    	if("down".equalsIgnoreCase(annyDirection)){
	    		// For a transformation, "down" lists the tables it reads, then traces each of
	    		// those further upstream.
	    		getETLBloodNodeData(objname,objname,level,hasTemp,nodeDataList,nld.getNodeDataList(),nld.getLinkDataList(),linkList,linkLists);
	    	}else if("up".equalsIgnoreCase(annyDirection)){
	    		// For a transformation, "up" lists the tables it writes, then traces each of those
	    		// further downstream.
	    		getETLEffectNodeData(objname,level,hasTemp,nodeDataList,nld.getNodeDataList(),nld.getLinkDataList(),linkList,linkLists);
	    	}
	    	//获取过程影响图返回数据
	    	List list = new ArrayList();
	    	list.addAll(nld.getTabNodeDataList());
	    	list.addAll(nld.getNodeDataList()); //此时所有的数据都已返回,故将nodedatalist和tabnodedatalist全部合并到allnodedatalist 再返回数据.
	    	nld.setAllNodeDataList(list);
			out.setResult(nld);
			out.setCode("200");
		}catch(Exception ex){
			ex.printStackTrace();
			out.setCode("999");
			out.setError(StringHelper.getExceptionMessage(ex));
		}
	}
	
	//获取ETL血缘关系
	 /**
	 * 递归获取节点数据
	 * @param objname 作业名或表名
	 * @param hasTmp 是否有中间表
	 * @param transList 转换列表
	 * @param linkList 连接列表
	 * @throws Exception 
	 */
	private void getETLBloodNodeData(String objname,String secondObjname,int level,boolean hasTmp,List<NodeData> transList,List<NodeData> nodeDataList ,List<LinkData> linkDataList ,ArrayList<String> linkList, List<ArrayList<String>> linkLists) throws Exception{
		try{
			// These ETL steps do not raise lev, so the first hop and the nested walker both start
			// at depth 0. With level=1, the result holds the transformation, its sources and their
			// direct sources, and the recursion stops at lev 1.
			if(this.lev >= level){
				return;
			}
			String sql = "select distinct transname,target,source from transdatamap where transname=? ";
			List param = new ArrayList();
			param.add(secondObjname);
			// linkList is not copied here, so all rows share this path with the nested walkers
			// they start.
			linkList.add(secondObjname);
			List list = jdbcTemplate.queryForList(sql, param.toArray());	//SQL执行
			if(list.size() == 0 ){ //查询不到结果
				linkLists.add(linkList);
			}else{

				for(int i=0;i<list.size();i++){
					Map map = (Map)list.get(i);
					NodeData nodeData = new NodeData();
					MapHelper.getVal("transname",map);
					String source = MapHelper.getVal("source",map);
					MapHelper.getVal("target",map);
					// Each source table becomes a data node, added once per key.
					nodeData.setKey(source);
					nodeData.setText(source);
					nodeData.setType(NodeData.TYPE_DATANODE);
					
					if(!isExist(nodeDataList, source)){
						nodeDataList.add(nodeData);
					}
					// Source tables link straight to the transformation node, with no intermediate
					// link node, because the transformation itself is the root.
					LinkData linkTo = new LinkData(source,objname);
					linkDataList.add(linkTo);
					
					//从数据源继续追溯血缘
					getBloodNodeData(source,source,level,hasTmp, transList, nodeDataList, linkDataList, linkList, linkLists);
				}
			}	
			
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}
	
	//获取ETL影响关系
	 /**
	 * 递归获取节点数据
	 * @param objname 作业名或表名
	 * @param hasTmp 是否有中间表
	 * @param transList 转换列表
	 * @param linkList 连接列表
	 * @throws Exception 
	 */
	private void getETLEffectNodeData(String objname,int level,boolean hasTmp,List<NodeData> transList,List<NodeData> nodeDataList ,List<LinkData> linkDataList ,ArrayList<String> linkList, List<ArrayList<String>> linkLists) throws Exception{
		try{
			if(this.lev >= level){
				return;
			}
			String sql = "select distinct transname,target,source from transdatamap where transname=? ";
			List param = new ArrayList();
			param.add(objname);
			linkList.add(objname);
			List list = jdbcTemplate.queryForList(sql, param.toArray());	//SQL执行
			if(list.size() == 0 ){ //查询不到结果
				linkLists.add(linkList);
			}else{

				for(int i=0;i<list.size();i++){
					Map map = (Map)list.get(i);
					NodeData nodeData = new NodeData();
					MapHelper.getVal("transname",map);
					MapHelper.getVal("source",map);
					// Only the target column is used. Each written table becomes a data node
					// linked from the transformation and is then traced downstream by
					// getEffectNodeData.
					String target = MapHelper.getVal("target",map);
					nodeData.setKey(target);
					nodeData.setText(target);
					nodeData.setType(NodeData.TYPE_DATANODE);
					
					if(!isExist(nodeDataList, target)){
						nodeDataList.add(nodeData);
					}
					LinkData linkFrom = new LinkData();
					linkFrom.setFrom(objname);
					linkFrom.setTo(target);
					linkDataList.add(linkFrom);
					
					//从目标表继续追溯影响
					getEffectNodeData(target,level,hasTmp, transList, nodeDataList, linkDataList, linkList, linkLists);
				}
			}	
			
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
     * 获取字段血缘或影响文件
	 */
	public synchronized void getColBloodRelationShip(Output out,int level,String objname){
		try{
			this.lev = 0;
			NodeLinkData nld = new NodeLinkData();
			ArrayList<String> linkList = new ArrayList<String>();
			List<ArrayList<String>> linkLists = new ArrayList<ArrayList<String>>();
			boolean hasTmp = true;
	
			//获取第一个节点
			TabNodeData nodeData = new TabNodeData();
			nodeData.setKey(objname);
			nodeData.setText(objname);
			nodeData.setColor("lightgreen");
			nodeData.setIsGroup("true");
			nodeData.setCategory("OfNodes");
			nodeData.setType(TabNodeData.TYPE_DATANODE);
			//记录每一层的节点
	    	nld.getTabNodeDataList().add(nodeData);
	    	
	    	
			boolean isFirst = true;
			//生成一级字段
			getFirstCol(objname,"down",nld.getNodeDataList());

	    	//递归获取子节点数据
	  		this.getColBloodNodeData(objname, level,isFirst, hasTmp, nld.getTabNodeDataList(), nld.getNodeDataList(), nld.getLinkDataList(),linkList);
	  		
	  		//获取过程影响图返回数据
	    	List list = new ArrayList();
	    	list.addAll(nld.getTabNodeDataList());
	    	list.addAll(nld.getNodeDataList());
	    	nld.setAllNodeDataList(list);
			out.setResult(nld);
			out.setCode("200");
		}catch(Exception ex){
			ex.printStackTrace();
			out.setCode("999");
			out.setError(StringHelper.getExceptionMessage(ex));
		}
	}
	
	
	/**
	 * 获取字段影响文件
	 */
	public synchronized void getColEffectRelationShip(Output out,int level,String objname){
		try{
			this.lev = 0;
			NodeLinkData nld = new NodeLinkData();
			ArrayList<String> linkList = new ArrayList<String>();
			List<ArrayList<String>> linkLists = new ArrayList<ArrayList<String>>();
			boolean hasTmp = true;
	
			//获取第一个节点
			TabNodeData nodeData = new TabNodeData();
			nodeData.setKey(objname);
			nodeData.setText(objname);
			nodeData.setColor("lightgreen");
			nodeData.setIsGroup("true");
			nodeData.setCategory("OfNodes");
			nodeData.setType(TabNodeData.TYPE_DATANODE);
			//记录每一层的节点
	    	nld.getTabNodeDataList().add(nodeData);
	    	
	    	
			boolean isFirst = true;
			//生成子字段
			getFirstCol(objname,"up",nld.getNodeDataList());
	    	//递归获取子节点数据
	  		this.getColEffectNodeData(objname, level,isFirst, hasTmp, nld.getTabNodeDataList(), nld.getNodeDataList(), nld.getLinkDataList(),linkList);
	  		
	  		//获取过程影响图返回数据
	    	List list = new ArrayList();
	    	list.addAll(nld.getTabNodeDataList());
	    	list.addAll(nld.getNodeDataList());
	    	nld.setAllNodeDataList(list);
			out.setResult(nld);
			out.setCode("200");
		}catch(Exception ex){
			ex.printStackTrace();
			out.setCode("999");
			out.setError(StringHelper.getExceptionMessage(ex));
		}
	}
	
	
	/**
	 * 递归获取节点数据
	 * @param objname 作业名或表名
	 * @param hasTmp 是否有中间表
	 * @param transList 转换列表
	 * @param linkList 连接列表
	 * @throws Exception 
	 */
	private void getBloodNodeData(String objname,String secondObjname,int level,boolean hasTmp,List<NodeData> transList,List<NodeData> nodeDataList ,List<LinkData> linkDataList ,ArrayList<String> linkList, List<ArrayList<String>> linkLists) throws Exception{
		try{
			// Checked before anything is recorded, so a call past the depth limit leaves linkList
			// and the lists untouched.
			if(this.lev >= level){
				return;
			}
			// Rows whose target is the table being queried. Their sources are the upstream tables.
			String sql = "select distinct transname,target,source from transdatamap where target=? ";
			List param = new ArrayList();
			param.add(secondObjname);
			// The queried table joins the current path, which isLoop checks to stop cycles.
			linkList.add(secondObjname);
			List list = jdbcTemplate.queryForList(sql, param.toArray());	//SQL执行
			if(list.size() == 0 ){ //查询不到结果
				// A table with no upstream rows ends a path, and that whole path is kept in
				// linkLists. Any table on a finished path is then skipped by the linkLists check
				// in later rows.
				linkLists.add(linkList);
			}else{

				for(int i=0;i<list.size();i++){
					Map map = (Map)list.get(i);
					NodeData nodeData = new NodeData();
					String transname = MapHelper.getVal("transname",map);
					String source = MapHelper.getVal("source",map);
					MapHelper.getVal("target",map);
					// Snapshot of the path at this row; the child call extends the copy, so
					// sibling rows do not see each other's deeper tables.
					ArrayList<String> temps = new ArrayList<String>();
					temps.addAll(linkList);
					// When temp tables are hidden, a temp source gets no node and does not consume
					// depth. The lookup moves to the temp table while objname stays, so links land
					// on the original table. Example: tracing C through A->TMP_B->C, the row with
					// source TMP_B recurses with (C, TMP_B); the query target=TMP_B returns source
					// A, producing A -> "A>t>C" -> C, where t is the transname from that second
					// row.
					if(!hasTmp && isTempTab(source)){ 
						//去掉中间表的血缘为:A->B,B->C,去掉B后为:A->C
						if(!isLoop(linkLists,source) && !isLoop(linkList,source)){
							// 加source作为截至点，后续的节点可以继续追查source前的表
							getBloodNodeData(objname,source,level,hasTmp, transList, nodeDataList, linkDataList, temps, linkLists);
						}
					}else{
						nodeData.setKey(source);
						nodeData.setText(source);
						nodeData.setType(NodeData.TYPE_DATANODE);
						
						if(!isExist(nodeDataList, source)){
							nodeDataList.add(nodeData);
						}
		
						NodeData nodeDataForLink = new NodeData();
						// A link node's key joins source, transformation and destination, e.g.
						// "A>job1>C", so the same transformation between different table pairs
						// gives separate link nodes.
						String key = source+">"+transname+">"+objname;
						nodeDataForLink.setType(NodeData.TYPE_LINKNODE);
						nodeDataForLink.setText(transname);
						nodeDataForLink.setKey(key);
						// transList holds only link nodes, so a repeated key is skipped and the
						// node is added to both lists at most once.
						if(!isExist(transList,key)){
							transList.add(nodeDataForLink);
							nodeDataList.add(nodeDataForLink);
						}
					
						
						// Two links per row: source to link node, and link node to the table being
						// traced.
						LinkData linkFrom = new LinkData(source,key);
						linkDataList.add(linkFrom);
						LinkData linkTo = new LinkData(key,objname);
						linkDataList.add(linkTo);
						
					
						
						// A source already on the current path or on any finished path is not
						// expanded again. It is added to linkList so later rows at this level see
						// it too.
						if(!isLoop(linkLists,source) && !isLoop(linkList,source)){
							linkList.add(source);
							// Depth goes up only for this descent and comes back afterwards, so
							// siblings are all expanded at the same depth.
							this.lev++;
							getBloodNodeData(source,source,level,hasTmp, transList, nodeDataList, linkDataList, temps, linkLists);
							this.lev--;
						}else{
							log.info("该节点已经存在！！！");
						}
						
					}
				}
			}	
			
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * 递归获取节点数据
	 * @param objname 作业名或表名
	 * @param hasTmp  是否有中间表
	 * @param transList　转换列表
	 * @param linkList　连接列表
	 * @throws Exception 
	 */
	private void getEffectNodeData(String objname,int level,boolean hasTmp,List<NodeData> transList,List<NodeData> nodeDataList, List<LinkData> linkDataList,ArrayList<String> linkList, List<ArrayList<String>> linkLists) throws Exception{
		try{
			if(this.lev >= level){
				return;
			}
			// Rows whose source is the table being traced. Their targets are the downstream
			// tables.
			String sql = "select distinct transname,target,source from transdatamap where source=? ";
			List param = new ArrayList();
			param.add(objname);
			linkList.add(objname);
			List list = jdbcTemplate.queryForList(sql, param.toArray());	//SQL执行
			// A table with no downstream rows ends a path, and the path is stored in linkLists.
			if(list.size() == 0 ){
				//到达最后点
				linkLists.add(linkList);
			}else{
				// The bound is list.size() on every pass, so rows appended by the temp-table step
				// below are processed later in this same loop.
				for(int i=0;i<list.size();i++){
					Map map = (Map)list.get(i);
					NodeData nodeData = new NodeData();
					String transname = MapHelper.getVal("transname",map);
					String source = MapHelper.getVal("source",map);
					String target = MapHelper.getVal("target",map);
					// When temporary tables are hidden, a temp target is skipped over: its own
					// downstream rows are queued with this row's source, so A->TMP_B->C gives A->C.
					if(!hasTmp && isTempTab(target)){
						// The temp target is expanded only if not already on the path. Recording
						// it first stops two temp tables that feed each other from expanding
						// forever.
						if(!isLoop(linkList,target)){
							linkList.add(target);
							// Rows fed by the temp table are fetched and given this row's source.
							// Example: from A with A->TMP_B->C, row (TMP_B, t2, C) becomes (A, t2,
							// C) and later yields the link node "A>t2>C".
							List tmpList = jdbcTemplate.queryForList(sql, target);
							for(int j=0;j<tmpList.size();j++){
								((Map)tmpList.get(j)).put("source", source);
							}
							list.addAll(tmpList);
						}
						// A temp target gets no node or links of its own and uses no depth.
						continue;
					}
				
					nodeData.setKey(target);
					nodeData.setText(target);
					nodeData.setType(NodeData.TYPE_DATANODE);
					
					if(!isExist(nodeDataList, target)){
						nodeDataList.add(nodeData);
					}
									
					LinkData linkFrom = new LinkData();
					LinkData linkTo = new LinkData();
					
					NodeData nodeDataForLink = new NodeData();
					// Same key scheme as the upstream walk: source, transformation, then target.
					String key = source+">"+transname+">"+target;
					nodeDataForLink.setType(NodeData.TYPE_LINKNODE);
					nodeDataForLink.setText(transname);
					nodeDataForLink.setKey(key);
					
					if(!isExist(transList,key)){
						transList.add(nodeDataForLink);
						nodeDataList.add(nodeDataForLink);
					}

					linkFrom.setFrom(source);
					linkFrom.setTo(key);
					linkDataList.add(linkFrom);
					linkTo.setFrom(key);
					linkTo.setTo(target);
					linkDataList.add(linkTo);
					// Copy taken before the target is added; the child call adds the target to the
					// copy itself when it starts.
					ArrayList<String> temps = new ArrayList<String>();
					temps.addAll(linkList);
					// Unlike the upstream walk, only the current path is checked here, so a table
					// reached by two different routes is expanded on each route.
					if(!isLoop(linkList,target)){
						linkList.add(target);
						this.lev++;
						getEffectNodeData(target,level,hasTmp, transList, nodeDataList, linkDataList, temps, linkLists);
						this.lev--;
					}else{
						log.info("该节点已经存在！！！");
					}
					
				}
			}	
			
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
   	 * 血缘获取字段
   	 * @param objname
   	 * @param level
   	 * @param hasTmp
   	 * @param tabNodeDataList
   	 * @param nodeDataList
   	 * @param linkDataList
   	 * @param linkList
   	 * @throws Exception
   	 */
	private void getColBloodNodeData(String objname,int level,boolean isFirst,boolean hasTmp,List<TabNodeData> tabNodeDataList,List<NodeData> nodeDataList, List<LinkData> linkDataList,ArrayList<String> linkList) throws Exception{
		try{
		
			//达到级数则退出
			if(this.lev >= level){
				return;
			}

				List param = new ArrayList();
				// Distinct source tables that feed the current table.
				String tabSql = "SELECT distinct targetdataname,sourcedataname FROM transmap where targetdataname=? ";
				// Column pairs between one target table and one source table; the parameters are
				// bound in that order.
				String colSql = "SELECT distinct targetdataname,sourcedataname,targetcolname,sourcecolname  FROM transmap where targetdataname=? and sourcedataname= ?";
				param.add(objname);
				linkList.add(objname);
				// Unlike the table walk, temp tables are never skipped here.
				List tabList = jdbcTemplate.queryForList(tabSql, param.toArray());//血缘不管是否临时表的所有节点都拉出来 
				//查询不到结果直接退出
				if(tabList.size() == 0){
					// No path is recorded in this walk, and linkLists is not used.
					return;
				}else{	
					for(int i=0;i<tabList.size();i++){
						Map map = (Map)tabList.get(i);
						String source = MapHelper.getVal("sourcedataname",map);
						List param2 = new ArrayList();
						param2.add(objname);
						param2.add(source);
						//填充表节点
						TabNodeData nodeData = new TabNodeData();
						nodeData.setText(source);
						nodeData.setKey(source);
						nodeData.setIsGroup("true");
						nodeData.setCategory("OfNodes");
						nodeData.setType(TabNodeData.TYPE_DATANODE);
						//查询子孙列
						List colList = jdbcTemplate.queryForList(colSql, param2.toArray());

						
						for(int k=0;k<colList.size();k++){
							Map colMap = (Map) colList.get(k);
							String targetCol = MapHelper.getVal("targetcolname",colMap);
							String sourceCol = MapHelper.getVal("sourcecolname",colMap);
							
							
							NodeData sourceDataNode = new NodeData();
								
							// Column keys are "table@column", e.g. "SRC@ID" linking to "TGT@ID".
							// The target key must match one created by getFirstCol for the root,
							// or by the previous level for deeper tables.
							String targetColKey = objname+"@"+targetCol;
							String sourceColKey = source+"@"+sourceCol;
							sourceDataNode.setGroup(source);
								
								
							sourceDataNode.setText(sourceCol);
							sourceDataNode.setKey(sourceColKey);
							sourceDataNode.setType(NodeData.TYPE_DATANODE);
								
							// The same source column reached from several targets keeps a single
							// node.
							if(!hasColNode(nodeDataList,sourceDataNode)){
								nodeDataList.add(sourceDataNode);
							}

							// Links are added for every column pair, including pairs into tables
							// that are not expanded because of a loop.
							LinkData linkData = new LinkData();
							//来源字段连到目标字段
							linkData.setFrom(sourceColKey);
							linkData.setTo(targetColKey);
							linkData.setText(sourceColKey+"@"+targetColKey);
							linkData.setType("link");	
							linkDataList.add(linkData);	
							
						}
						
						
						ArrayList<String> temps = new ArrayList<String>();
						temps.addAll(linkList);
						// A source already on the path gets no new group node. Its column nodes
						// still refer to it as their group, and that group node already exists
						// because every table on the path was added before its descent.
						if(!isLoop(linkList,source)){
							tabNodeDataList.add(nodeData);
							linkList.add(source);
							this.lev++;
							//继续往下找
							getColBloodNodeData(source,level,isFirst,hasTmp,tabNodeDataList,nodeDataList,linkDataList,temps);
							this.lev--;
						}
						
					}
				}
			
			
		
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
		
	}
	
	/**
	 * 影响获取字段
	 * @param objname
	 * @param level
	 * @param hasTmp
	 * @param tabNodeDataList
	 * @param nodeDataList
	 * @param linkDataList
	 * @param linkList
	 * @throws Exception
	 */
	private void getColEffectNodeData(String objname,int level,boolean isFirst,boolean hasTmp,List<TabNodeData> tabNodeDataList,List<NodeData> nodeDataList, List<LinkData> linkDataList,ArrayList<String> linkList) throws Exception{
		try{
			
			//达到级数则退出
			if(this.lev >= level){
				return;
			}

				List param = new ArrayList();
				// Distinct target tables fed by the current table.
				String tabSql = "SELECT distinct targetdataname,sourcedataname FROM transmap where sourcedataname=? ";
				String colSql = "SELECT distinct targetdataname,sourcedataname,targetcolname,sourcecolname  FROM transmap where targetdataname=? and sourcedataname= ?";
				param.add(objname);
				linkList.add(objname);
				List tabList = jdbcTemplate.queryForList(tabSql, param.toArray());//影响不管是否临时表的所有节点都拉出来 
				//查询不到结果直接退出
				if(tabList.size() == 0){
					return;
				}else{	
					for(int i=0;i<tabList.size();i++){
						Map map = (Map)tabList.get(i);
						String target = MapHelper.getVal("targetdataname",map);

						List param2 = new ArrayList();
							
							
						// Order matches colSql: target table first, then the current table as
						// source.
						param2.add(target);
						param2.add(objname);
							
							
						//填充表节点
						TabNodeData nodeData = new TabNodeData();
						nodeData.setText(target);
						nodeData.setKey(target);
						nodeData.setIsGroup("true");
						nodeData.setCategory("OfNodes");
						nodeData.setType(TabNodeData.TYPE_DATANODE);
						//查询子孙列
						List colList = jdbcTemplate.queryForList(colSql, param2.toArray());
						

						
						for(int k=0;k<colList.size();k++){
							Map colMap = (Map) colList.get(k);
							String targetCol = MapHelper.getVal("targetcolname",colMap);
							String sourceCol = MapHelper.getVal("sourcecolname",colMap);
								
								
								
							NodeData targetDataNode = new NodeData();
								
							// Here the current table is the source side and the new table the
							// target side, so the new table's columns become the nodes.
							String targetColKey = target+"@"+targetCol;
							String sourceColKey = objname+"@"+sourceCol;
							targetDataNode.setGroup(target);
								
								
							targetDataNode.setText(targetCol);
							targetDataNode.setKey(targetColKey);
							targetDataNode.setType(NodeData.TYPE_DATANODE);
								
							if(!hasColNode(nodeDataList,targetDataNode)){
								nodeDataList.add(targetDataNode);
							}
								
								
							LinkData linkData = new LinkData();
							linkData.setFrom(sourceColKey);
							linkData.setTo(targetColKey);
							linkData.setText(sourceColKey+"@"+targetColKey);
							linkData.setType("link");	
							linkDataList.add(linkData);	
								
						}
							
						ArrayList<String> temps = new ArrayList<String>();
						temps.addAll(linkList);
						// Same path check as the upstream column walk: a target already on the
						// path is linked but not expanded or added as a group again.
						if(!isLoop(linkList,target)){
							tabNodeDataList.add(nodeData);
							linkList.add(target);
							this.lev++;
							//继续往下找
							getColEffectNodeData(target,level,isFirst,hasTmp,tabNodeDataList,nodeDataList,linkDataList,temps);
							this.lev--;
						}
						
					}
				}
			
			
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
		
	}
	
	/**
	 * 获取一级字段
	 * @param objname
	 * @param annyType
	 * @param nodeDatas
	 * @throws Exception
	 */
	public void getFirstCol(String objname,String annyType,List<NodeData> nodeDatas) throws Exception{
		try{
			String sql = "";
			// "down" takes the root's columns as a target, which the upstream column walk links
			// into. Any other value, null included, takes its columns as a source.
			if("down".equalsIgnoreCase(annyType)){
				sql = "select distinct targetdataname dataname,targetcolname colname from transmap where targetdataname=?";
			}else{
				sql = "select distinct sourcedataname dataname,sourcecolname colname from transmap where sourcedataname=?";
			}
			
			
			List param = new ArrayList();
			param.add(objname);
			List res = jdbcTemplate.queryForList(sql, param.toArray());
			
			for(int i=0;i<res.size();i++){
				Map map = (Map) res.get(i);
				NodeData nodeData = new NodeData();
				String colname = MapHelper.getVal("colname",map);
				nodeData.setGroup(objname);
				nodeData.setText(colname);
				// Keys use the same "table@column" form the column walkers link to, so these
				// become the ends of the first level of links.
				nodeData.setKey(objname+"@"+colname);
				nodeData.setType(NodeData.TYPE_DATANODE);
				
				nodeDatas.add(nodeData);
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}
	

	/**
	 * 判断objname是否是临时表
	 * @param objname 表名
	 * @return true 是 false 否
	 */
	private boolean isTempTab(String objname) {
		boolean res = false;
		// A name counts as temporary when it contains any marker as a substring, e.g. markers
		// "TMP,_T" match "ODS_TMP_X".
		for(int i=0; i<tmpFormatArray.length; i++){
			String format = tmpFormatArray[i];
			// Skips empty entries that a value such as "TMP,,X" produces, since an empty marker
			// would match every name.
			if("".equals(format))
				continue; 
			if(objname.indexOf(format) > -1){
				res = true;
				break;
			}
        }
		return res;
	}
	
	/**
	 * 判断在纵向关系里是否有循环
	 * @param linkLists
	 * @param objname
	 * @return
	 */
	private boolean isLoop(List<ArrayList<String>> linkLists,String objname){
		boolean flag = false;
		
		// True as soon as the name appears in any stored path. Finding it in one path ends the
		// search over the rest.
		for(ArrayList<String> arrayList : linkLists){
			boolean isContinue = true;
			for(String s : arrayList){
				if(s.equals(objname)){
					flag= true;
					isContinue = false;
					break;
				}
			}
			if(!isContinue){
				break;
			}
		}
		return flag;
	}
	
	
	/**
	 * 判断在横向关系里是否有循环
	 * @param linkList
	 * @param objname
	 * @return
	 */
	private boolean isLoop(ArrayList<String> linkList,String objname){
		boolean flag = false;		
	
			// Linear scan of the current path; exact, case-sensitive match.
			for(String s : linkList){
				if(s.equals(objname)){
					flag= true;
					break;
				}
			}	
		
		return flag;
	}
	
	
	/**
	 * 判断节点是否在列表中存在
	 * @return
	 */
	private boolean isExist(List<NodeData> nodeDataList,String nodeDataKey){
		boolean flag = false;
		
		for(NodeData nodeData : nodeDataList){
			// Matches on key only, so nodes of different types with the same key count as the same
			// node.
			if(nodeDataKey.equals(nodeData.getKey())){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	
	/**
	 * 判断是否有节点存在
	 * @param nodeDataList 
	 * @param nodeData
	 * @return
	 */
	private boolean hasColNode(List<NodeData> nodeDataList,NodeData nodeData){
		
		boolean flag = false;
		
		for(NodeData n : nodeDataList){
			// Same key test as isExist, but takes the candidate node instead of its key.
			if(n.getKey().equals(nodeData.getKey())){
				flag = true;
				break;
			}
		}
		return flag;		
			
	}
}
