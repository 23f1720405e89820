/*
 * Provides HTTP endpoints under /dps/ocdp4 that provision cluster resources: YARN
 * capacity-scheduler queues, HDFS folders and quotas, Hive databases, and access policies for HDFS
 * paths, Hive databases and tables, and YARN queues. Each handler reads request parameters and
 * builds a JSON body. It sends the body through a per-call RestClientPost, HdfsClient,
 * HdfsClientJsch or HiveClient, then folds the outcome into a map with a "success" flag and, on
 * most paths, a "msg". HDFS and Hive settings come from DpsConfig properties, and the REST
 * endpoints and credentials come from static YarnParameter fields. Most handlers that use
 * YarnParameter call refreshFields first. Queue changes need getYarnQueues to fetch the scheduler
 * config currently in effect before a new one is written. Hive table grants keep the local table
 * ocdp_ranger_policy in step with remote policy ids.
 */
package com.jalnovia.dacp.dps.controllers.ocdp4;

import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dps.util.DpsConfig;
import com.jalnovia.dacp.dps.util.HdfsClient;
import com.jalnovia.dacp.dps.util.HdfsClientJsch;
import com.jalnovia.dacp.dps.util.HiveClient;
import com.jalnovia.dacp.dps.util.HttpclientUtil;
import com.jalnovia.dacp.dps.util.RestClientPost;
import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Holds no instance fields; each request builds its own clients from the configuration current at
 * call time. The only state shared between requests is the static YarnParameter fields and the
 * database tables it reads and writes.
 */
@Controller
@RequestMapping("/dps/ocdp4")
public class Ocdp4ResAllocationController {
  private static Logger LOG = LoggerFactory.getLogger(Ocdp4ResAllocationController.class);
  
  /**
   * Endpoint that adds a queue or resizes an existing one and reports success when the response
   * text holds a "resources" key. The versionTag is optional: if its JSON path is missing, the
   * error is only logged and success stays true.
   */
  @RequestMapping("/addQueues")
  @ResponseBody
  public Object addQueues(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    // Reloads the static endpoint and credential fields so the config write below uses current
    // settings.
    YarnParameter.refreshFields();
    String queue_name = request.getParameter("queue_name");
    String capacity = request.getParameter("capacity");
    String maximum_capacity = request.getParameter("maximum_capacity");
    String state = request.getParameter("state");
    
    String msg = addQueuesByRestfull(queue_name,capacity,maximum_capacity,state);
    // Success is judged by a substring match on the raw response body, not by an HTTP code. The
    // fixed error strings returned by addQueuesByRestfull lack that quoted key, so they reach the
    // failure branch together with the message.
    if(msg!=null&&msg.indexOf("\"resources\"")!=-1){
      //若成功，得到versionTag
       JSONObject json = new JSONObject(msg);
       try{
         // Reads resources[0].configurations[0].versionTag from the reply; any missing level
         // throws and is caught right below.
         String versionTag = json.getJSONArray("resources").getJSONObject(0).getJSONArray("configurations").getJSONObject(0).getString("versionTag");
         resultMap.put("versionTag", versionTag);
       }catch(Exception e){
         LOG.error("创建队列返回值:"+msg);
         LOG.error("获取创建队列的versionTag失败：",e);
       }
      resultMap.put("success", true);
    }else{
      resultMap.put("success", false);
      resultMap.put("msg", "添加队列失败:"+msg);
    }
    
    return resultMap;
  }
  
  /**
   * Reads the capacity-scheduler properties in effect and moves capacity from the default queue to
   * the named queue. It then writes the whole property set back as a new desired config with a
   * PUT. It returns the raw response body from that PUT, a fixed error text, or the message of any
   * caught exception, so the caller must inspect the string to tell the outcomes apart.
   */
  public String addQueuesByRestfull(String queue_name,String capacity,String maximum_capacity,String state){
    try {
      JSONObject properties = getYarnQueuesProps();
      if(properties==null){
        return "获取yarn队列信息失败";
      }
      // getString throws when the key is absent; the catch below turns that into the returned
      // message.
      String all_queue_name = properties.getString("yarn.scheduler.capacity.root.queues");
      if(all_queue_name==null||all_queue_name.trim().length()==0){
        return "获取all_queue_name失败";
      }
      //若队列名称不存在
      if(("," + all_queue_name + ",").indexOf("," + queue_name+",")<0){
        // Wrapping both sides in commas matches whole names only. With queues "default,a1", adding
        // "a" searches ",a," inside ",default,a1,", finds nothing, and appends to give
        // "default,a1,a". Re-submitting an existing queue leaves the list unchanged, so the call
        // also serves as a resize.
        all_queue_name = all_queue_name + "," + queue_name;
      }
      // Capacities are parsed as whole integers; a value such as "12.5" throws
      // NumberFormatException, which the catch turns into the returned message.
      int default_capacity = Integer.parseInt(properties.getString("yarn.scheduler.capacity.root.default.capacity"));
      //获取就的队列分配的资源
      String oldCapacity = null;
      // For an existing queue, its current capacity is added back to the pool before the check, so
      // only the net change is taken from default. Example: default 40, queue q at 20, request 50:
      // pool 60, 50 ≤ 60, default becomes 10 and q becomes 50.
      if(properties.has("yarn.scheduler.capacity.root.<queue_name>.capacity".replace("<queue_name>",queue_name))){
        oldCapacity = properties.getString("yarn.scheduler.capacity.root.<queue_name>.capacity".replace("<queue_name>",queue_name));
      }
      if(oldCapacity!=null&&oldCapacity.trim().length()>0){
        default_capacity += Integer.parseInt(oldCapacity);
      }
      //若新队列的容量大于default的资源，返回资源不足
      if(Integer.parseInt(capacity)>default_capacity){
        return "default 剩余资源" + default_capacity + ",小于要分配的资源" + capacity;
      }
      //如新队列的容量不大于default的资源，则给新队列分配capacity资源，并扣减default资源
      default_capacity = default_capacity - Integer.parseInt(capacity);
      // The default capacity is written as a JSON number, while the queue's own capacity keeps the
      // caller's string form.
      properties.put("yarn.scheduler.capacity.root.default.capacity", default_capacity);
      properties.put("yarn.scheduler.capacity.root.queues", all_queue_name);
      // The queue gets ACL "*" for administration and submission and fixed values: minimum user
      // limit 100, fifo ordering, user limit factor 1. For an existing queue these overwrite
      // whatever it had before.
      properties.put("yarn.scheduler.capacity.root.<queue_name>.acl_administer_queue".replace("<queue_name>", queue_name), "*");
      properties.put("yarn.scheduler.capacity.root.<queue_name>.acl_submit_applications".replace("<queue_name>", queue_name), "*");
      properties.put("yarn.scheduler.capacity.root.<queue_name>.capacity".replace("<queue_name>", queue_name), capacity);
      properties.put("yarn.scheduler.capacity.root.<queue_name>.maximum-capacity".replace("<queue_name>", queue_name), maximum_capacity);
      properties.put("yarn.scheduler.capacity.root.<queue_name>.state".replace("<queue_name>", queue_name), state);
      properties.put("yarn.scheduler.capacity.root.<queue_name>.minimum-user-limit-percent".replace("<queue_name>", queue_name), "100");
      properties.put("yarn.scheduler.capacity.root.<queue_name>.ordering-policy".replace("<queue_name>", queue_name), "fifo");
      properties.put("yarn.scheduler.capacity.root.<queue_name>.user-limit-factor".replace("<queue_name>", queue_name), "1");
      // The tag joins the queue name with a second-resolution timestamp suffix, so each submission
      // for a queue carries a tag that is distinct unless two arrive in the same second.
      DateFormat format = new SimpleDateFormat("-yyyyMMdd_HHmmss");
      String date = format.format(new Date());
      JSONObject desired_config = new JSONObject();
      desired_config.put("type", "capacity-scheduler");
      desired_config.put("tag", queue_name+date);
      desired_config.put("properties", properties);
      JSONObject clusters = new JSONObject();
      // Body shape:
      // {"Clusters":{"desired_config":{"type":"capacity-scheduler","tag":...,"properties":{...}}}},
      // sent with PUT to the base ambariUrl.
      clusters.put("Clusters", new JSONObject().put("desired_config", desired_config));
      LOG.info("addQueuesByRestfull:"+YarnParameter.ambariUrl);
      RestClientPost restClient = new RestClientPost(YarnParameter.ambariUrl,YarnParameter.ambari_username,YarnParameter.ambari_password);
      Map<String,String> clientResult =  restClient.execute("PUT",clusters.toString());
      String msg = clientResult.get("msg");
      LOG.info("添加队列返回值:" + msg);
      return msg;
    } catch (Exception e) {
      LOG.error("创建队列失败",e);
      return e.getMessage() ;
    }
  }
  
  /**
   * Endpoint that posts a command request to ambariUrl plus "/requests/". The service, hosts and
   * component for the resource filter, and the context, command and force-refresh flag, all come
   * from YarnParameter. Only code 200 counts as success.
   */
  @RequestMapping("/refreshQueues")
  @ResponseBody
  public Object refreshQueues(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    getYarnQueuesProps();
    YarnParameter.refreshFields();
    try{
      String refreshUrl = "/requests/";
      JSONObject pramJSON = new JSONObject();
      JSONArray req_res_filters = new JSONArray();
      JSONObject req_res_filters_Value = new JSONObject();
      JSONObject requestInfo = new JSONObject();
      req_res_filters_Value.put("service_name", YarnParameter.requests_service_name);
      req_res_filters_Value.put("hosts", YarnParameter.requests_hosts);
      req_res_filters_Value.put("component_name", YarnParameter.requests_component_name);
      req_res_filters.put(req_res_filters_Value);
      // Keys containing "/" are stored as single literal keys, not as nested objects, so the JSON
      // sent has the slash inside the key name.
      requestInfo.put("parameters/forceRefreshConfigTags",YarnParameter.requests_parameters_forceRefreshConfigTags);
      requestInfo.put("context",YarnParameter.requests_context);
      requestInfo.put("command", YarnParameter.requests_command);
      pramJSON.put("Requests/resource_filters", req_res_filters);
      pramJSON.put("RequestInfo", requestInfo);
      LOG.info("refreshQueues:"+YarnParameter.ambariUrl+refreshUrl);
      LOG.info("params:"+pramJSON.toString());
      RestClientPost restClient = new RestClientPost(YarnParameter.ambariUrl + refreshUrl,YarnParameter.ambari_username,YarnParameter.ambari_password);
      Map<String,String> clientResult =  restClient.execute("POST",pramJSON.toString());
      String msg = clientResult.get("msg");
      LOG.info("刷新队列返回值："+ msg);
      // A 202 reply is reported with success false and an "in progress" message that carries the
      // code. Callers therefore cannot treat every false as a hard failure.
      if("200".equals(clientResult.get("code"))){
        resultMap.put("success",true);
      }else if("202".equals(clientResult.get("code"))){
        resultMap.put("success", false);
        resultMap.put("msg", "正在刷新:" + clientResult.get("code") + ":" + msg);
      }else{
        resultMap.put("success", false);
        resultMap.put("msg", "刷新队列失败:" + clientResult.get("code") + ":" + msg);
      }
    }catch(Exception e){
      LOG.error("刷新队列失败",e);
      resultMap.put("success", false);
      resultMap.put("msg", "刷新队列失败:" + e.getMessage());
    }finally{}
    
    return resultMap;
  }
  
  /**
   * Endpoint that creates an HDFS folder in one of two modes chosen by the isRemoteLogin property.
   * One mode uses HdfsClientJsch with the namenode ip and port plus the dacp username and
   * password. The other uses HdfsClient with nameService, ip, port and remoteUser. Any exception
   * becomes success false with the exception text.
   */
  @RequestMapping("/createHdfsFolder")
  @ResponseBody
  public Object createHdfsFolder(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    String folderPath = request.getParameter("folderPath");
    try{
      String ip = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.ip");
      String port = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.port");
      String isLogin = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.isRemoteLogin");
      // Only the text "true", in any letter case, selects the remote-login mode; a missing
      // property or any other value falls through to HdfsClient.
      if("true".equalsIgnoreCase(isLogin)){
        String user = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.dacp.username");
        String password = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.dacp.password");
        // ip, port, user and password are passed on as read, with no blank check in this branch.
        HdfsClientJsch client = new HdfsClientJsch(ip, port, user, password);
        client.createFolder(folderPath);
        resultMap.put("success", true);
        return resultMap;
      }
      String nameService = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.nameService");
      String user = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.remoteUser");
      // nameService and remoteUser must be non-blank for the HdfsClient mode; each missing one
      // returns its own message naming the property to configure.
      if(nameService==null||nameService.trim().length()==0){
        resultMap.put("success", false);
        resultMap.put("msg", "请配置com.jalnovia.dacp.dps.ocdp4.hadoop.nameService");
        return resultMap;
      }
      if(user==null||user.trim().length()==0){
        resultMap.put("success", false);
        resultMap.put("msg", "请配置com.jalnovia.dacp.dps.ocdp4.hadoop.remoteUser");
        return resultMap;
      }
      HdfsClient hdfsclient = new HdfsClient(nameService,ip,port,user);
      hdfsclient.createFolder(folderPath);
      resultMap.put("success", true);
    }catch(Exception e){
      LOG.error("创建hdfs目录失败"+folderPath,e);
      resultMap.put("success", false);
      resultMap.put("msg", "创建hdfs目录失败" + folderPath + "：" + e.getMessage());
    }finally{}
    
    return resultMap;
  }
  
  /**
   * Endpoint that deletes an HDFS folder through HdfsClient only, using nameService, remoteUser,
   * ip and port; the isRemoteLogin property is not read here. The failure message carries the path
   * but not the exception text.
   */
  @RequestMapping("/dropHdfsFolder")
  @ResponseBody
  public Object dropHdfsFolder(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    String folderPath = request.getParameter("folderPath");
    try{
      String nameService = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.nameService");
      String user = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.remoteUser");
      String ip = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.ip");
      String port = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.port");
      if(nameService==null||nameService.trim().length()==0){
        resultMap.put("success", false);
        resultMap.put("msg", "请配置com.jalnovia.dacp.dps.ocdp4.hadoop.nameService");
        return resultMap;
      }
      if(user==null||user.trim().length()==0){
        resultMap.put("success", false);
        resultMap.put("msg", "请配置com.jalnovia.dacp.dps.ocdp4.hadoop.remoteUser");
        return resultMap;
      }
      HdfsClient hdfsclient = new HdfsClient(nameService,ip,port,user);
      hdfsclient.deleteFolder(folderPath);
      resultMap.put("success", true);
    }catch(Exception e){
      LOG.error("删除hdfs目录失败"+folderPath,e);
      resultMap.put("success", false);
      resultMap.put("msg", "删除hdfs目录失败" + folderPath);
    }finally{}
    
    return resultMap;
  }
  
  /**
   * Endpoint that sets namespace and storage-space quotas on a folder, using the same two modes as
   * folder creation. The remote-login mode here reads the admin username and password properties
   * rather than the dacp ones. Both clients take the arguments in the order path, namespace quota,
   * storage quota.
   */
  @RequestMapping("/setHdfsQuota")
  @ResponseBody
  public Object setHdfsQuota(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    String folderPath = request.getParameter("folderPath");
    String storageSpaceQuotaStr = request.getParameter("storageSpaceQuota");
    String nameSpaceQuotaStr = request.getParameter("nameSpaceQuota");
    try{
      String ip = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.ip");
      String port = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.port");
      String isLogin = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.isRemoteLogin");
      if("true".equalsIgnoreCase(isLogin)){
        String user = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.admin.username");
        String password = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.namenode.admin.password");
        HdfsClientJsch client = new HdfsClientJsch(ip, port, user, password);
        // Missing or non-numeric quota parameters make Long.parseLong throw; the outer catch
        // reports them as a failed quota with the exception text.
        client.setQuota(folderPath,Long.parseLong(nameSpaceQuotaStr),Long.parseLong(storageSpaceQuotaStr));
        resultMap.put("success", true);
        return resultMap;
      }
      String nameService = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.nameService");
      String user = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hadoop.remoteUser");
      if(nameService==null||nameService.trim().length()==0){
        resultMap.put("success", false);
        resultMap.put("msg", "请配置com.jalnovia.dacp.dps.ocdp4.hadoop.nameService");
        return resultMap;
      }
      if(user==null||user.trim().length()==0){
        resultMap.put("success", false);
        resultMap.put("msg", "请配置com.jalnovia.dacp.dps.ocdp4.hadoop.remoteUser");
        return resultMap;
      }
      HdfsClient hdfsclient = new HdfsClient(nameService,ip,port,user);
      // Parsing happens after the client is built but before any call on it, so a bad number still
      // fails before setQuota is invoked.
      long storageSpaceQuota = Long.parseLong(storageSpaceQuotaStr);
      long nameSpaceQuota = Long.parseLong(nameSpaceQuotaStr);
      hdfsclient.setQuota(folderPath, nameSpaceQuota,storageSpaceQuota);
      resultMap.put("success", true);
    }catch(Exception e){
      LOG.error("设置hdfs配额失败" + folderPath,e);
      resultMap.put("success", false);
      resultMap.put("msg", "设置hdfs配额失败" + folderPath + "：" + e.getMessage());
    }finally{}
    
    return resultMap;
  }
  
  /*
   * 远程模式下转发到配置的项目地址，否则按metadbcfg中的连接信息创建
   */
  @RequestMapping("/createHiveDataBase")
  @ResponseBody
  public Object createHiveDataBase(HttpServletRequest request) throws Exception {
    LOG.info("start hive database create");
    Map<String,Object> resultMap = new HashMap<String,Object>();
    String databaseName = request.getParameter("databaseName");
    String hasRemote = request.getParameter("hasRemote");
    String isRemote = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.isHiveRemote");
    // The forwarded call sets hasRemote=true. The receiving instance then skips this branch even
    // if it is also configured as remote, so a request is forwarded at most once and the receiver
    // creates the database locally.
    if("true".equalsIgnoreCase(isRemote)&&!"true".equals(hasRemote)){
      String hiveUrl = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hiveRemoteUrl");
      if(hiveUrl==null||hiveUrl.trim().length()==0){
        resultMap.put("success", false);
        resultMap.put("msg", "请配置远程创建hive数据库的项目地址，如http://127.0.0.1:8081/dacp");
        return resultMap;
      }else{
        LOG.info("start hive database create remoteUrl:"+hiveUrl+"/dps/ocdp4/createHiveDataBase");
        //远程创建hive数据库
        Map<String,String> params = new HashMap<String,String>();
        params.put("databaseName", databaseName);
        params.put("hasRemote", "true");
        // Posts databaseName and hasRemote to the configured base plus the same endpoint path,
        // then relays the remote reply.
        String remoteStr = HttpclientUtil.post(hiveUrl+"/dps/ocdp4/createHiveDataBase", params, "UTF-8");
        LOG.info("远程创建hive数据库返回值："+remoteStr);
        try{
          // The remote reply must be JSON holding both "success" and "msg". JSONObject.get throws
          // on a missing key, and non-JSON text throws as well; either case falls back to a
          // failure that quotes the raw reply.
          JSONObject json = new JSONObject(remoteStr);
          resultMap.put("success", json.get("success"));
          resultMap.put("msg", json.get("msg"));
        }catch(Exception e){
          resultMap.put("success", false);
          resultMap.put("msg", "创建数据库失败:" + remoteStr);
        }finally{}
        
        return resultMap;
      }
    }
    // In local mode this property names the row in metadbcfg that supplies the Hive connection URL
    // and credentials.
    String hiveDbname = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hiveDbname");
    if(hiveDbname==null||hiveDbname.trim().length()==0){
      resultMap.put("success", false);
      resultMap.put("msg", "请配置hive连接dbname：com.jalnovia.dacp.dps.ocdp4.hiveDbname");
      return resultMap;
    }
    try{
      new JdbcTemplate();
      // getDbInfo returns null when no metadbcfg row matches, which is reported separately from
      // connection or DDL errors.
      Map<String,String> dbInfo = this.getDbInfo(hiveDbname);
      if(dbInfo==null){
        resultMap.put("success", false);
        resultMap.put("msg", "未找到数据库信息" + hiveDbname);
        return resultMap;
      }
      String url =  dbInfo.get("url");
      String user =  dbInfo.get("username");
      String pwd =  dbInfo.get("password");
      // Only the URL and username are logged; the decrypted password is passed to HiveClient but
      // not written to the log.
      LOG.info("创建hive数据库连接信息:url:"+url+",username:"+user);
      HiveClient hiveclient = new HiveClient(url,user,pwd);
      hiveclient.createDataBase(databaseName);
      resultMap.put("success", true);
      resultMap.put("msg", "创建成功");
    }catch(Exception e){
      LOG.error("创建hive数据库失败" + databaseName,e);
      resultMap.put("success", false);
      resultMap.put("msg", "创建hive数据库失败" + databaseName);
    }finally{}
    
    return resultMap;
  }
  
  /**
   * Endpoint that drops a Hive database. It follows the same forward-or-local flow as
   * createHiveDataBase, forwarding to the drop path and calling deleteDataBase locally; the
   * success message says the database was deleted.
   */
  @RequestMapping("/dropHiveDataBase")
  @ResponseBody
  public Object dropHiveDataBase(HttpServletRequest request) throws Exception {
    LOG.info("start hive database drop");
    Map<String,Object> resultMap = new HashMap<String,Object>();
    String databaseName = request.getParameter("databaseName");
    String hasRemote = request.getParameter("hasRemote");
    String isRemote = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.isHiveRemote");
    if("true".equalsIgnoreCase(isRemote)&&!"true".equals(hasRemote)){
      String hiveUrl = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hiveRemoteUrl");
      if(hiveUrl==null||hiveUrl.trim().length()==0){
        resultMap.put("success", false);
        resultMap.put("msg", "请配置远程创建hive数据库的项目地址，如http://127.0.0.1:8081/dacp");
        return resultMap;
      }else{
        LOG.info("start hive database create remoteUrl:"+hiveUrl+"/dps/ocdp4/createHiveDataBase");
        //远程删除hive数据库
        Map<String,String> params = new HashMap<String,String>();
        params.put("databaseName", databaseName);
        params.put("hasRemote", "true");
        // The hasRemote=true flag plays the same role as in creation, so the receiving instance
        // drops the database locally instead of forwarding again.
        String remoteStr = HttpclientUtil.post(hiveUrl+"/dps/ocdp4/dropHiveDataBase", params, "UTF-8");
        LOG.info("远程创建hive数据库返回值："+remoteStr);
        try{
          JSONObject json = new JSONObject(remoteStr);
          resultMap.put("success", json.get("success"));
          resultMap.put("msg", json.get("msg"));
        }catch(Exception e){
          resultMap.put("success", false);
          resultMap.put("msg", "删除数据库失败:" + remoteStr);
        }finally{}
        
        return resultMap;
      }
    }
    String hiveDbname = DpsConfig.getInstance().getProperty("com.jalnovia.dacp.dps.ocdp4.hiveDbname");
    if(hiveDbname==null||hiveDbname.trim().length()==0){
      resultMap.put("success", false);
      resultMap.put("msg", "请配置hive连接dbname：com.jalnovia.dacp.dps.ocdp4.hiveDbname");
      return resultMap;
    }
    try{
      new JdbcTemplate();
      Map<String,String> dbInfo = this.getDbInfo(hiveDbname);
      if(dbInfo==null){
        resultMap.put("success", false);
        resultMap.put("msg", "未找到数据库信息" + hiveDbname);
        return resultMap;
      }
      String url =  dbInfo.get("url");
      String user =  dbInfo.get("username");
      String pwd =  dbInfo.get("password");
      LOG.info("创建hive数据库连接信息:url:"+url+",username:"+user);
      HiveClient hiveclient = new HiveClient(url,user,pwd);
      hiveclient.deleteDataBase(databaseName);
      resultMap.put("success", true);
      resultMap.put("msg", "删除成功");
    }catch(Exception e){
      LOG.error("创建hive数据库失败" + databaseName,e);
      resultMap.put("success", false);
      resultMap.put("msg", "创建hive数据库失败" + databaseName);
    }finally{}
    
    return resultMap;
  }
  
  /**
   * Endpoint that creates, with POST to rangerUrl, a policy granting read and write recursively on
   * folderPath. The group value is placed in both the groups and the users list, with
   * delegateAdmin on. Only code 200 counts as success; the new policy id is not copied into the
   * result.
   */
  @RequestMapping("/auditHdfsPolicy")
  @ResponseBody
  public Object auditHdfs(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    YarnParameter.refreshFields();
    String folderPath = request.getParameter("folderPath");
    String group = request.getParameter("group");
    
    try{
      JSONObject params = new JSONObject();
      JSONArray policyItems = new JSONArray();
      JSONObject resources = new JSONObject();
      DateFormat format = new SimpleDateFormat("-yyyyMMdd_HHmmss");
      String date = format.format(new Date());
      // The name adds a timestamp suffix to ranger_name and the group, so each call creates a
      // separately named policy instead of reusing one.
      params.put("name", YarnParameter.ranger_name+"_"+group+date);
      params.put("description", YarnParameter.ranger_description);
      params.put("service", YarnParameter.ranger_hadoop_service);
      // Only "true", in any case, enables the flag; a null or other value yields false. The audit
      // flag below follows the same rule.
      params.put("isEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isEnabled));
      params.put("isAuditEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isAuditEnabled));
      params.put("policyItems", policyItems);
      params.put("resources", resources);
      // ranger_version must be an integer string; anything else throws and the catch reports an
      // HDFS grant failure.
      params.put("version", Integer.parseInt(YarnParameter.ranger_version));
      //policy items json
        JSONObject items = new JSONObject();
        JSONArray accesses = new JSONArray();
        accesses.put(new JSONObject().put("isAllowed", true).put("type", "read"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "write"));
        items.put("accesses", accesses);
        items.put("conditions", new JSONArray());
        items.put("delegateAdmin", true);
        items.put("groups", new JSONArray().put(group));
        items.put("users", new JSONArray().put(group)); 
      policyItems.put(items);
      //resources json
        resources.put("path", new JSONObject()
                  .put("isRecursive", true)
                  .put("values", new JSONArray().put(folderPath))
                  .put("isExcludes", false)
                  );
      LOG.info("auditHdfsPolicy:"+YarnParameter.rangerUrl);
      RestClientPost restClient = new RestClientPost(YarnParameter.rangerUrl,YarnParameter.ranger_username,YarnParameter.ranger_password);
      LOG.info("hdfs授权:" + params.toString());
      Map<String,String> clientResult =  restClient.execute("POST",params);
      String msg = clientResult.get("msg");
      LOG.info("hdfs授权返回值："+ msg);
      LOG.info("授权yarn队列返回值："+ msg);
      if("200".equals(clientResult.get("code"))){
        resultMap.put("success",true);
      }else{
        resultMap.put("success", false);
        resultMap.put("msg", "授权hdfs失败" + msg);
      }
    }catch(Exception e){
      LOG.error("授权hdfs失败"+folderPath,e);
      resultMap.put("success", false);
      resultMap.put("msg", "授权hdfs失败"+folderPath);
    }finally{}
    
    return resultMap;
  }
  
  /*
   * 按policy id更新已有的hdfs policy
   */
  @RequestMapping("/refreshHdfsPolicy")
  @ResponseBody
  public Object refreshHdfs(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    YarnParameter.refreshFields();
    String folderPath = request.getParameter("folderPath");
    String group = request.getParameter("group");
    String id = request.getParameter("id");//policy id
    
    try{
      JSONObject params = new JSONObject();
      JSONArray policyItems = new JSONArray();
      JSONObject resources = new JSONObject();
      DateFormat format = new SimpleDateFormat("-yyyyMMdd_HHmmss");
      String date = format.format(new Date());
      params.put("name", YarnParameter.ranger_name+"_"+group+date);
      params.put("description", YarnParameter.ranger_description);
      params.put("service", YarnParameter.ranger_hadoop_service);
      params.put("isEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isEnabled));
      params.put("isAuditEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isAuditEnabled));
      params.put("policyItems", policyItems);
      params.put("resources", resources);
      params.put("version", Integer.parseInt(YarnParameter.ranger_version));
      //policy items json
        JSONObject items = new JSONObject();
        JSONArray accesses = new JSONArray();
        accesses.put(new JSONObject().put("isAllowed", true).put("type", "read"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "write"));
        items.put("accesses", accesses);
        items.put("conditions", new JSONArray());
        items.put("delegateAdmin", true);
        items.put("groups", new JSONArray().put(group));
        // Creation put the group name into users as well; this body sends an empty users list and
        // grants only through the group.
        items.put("users", new JSONArray()); 
      policyItems.put(items);
      //resources json
        resources.put("path", new JSONObject()
                  .put("isRecursive", true)
                  .put("values", new JSONArray().put(folderPath))
                  .put("isExcludes", false)
                  );
      LOG.info("refreshHdfsPolicy:"+YarnParameter.rangerUrl + "/" + id);
      RestClientPost restClient = new RestClientPost(YarnParameter.rangerUrl + "/" + id,YarnParameter.ranger_username,YarnParameter.ranger_password);
      LOG.info("hdfs权限刷新:" + params.toString());
      Map<String,String> clientResult =  restClient.execute("PUT",params);
      String msg = clientResult.get("msg");
      LOG.info("hdfs权限刷新返回值："+ msg);
      LOG.info("授权yarn队列返回值："+ msg);
      if("200".equals(clientResult.get("code"))){
        resultMap.put("success",true);
      }else{
        resultMap.put("success", false);
        resultMap.put("msg", "授权hdfs失败" + msg);
      }
    }catch(Exception e){
      LOG.error("授权hdfs失败"+id,e);
      resultMap.put("success", false);
      resultMap.put("msg", "授权hdfs失败"+id);
    }finally{}
    
    return resultMap;
  }
  
  
  
  /**
   * Endpoint that POSTs a Hive policy giving the group seven access types (select, update, create,
   * drop, alter, index, lock) on one database. The database entry is combined with wildcard table
   * and column entries; the group value is again used as both group and user.
   */
  @RequestMapping("/auditHivePolicy")
  @ResponseBody
  public Object auditHivePolicy(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    YarnParameter.refreshFields();
    String group = request.getParameter("group");
    String databaseName = request.getParameter("databaseName");
    
    try{
      JSONObject params = new JSONObject();
      JSONArray policyItems = new JSONArray();
      JSONObject resources = new JSONObject();
      DateFormat format = new SimpleDateFormat("-yyyyMMdd_HHmmss");
      String date = format.format(new Date());
      params.put("name", YarnParameter.ranger_name+"_"+group+date);
      params.put("description", YarnParameter.ranger_description);
      params.put("service", YarnParameter.ranger_hive_service);
      params.put("isEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isEnabled));
      params.put("isAuditEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isAuditEnabled));
      params.put("policyItems", policyItems);
      params.put("resources", resources);
      params.put("version", Integer.parseInt(YarnParameter.ranger_version));
      //policy items json
        JSONObject items = new JSONObject();
        JSONArray accesses = new JSONArray();
        accesses.put(new JSONObject().put("isAllowed", true).put("type", "select"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "update"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "create"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "drop"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "alter"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "index"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "lock"));
        items.put("accesses", accesses);
        items.put("conditions", new JSONArray());
        items.put("delegateAdmin", true);
        items.put("groups", new JSONArray().put(group));
        items.put("users", new JSONArray().put(group)); 
      policyItems.put(items);
      //resources json
        resources.put("database", new JSONObject()
                  .put("values", new JSONArray().put(databaseName))
                  .put("isExcludes", false)
                  );
        // The "*" table and column values extend the grant to every table and column of the named
        // database.
        resources.put("table", new JSONObject()
                  .put("values", new JSONArray().put("*"))
                  .put("isExcludes", false)
                  );
        resources.put("column", new JSONObject()
                  .put("values", new JSONArray().put("*"))
                  .put("isExcludes", false)
                  );
      LOG.info("auditHivePolicy:"+YarnParameter.rangerUrl);
      RestClientPost restClient = new RestClientPost(YarnParameter.rangerUrl,YarnParameter.ranger_username,YarnParameter.ranger_password);
      LOG.info("hive库表授权:" + params.toString());
      Map<String,String> clientResult =  restClient.execute("POST",params);
      String msg = clientResult.get("msg");
      LOG.info("hive库表授权返回值："+ msg);
      if("200".equals(clientResult.get("code"))){
        resultMap.put("success",true);
      }else{
        resultMap.put("success", false);
        resultMap.put("msg", "授权hive失败" + msg);
      }
    }catch(Exception e){
      LOG.error("授权hive失败",e);
      resultMap.put("success", false);
      resultMap.put("msg", "授权hive失败");
    }finally{}
    
    return resultMap;
  }
  
  /*
   * 对库中选择的表列表授权，一次对一个用户授权，若是第二次对同一个用户授权，则为更新
   * 会自己查询是否有此用户已授权的库表，然后加上本次，若传的table为空，则为结束授权
   */
  public static Map<String,Object> auditHiveTableSelectPolicy(String username,String database,List<String> tables,String grantType){
    Map<String,Object> resultMap = new HashMap<String,Object>();
    if(username==null||database==null||tables==null||(!("grant".equals(grantType)||"revoke".equals(grantType)))){
      resultMap.put("success", false);
      resultMap.put("msg", "传入参数异常");
      return resultMap;
    }
    YarnParameter.refreshFields();
    // The fixed naming scheme gives one policy per user and database pair; the same string keys
    // the local ocdp_ranger_policy row.
    String policyName = "dacp-select-"+database+"-"+username;//policy名称
    String remoteType = "POST";//远程调用方式
    
    try{
      //先找已授权的库表名列表
      String id = getDBPolicyId(policyName);
      JSONArray tableJson = null;
      if(id!=null&&id.length()>0){
        //查询
        Map<String,String> policyInfo = getPolicy(id);
        // If the remote GET does not return 200, tableJson stays null and remoteType stays POST.
        // The method then acts as if no policy existed: a grant creates a new one and a revoke
        // fails.
        if("200".equals(policyInfo.get("code"))){
          remoteType = "PUT";
          //按grantType生成table
          JSONObject policyJson = new JSONObject(policyInfo.get("msg"));
          // Guards against a local id that now points at a differently named remote policy;
          // nothing is changed in that case.
          if(!policyName.equals(policyJson.getString("name"))){
            resultMap.put("success", false);
            resultMap.put("msg", "表ocdp_ranger_policy中hive policy，id="+id+"与ranger中的策略名不一致");
            return resultMap;
          }
          // A policy without a table resource makes getJSONObject throw, and the catch reports a
          // Hive grant failure.
          tableJson = policyJson.getJSONObject("resources").getJSONObject("table").getJSONArray("values");
          int len = tableJson.length();
          int i = 0;
          // Requested names are upper-cased so matching against existing entries ignores case;
          // duplicates in the request collapse into one entry.
          Set<String> tset = new HashSet<String>();
          for(i=0;i<tables.size();i++){
            tset.add(tables.get(i).toUpperCase());
          }
          //整理旧库中的表（剔除时去掉已有表配置，新增时保留已有表配置，再加上新的表列表）
          List<String> oldTables = new ArrayList<String>();
          // Example: existing [A,B], grant [b,C]: tset {B,C}; A is kept, B is matched, removed
          // from tset and kept, giving [A,B]; C is added later, giving [A,B,C]. Revoke [b] on
          // [A,B]: A is kept, B is matched and left out, giving [A], and the shorter length
          // triggers an update.
          for(i=0;i<len;i++){
            String tablename = tableJson.getString(i);
            if(tset.contains(tablename.toUpperCase())){
              //曾经已授权，本次若要授权，可不需要再加，若要剔除，就不需再放oldTable中
              tset.remove(tablename.toUpperCase());//删除已授权了的表
              // For a revoke a matched table is left out, which is how it is removed from the
              // policy.
              if("grant".equals(grantType))oldTables.add(tablename);
            }else{
              //从原来的授权库表中删除
              oldTables.add(tablename);
            }
          }
          tableJson = new JSONArray(oldTables);
          if("grant".equals(grantType)){
            // A grant where every requested table is already present returns success without any
            // remote call.
            if(tset.size()==0){
              resultMap.put("success", true);
              resultMap.put("msg", "授权成功");
              return resultMap;
            }
            //若是授权，将新的表加到原库表授权中
            Iterator<String> it = tset.iterator();
            while(it.hasNext()){
              tableJson.put(it.next());
            }
          }else if("revoke".equals(grantType)){
            //若是取消，取消就是将旧授权信息剔除所要授权的表
            if(tableJson.length()==len){
              //若删除后与原来长度不变，则本来就没授权
              resultMap.put("success", true);
              // Reached when a revoke matched none of the stored tables: the list is unchanged, so
              // success is reported without a remote call.
              resultMap.put("msg", "取消授权成功");
              return resultMap;
            }
          }
        }
      }
      
      // tableJson is still null when no local id was found or the remote GET failed. A grant then
      // uses the caller's list as given, without upper-casing or removing duplicates.
      if(tableJson==null){
        //未找到或未授权
        if("revoke".equals(grantType)){
          resultMap.put("success", false);
          resultMap.put("msg", "取消授权失败，策略未找到id:"+id);
          return resultMap;
         }else if("grant".equals(grantType)){
           tableJson = new JSONArray(tables);
         }
      }
      //若最终授权表为空，则删除此policy
      if(tableJson.length()==0){
        // An empty final list with no id comes from a grant of zero tables; with an id it comes
        // from a revoke that removed every remaining table.
        if(id==null){
          //无表可授权，也无策略可删
          resultMap.put("success", true);
          resultMap.put("msg", "授权成功");
          return resultMap;
        }
        // The remote policy is deleted first, and the local row is removed only when the delete
        // returns a code starting with "2". A null code throws here and ends in the catch as a
        // failure.
        Map<String,String> deleteInfo = deletePolicy(id);
        if(deleteInfo.get("code").startsWith("2")){
          //仅在删除时删除数据库记录
          deleteDBPolicy(policyName,"HIVE");
          resultMap.put("success", true);
          resultMap.put("msg", "取消授权成功");
          return resultMap;
        }
      }
      
      // The body grants only select, to the single user with an empty groups list, on the
      // database, the computed tables and all columns. The name is policyName, so the name check
      // on later calls can match it.
      JSONObject params = new JSONObject();
      JSONArray policyItems = new JSONArray();
      JSONObject resources = new JSONObject();
      params.put("name", policyName);
      params.put("description", YarnParameter.ranger_description);
      params.put("service", YarnParameter.ranger_hive_service);
      params.put("isEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isEnabled));
      params.put("isAuditEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isAuditEnabled));
      params.put("policyItems", policyItems);
      params.put("resources", resources);
      params.put("version", Integer.parseInt(YarnParameter.ranger_version));
      //policy items json
        JSONObject items = new JSONObject();
        JSONArray accesses = new JSONArray();
          accesses.put(new JSONObject().put("isAllowed", true).put("type", "select"));
        items.put("accesses", accesses);
        items.put("conditions", new JSONArray());
        items.put("delegateAdmin", true);
        items.put("groups", new JSONArray());
        items.put("users", new JSONArray().put(username)); 
      policyItems.put(items);
      //resources json
        resources.put("database", new JSONObject()
                  .put("values", new JSONArray().put(database))
                  .put("isExcludes", false)
                  );
        resources.put("table", new JSONObject()
                  .put("values", tableJson)
                  .put("isExcludes", false)
                  );
        resources.put("column", new JSONObject()
                  .put("values", new JSONArray().put("*"))
                  .put("isExcludes", false)
                  );
      String rangerUrl = YarnParameter.rangerUrl;
      // An update addresses the policy by id in the path; a new policy is posted to the base URL.
      if("PUT".equals(remoteType))rangerUrl +="/"+id;//修改要加id
      LOG.info("auditHivePolicy:"+rangerUrl);
      RestClientPost restClient = new RestClientPost(rangerUrl,YarnParameter.ranger_username,YarnParameter.ranger_password);
      LOG.info("hive库表授权:" + params.toString());
      Map<String,String> clientResult =  restClient.execute(remoteType,params);//修改用PUT
      String msg = clientResult.get("msg");
      LOG.info("hive库表授权返回值："+ msg);
      // On 200 the response body is parsed and its "id" read. Only a newly created policy is
      // written to the local table, because an update keeps the id already stored there.
      if("200".equals(clientResult.get("code"))){
        //新增时记录存在数据库表，查询时验证数据库记录
        id = String.valueOf(new JSONObject(msg).get("id"));
        resultMap.put("success", true);
        if("POST".equals(remoteType)){//新
          insertDBPolicy(policyName,id,"HIVE","dacp授权"+username+"用户的"+database+"库表查询权限");
        }
        resultMap.putAll(clientResult);
      }else{
        resultMap.put("success", false);
        resultMap.put("msg", "授权hive失败" + msg);
      }
    }catch(Exception e){
      LOG.error("授权hive失败",e);
      resultMap.put("success", false);
      resultMap.put("msg", "授权hive失败");
    }finally{}
    
    return resultMap;
  }
  
  /**
   * Returns the id of the first HIVE row with this policy name, or null when none exists. The cast
   * requires the driver to return the column as a String.
   */
  private static String getDBPolicyId(String policyName) {
    JdbcTemplate jt = new JdbcTemplate();
    String sql="select id from ocdp_ranger_policy where policy_name=? and type='HIVE'";
    List<Map<String,Object>> list = jt.queryForList(sql,new Object[]{policyName});
    if(list!=null&&list.size()>0){
      return (String)list.get(0).get("id");
    }
    return null;
  }
  
  /**
   * Removes every row with the given name and type, not only the first.
   */
  private static void deleteDBPolicy(String policyName,String type) {
    JdbcTemplate jt = new JdbcTemplate();
    String sql="delete from ocdp_ranger_policy where policy_name=? and type=?";
    jt.update(sql,new Object[]{policyName,type});
  }
  
  /**
   * Called only after a successful POST, so one row is added for each remote policy this class
   * creates.
   */
  private static void insertDBPolicy(String policyName,String id,String type,String remark) {
    JdbcTemplate jt = new JdbcTemplate();
    String sql="insert into ocdp_ranger_policy(policy_name,id,type,remark)values(?,?,?,?)";
    jt.update(sql,new Object[]{policyName,id,type,remark});
  }
  
  /*
   * 按policy id更新已有的hive policy
   */
  @RequestMapping("/refreshHivePolicy")
  @ResponseBody
  public Object refreshHivePolicy(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    YarnParameter.refreshFields();
    String group = request.getParameter("group");
    String database = request.getParameter("database");
    String id = request.getParameter("id");//policy id
    
    try{
      JSONObject params = new JSONObject();
      JSONArray policyItems = new JSONArray();
      JSONObject resources = new JSONObject();
      DateFormat format = new SimpleDateFormat("-yyyyMMdd_HHmmss");
      String date = format.format(new Date());
      params.put("name", YarnParameter.ranger_name+"_"+group+date);
      params.put("description", YarnParameter.ranger_description);
      params.put("service", YarnParameter.ranger_hive_service);
      params.put("isEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isEnabled));
      params.put("isAuditEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isAuditEnabled));
      params.put("policyItems", policyItems);
      params.put("resources", resources);
      params.put("version", Integer.parseInt(YarnParameter.ranger_version));
      //policy items json
        JSONObject items = new JSONObject();
        JSONArray accesses = new JSONArray();
        accesses.put(new JSONObject().put("isAllowed", true).put("type", "select"))
        .put(new JSONObject().put("isAllowed", true).put("type", "update"))
        .put(new JSONObject().put("isAllowed", true).put("type", "create"))
        .put(new JSONObject().put("isAllowed", true).put("type", "drop"))
        .put(new JSONObject().put("isAllowed", true).put("type", "alter"))
        .put(new JSONObject().put("isAllowed", true).put("type", "index"))
        .put(new JSONObject().put("isAllowed", true).put("type", "lock"));
        items.put("accesses", accesses);
        items.put("conditions", new JSONArray());
        items.put("delegateAdmin", true);
        items.put("groups", new JSONArray().put(group));
        items.put("users", new JSONArray()); 
        policyItems.put(items);
        //resources json
        resources.put("database", new JSONObject()
            .put("values", new JSONArray().put(database))
            .put("isExcludes", false)
            );
      LOG.info("refreshHivePolicy:"+YarnParameter.rangerUrl + "/" + id);
      RestClientPost restClient = new RestClientPost(YarnParameter.rangerUrl + "/" + id,YarnParameter.ranger_username,YarnParameter.ranger_password);
      LOG.info("hive库表权限更新:" + params.toString());
      Map<String,String> clientResult =  restClient.execute("PUT",params);
      String msg = clientResult.get("msg");
      LOG.info("hive库表权限更新返回值："+ msg);
      LOG.info("授权yarn队列返回值："+ msg);
      if("200".equals(clientResult.get("code"))){
        resultMap.put("success",true);
      }else{
        resultMap.put("success", false);
        resultMap.put("msg", "更新hive权限失败" + msg + id);
      }
    }catch(Exception e){
      LOG.error("更新hive权限失败"+id,e);
      resultMap.put("success", false);
      resultMap.put("msg", "更新hive权限失败"+id);
    }finally{}
    
    return resultMap;
  }
  
  @RequestMapping("/auditYarnPolicy")
  @ResponseBody
  public Object auditYarnPolicy(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    YarnParameter.refreshFields();
    String queue_name = request.getParameter("queue_name");
    String group = request.getParameter("group");
    
    try{
      JSONObject params = new JSONObject();
      JSONArray policyItems = new JSONArray();
      JSONObject resources = new JSONObject();
      DateFormat format = new SimpleDateFormat("-yyyyMMdd_HHmmss");
      String date = format.format(new Date());
      // Unlike the HDFS and Hive policies, the name is built from the queue name plus a timestamp
      // suffix, not from the group.
      params.put("name", YarnParameter.ranger_name+"_"+queue_name+date);
      params.put("description", YarnParameter.ranger_description);
      params.put("service", YarnParameter.ranger_yarn_service);
      params.put("isEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isEnabled));
      params.put("isAuditEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isAuditEnabled));
      params.put("policyItems", policyItems);
      params.put("resources", resources);
      params.put("version", Integer.parseInt(YarnParameter.ranger_version));
      //policy items json
        JSONObject items = new JSONObject();
        JSONArray accesses = new JSONArray();
        accesses.put(new JSONObject().put("isAllowed", true).put("type", "submit-app"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "admin-queue"));
        items.put("accesses", accesses);
        items.put("conditions", new JSONArray());
        items.put("delegateAdmin", true);
        items.put("groups", new JSONArray().put(group));
        items.put("users", new JSONArray().put(group)); 
      // The queue resource that follows addresses the queue as a direct child of root, the level
      // at which addQueuesByRestfull registers queues.
      policyItems.put(items);
      //resources json
        resources.put("queue", new JSONObject()
                  .put("isRecursive", true)
                  .put("values", new JSONArray().put("root."+queue_name))
                  .put("isExcludes", false)
                  );
      LOG.info("auditYarnPolicy:"+YarnParameter.rangerUrl);
      RestClientPost restClient = new RestClientPost(YarnParameter.rangerUrl,YarnParameter.ranger_username,YarnParameter.ranger_password);
      LOG.info("授权yarn队列:" + params.toString());
      Map<String,String> clientResult =  restClient.execute("POST",params);
      String msg = clientResult.get("msg");
      LOG.info("授权yarn队列返回值："+ msg);
      if("200".equals(clientResult.get("code"))){
        resultMap.put("success",true);
        JSONObject json = new JSONObject(msg);
        resultMap.put("id", json.get("id"));
      }else{
        resultMap.put("success", false);
        resultMap.put("msg", "授权yarn队列失败" + queue_name + ":" + msg);
      }
    }catch(Exception e){
      LOG.error("授权yarn队列失败"+queue_name,e);
      resultMap.put("success", false);
      resultMap.put("msg", "授权yarn队列失败"+queue_name);
    }finally{}
    
    return resultMap;
  }
  
  /*
   * 按policy id更新已有的yarn队列policy
   */
  @RequestMapping("/refreshYarnPolicy")
  @ResponseBody
  public Object refreshYarnPolicy(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    YarnParameter.refreshFields();
    String queue_name = request.getParameter("queue_name");
    String group = request.getParameter("group");
    String id = request.getParameter("id");//policy id
    
    try{
      JSONObject params = new JSONObject();
      JSONArray policyItems = new JSONArray();
      JSONObject resources = new JSONObject();
      DateFormat format = new SimpleDateFormat("-yyyyMMdd_HHmmss");
      String date = format.format(new Date());
      params.put("name", YarnParameter.ranger_name+"_"+queue_name+date);
      params.put("description", YarnParameter.ranger_description);
      params.put("service", YarnParameter.ranger_yarn_service);
      params.put("isEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isEnabled));
      params.put("isAuditEnabled", "true".equalsIgnoreCase(YarnParameter.ranger_isAuditEnabled));
      params.put("policyItems", policyItems);
      params.put("resources", resources);
      params.put("version", Integer.parseInt(YarnParameter.ranger_version));
      //policy items json
        JSONObject items = new JSONObject();
        JSONArray accesses = new JSONArray();
        accesses.put(new JSONObject().put("isAllowed", true).put("type", "submit-app"))
                 .put(new JSONObject().put("isAllowed", true).put("type", "admin-queue"));
        items.put("accesses", accesses);
        items.put("conditions", new JSONArray());
        items.put("delegateAdmin", true);
        items.put("groups", new JSONArray().put(group));
        items.put("users", new JSONArray()); 
      policyItems.put(items);
      //resources json
        resources.put("queue", new JSONObject()
                  .put("isRecursive", true)
                  .put("values", new JSONArray().put("root."+queue_name))
                  .put("isExcludes", false)
                  );
      LOG.info("refreshYarnPolicy:"+YarnParameter.rangerUrl + "/" + id);
      RestClientPost restClient = new RestClientPost(YarnParameter.rangerUrl + "/" + id,YarnParameter.ranger_username,YarnParameter.ranger_password);
      LOG.info("刷新yarn队列权限:" + params.toString());
      Map<String,String> clientResult =  restClient.execute("PUT",params);
      String msg = clientResult.get("msg");
      LOG.info("刷新yarn队列权限返回值："+ msg);
      if("200".equals(clientResult.get("code"))){
        resultMap.put("success",true);
      }else{
        resultMap.put("success", false);
        resultMap.put("msg", "更新yarn队列失败" + id + msg);
      }
    }catch(Exception e){
      LOG.error("更新yarn队列失败"+id,e);
      resultMap.put("success", false);
      resultMap.put("msg", "更新yarn队列失败"+id);
    }finally{}
    
    return resultMap;
  }
  
  @RequestMapping("/deletePolicy")
  @ResponseBody
  public Object deletePolicy(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    String id = request.getParameter("id");
    
    try{
      Map<String,String> clientResult =  deletePolicy(id);
      String msg = clientResult.get("msg");
      LOG.info("删除arn队列权限返回值："+ msg);
      // Appending "" turns a missing code into the text "null", so a missing code is reported as a
      // failure instead of throwing.
      String code = clientResult.get("code")+"";
      if(code.startsWith("2")){
        resultMap.put("success",true);
      }else{
        resultMap.put("success", false);
        resultMap.put("msg", "删除ranger policy失败："+id+",error:"+msg);
      }
    }catch(Exception e){
      LOG.error("删除yarn队列失败"+id,e);
      resultMap.put("success", false);
      resultMap.put("msg", "删除ranger policy失败："+id);
    }finally{}
    
    return resultMap;
  }
  
  @RequestMapping("/getPolicy")
  @ResponseBody
  public Object getPolicy(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    YarnParameter.refreshFields();
    String id = request.getParameter("id");
    try{
      Map<String,String> clientResult =  getPolicy(id);
      String msg = clientResult.get("msg");
      LOG.info("查询ranger返回信息："+ msg);
      resultMap.put("success", true);
      resultMap.put("msg", msg);
      resultMap.put("code", clientResult.get("code"));
    }catch(Exception e){
      LOG.error("查询ranger信息失败："+id,e);
      resultMap.put("success", false);
      resultMap.put("msg", "查询ranger信息失败："+id);
    }finally{}
    
    return resultMap;
  }
  /**
   * Issues a GET to rangerUrl plus "/" plus id and returns the client's map, whose "code" and
   * "msg" entries callers read. It does not refresh YarnParameter itself; both callers here do so
   * beforehand.
   */
  public static Map<String,String> getPolicy(String id) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("id", id);
    LOG.info("getPolicy:"+YarnParameter.rangerUrl + "/" + id);
    RestClientPost restClient = new RestClientPost(YarnParameter.rangerUrl + "/" + id,YarnParameter.ranger_username,YarnParameter.ranger_password);
    LOG.info("查看资源信息:" + params.toString());
    return restClient.execute("GET",params);
  }
  /**
   * Issues a DELETE to rangerUrl plus "/" plus id and returns the client's map. The HTTP endpoint
   * and auditHiveTableSelectPolicy both call it, the latter when a revoke leaves no tables.
   */
  public static Map<String,String> deletePolicy(String id) {
    Map<String,String> params = new HashMap<String,String>();
    params.put("id", id);
    LOG.info("deletePolicy:"+YarnParameter.rangerUrl + "/" + id);
    RestClientPost restClient = new RestClientPost(YarnParameter.rangerUrl + "/" + id,YarnParameter.ranger_username,YarnParameter.ranger_password);
    LOG.info("查看资源信息:" + params.toString());
    return restClient.execute("DELETE",params);
  }
  
  
  /**
   * Looks up a row in data_trans_ftpserv by servname and returns the first match with every value
   * turned into text; an SQL NULL becomes the text "null". Returns null when no row matches.
   */
  public Map<String,String> getServerInfo(JdbcTemplate jdbcTemplate,String serverCode){
    String sql = "select ip,ftptype,port,workdir,username,password from data_trans_ftpserv where servname=?";
    List<Map<String,Object>> serverlist = jdbcTemplate.queryForList(sql, new String[]{serverCode}, new int[]{Types.VARCHAR});
    if(serverlist==null||serverlist.size()==0)return null;
    Map<String,Object> serverMap = serverlist.get(0);
    Map<String,String> result = new HashMap<String,String>();
    for(String key:serverMap.keySet()){
      result.put(key, serverMap.get(key)+"");
    }
    return result;
  }
  
  /**
   * Looks up a row in metadbcfg by dbname and returns the first match as text values, with the
   * password column decrypted by DesCipher. The key is matched ignoring case because column-name
   * case depends on the driver. Returns null when no row matches.
   */
  public Map<String,String> getDbInfo(String dbname){
    JdbcTemplate template = new JdbcTemplate();
    String sql = "select url,jndiname,username,password from metadbcfg where dbname=?";
    List<Map<String,Object>> dbList = template.queryForList(sql, new String[]{dbname}, new int[]{Types.VARCHAR});
    if(dbList==null||dbList.size()==0) return null;
    Map<String,Object> dbMap = dbList.get(0);
    Map<String,String> result = new HashMap<String,String>();
    for(String key:dbMap.keySet()){
      if("password".equalsIgnoreCase(key)){
        //将密码解密
        String password = dbMap.get(key)+"";
        password = DesCipher.decrypt(password);
        result.put(key, password);
      }else{
        result.put(key, dbMap.get(key)+"");
      }
    }
    return result;
  }
  
  /*
   * 查询当前capacity-scheduler的属性，失败返回null
   */
  public JSONObject getYarnQueuesProps(){
    JSONObject props=null;
    try{
      JSONObject yarnJson = getYarnQueues();
      props = yarnJson.getJSONArray("items").getJSONObject(0).getJSONObject("properties");
    }catch(Exception e){
      LOG.error("获取队列信息失败",e);
      props=null;
    }finally{
      
    }
    return props;
  }
  
  /*
   * 查询当前版本的capacity-scheduler配置，失败返回null
   */
  public JSONObject getYarnQueues(){
    JSONObject yarnJson=null;
    YarnParameter.refreshFields();
    try{
      String hostRolesUrl = "/hosts/{yarn resource manager hsot}/host_components/RESOURCEMANAGER?fields=HostRoles/actual_configs/capacity-scheduler";
      hostRolesUrl = hostRolesUrl.replace("{yarn resource manager hsot}", YarnParameter.requests_hosts);
      LOG.info("hostRolesUrl:"+YarnParameter.ambariUrl + hostRolesUrl);
      RestClientPost restClient = new RestClientPost(YarnParameter.ambariUrl + hostRolesUrl,YarnParameter.ambari_username,YarnParameter.ambari_password);
      Map<String,String> clientResult =  restClient.execute("GET","{}");
      String msg = clientResult.get("msg");
      LOG.info("获取队列编号："+ msg);
      JSONObject hostJson = new JSONObject(msg);
      // The "default" entry under HostRoles.actual_configs.capacity-scheduler is the tag that the
      // second request substitutes into its query.
      String version = hostJson.getJSONObject("HostRoles").getJSONObject("actual_configs").getJSONObject("capacity-scheduler").getString("default");
      //有了版本，去获取具体属性信息
      String yarnInfoUrl = "/configurations?type=capacity-scheduler&tag={config version}";
      yarnInfoUrl = yarnInfoUrl.replace("{config version}", version);
      LOG.info("yarnInfoUrl:"+YarnParameter.ambariUrl + yarnInfoUrl);
      restClient = new RestClientPost(YarnParameter.ambariUrl + yarnInfoUrl,YarnParameter.ambari_username,YarnParameter.ambari_password);
      clientResult =  restClient.execute("GET","{}");
      msg = clientResult.get("msg");
      LOG.info("获取队列信息："+ msg);
      yarnJson = new JSONObject(msg);
    }catch(Exception e){
      LOG.error("获取队列信息失败",e);
      yarnJson=null;
    }finally{
      
    }
    return yarnJson;
  }
  
  /**
   * Endpoint that summarises queue capacities: rootCapacity, a "capacities" string of
   * name,capacity pairs joined by "|", and the full configuration JSON as msg. For example, queues
   * "default,q1" at 60 and 40 give "default,60|q1,40". There is no catch, so a queue listed
   * without a capacity key makes getString throw out of the handler.
   */
  @RequestMapping("/getYarnInfos")
  @ResponseBody
  public Object getYarnInfos(HttpServletRequest request) throws Exception {
    Map<String,Object> resultMap = new HashMap<String,Object>();
    JSONObject yarnJson = getYarnQueues();
    if(yarnJson==null){
      resultMap.put("success", false);
      resultMap.put("msg", "获取队列信息失败");
    }
    else{
      resultMap.put("success", true);
      JSONObject props = yarnJson.getJSONArray("items").getJSONObject(0).getJSONObject("properties");
      String all_queue_name = props.getString("yarn.scheduler.capacity.root.queues");
      String rootCapacity = props.getString("yarn.scheduler.capacity.root.capacity");
      String[] queues = all_queue_name.split(",");
      StringBuffer capacities = new StringBuffer();
      for(int i=0;i<queues.length;i++){
        String queue = queues[i];
        String capacity = props.getString("yarn.scheduler.capacity.root."+queue+".capacity");
        if(i==0)capacities.append(queue+","+capacity);
        else capacities.append("|").append(queue+","+capacity);
      }
      resultMap.put("rootCapacity", rootCapacity);
      resultMap.put("capacities", capacities);
      resultMap.put("msg", yarnJson.toString());
    }
    return resultMap;
  }
  
  
  public static void main(String[] args){
    JSONArray array = new JSONArray("[\"1\",\"2\",\"3\"]");
    System.out.println(array.toString().replaceAll("^\\[", ",").replaceAll("\\]$", ","));
    array.remove(2);
    array.put("33");
    System.out.println(array.toString());
  }
}
