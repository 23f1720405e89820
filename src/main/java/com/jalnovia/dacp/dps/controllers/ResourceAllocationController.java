/*
 * Forwards resource-allocation requests from the web UI to external REST services and returns the
 * text they send back. The group and user handlers build a path from the configured base url and
 * the group (and user) parameters, then hand a parameter map to RestfullCilent for a POST, update
 * or delete call. sparkCS reads scheduler JSON and computes one queue's memory and vCore usage
 * percentages. sparkCS1 and inceptorConfig send JSON to a second configured base and return a text
 * transcript of the exchange. Call failures are printed and swallowed, so the client gets an empty
 * string or a partial transcript instead of an error.
 */
package com.jalnovia.dacp.dps.controllers;

import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dps.util.RestfullCilent;
import com.jalnovia.dacp.util.JsonHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/resourceAllocation")
public class ResourceAllocationController {
	
	/**
	 * Base for every group and user path. Paths are appended directly as "group/<group>", so the
	 * configured value must already end with its separator.
	 */
	private String url;
	
	public ResourceAllocationController(){
		// Read once for each controller instance, so a changed property takes effect only when the
		// controller is created again.
		url = Configuration.getInstance().getProperty("com.jalnovia.dacp.web.controllers.ResourceAllocationController.url");
	}

	/**
	 * 配置资源
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/dealInter")
	@ResponseBody
	public Object getRequestGroup(HttpServletRequest request) throws Exception {
		// A missing group puts the literal text "null" in the path, because string concatenation
		// turns null into "null".
		String group = request.getParameter("group");
		String urlTemp = url + "group/" + group;
		String maxCpu = request.getParameter("maxCpu");
		String minCpu = request.getParameter("minCpu");
		String maxMemory = request.getParameter("maxMemory");
		String minMemory = request.getParameter("minMemory");
		String maxRunningApps = request.getParameter("maxRunningApps");
		String dirSpace = request.getParameter("dirSpace");
		String dirSubnums = request.getParameter("dirSubnums");
		String description = request.getParameter("description");
		HashMap param = new HashMap();
		// Memory and CPU bounds are packed into one string each. For example, minMemory 1024 and
		// minCpu 2 give "1024 mb, 2 vcores". Missing parameters appear as "null" inside that
		// string.
		param.put("minResources",minMemory + " mb, " + minCpu + " vcores" );
		param.put("maxResources",maxMemory + " mb, " + maxCpu + " vcores");
		param.put("maxRunningApps",maxRunningApps);
		// Space is sent with a "g" suffix, so dirSpace 50 becomes "50g".
		param.put("dirSpace",dirSpace+"g");
		param.put("dirSubnums",dirSubnums);
		param.put("description",description);
		// The preemption timeout, scheduling mode and weight are fixed here and never taken from
		// the request.
		param.put("minSharePreemptionTimeout","300");
		param.put("schedulingMode","fair");
		param.put("weight","1.0");
		String msg="";
		try {
			// Any exception from the call is printed and swallowed, leaving msg as "". The caller
			// then sees an empty reply rather than an error status.
			msg = RestfullCilent.getPostResp(param, urlTemp);
		} catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(msg);
		return msg;
	}

	/**
	 * 修改
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/editResouceInter")
	@ResponseBody
	public Object editRequestGroup(HttpServletRequest request) throws Exception {
		String group = request.getParameter("group");
		String urlTemp = url + "group/" + group;
		String maxCpu = request.getParameter("maxCpu");
		String minCpu = request.getParameter("minCpu");
		String maxMemery = request.getParameter("maxMemory");
		String minMemery = request.getParameter("minMemory");
		String maxRunningApps = request.getParameter("maxRunningApps");
		String dirSpace = request.getParameter("dirSpace");
		String dirSubnums = request.getParameter("dirSubnums");
		String description = request.getParameter("description");
		HashMap param = new HashMap();
		param.put("minResources", minMemery + " mb, " + minCpu + " vcores" );
		param.put("maxResources", maxMemery + " mb, " + maxCpu + " vcores");
		param.put("maxRunningApps", maxRunningApps);
		param.put("dirSpace",dirSpace+"g");
		param.put("dirSubnums",dirSubnums);
		param.put("description", description);
		param.put("minSharePreemptionTimeout","300");
		param.put("schedulingMode","fair");
		param.put("weight","1.0");
		// The body is the same as on creation plus action "1", and it goes through the update call
		// instead of POST.
		param.put("action", "1");
		String msg = "";
		try {
			msg = RestfullCilent.getUpdateResp(param, urlTemp);
		} catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(msg);
		return msg;
	}

	/**
	 * 删除
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/deleteResouceInter")
	@ResponseBody
	public Object deleteRequestGroup(HttpServletRequest request) throws Exception {
		String group = request.getParameter("group");
		String urlTemp = url + "group/" + group;
		String msg="";
		try {
			// Delete sends no body, so only the group in the path identifies what is removed.
			msg = RestfullCilent.getDeleteResp(null, urlTemp);
		} catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(msg);
		return msg;
	}
	
	/**
	 * 添加
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/createHiveUser")
	@ResponseBody
	public Object createHiveUser(HttpServletRequest request) {
		String group = request.getParameter("group");
		String user = request.getParameter("user");
		// The password arrives encrypted and is decrypted here, so the forwarded body carries the
		// decrypted value.
		String password = DesCipher.decrypt(request.getParameter("password"));
		// New users are created with status "1" and aclAdministerApps "0".
		String status = "1";
		String aclAdministerApps = "0";
		HashMap param = new HashMap();
		param.put("password", password);
		param.put("status", status);
		param.put("aclAdministerApps", aclAdministerApps);
		String urlTemp = url + "group/" + group + "/user/" + user;
		String msg = "";
		try {
			msg = RestfullCilent.getPostResp(param, urlTemp);
		} catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(msg);
		return msg;
	}

	/**
	 * 修改
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/editHiveUser")
	@ResponseBody
	public Object editHiveUser(HttpServletRequest request) {
		String group = request.getParameter("group");
		String user = request.getParameter("user");
		String password = DesCipher.decrypt(request.getParameter("password"));
		// Editing sends an empty status, unlike the "1" sent on creation.
		String status = "";
		String aclAdministerApps = "0";
		String urlTemp = url + "group/" + group + "/user/" + user;
		HashMap param = new HashMap();
		param.put("password", password);
		param.put("status", status);
		param.put("aclAdministerApps", aclAdministerApps);
		String msg = "";
		try {
			msg = RestfullCilent.getUpdateResp(param, urlTemp);
		} catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(msg);
		return msg;
	}

	/**
	 * 删除
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/deleteHiveUser")
	@ResponseBody
	public Object deleteHiveUser(HttpServletRequest request) throws Exception {
		String group = request.getParameter("group");
		String user = request.getParameter("user");
		// Uses the same path shape as creation, so group and user together identify the user to
		// remove.
		String urlTemp = url + "group/" + group + "/user/" + user;
		String msg="";
		try {
			msg = RestfullCilent.getDeleteResp(null, urlTemp);
		} catch(Exception e){
			e.printStackTrace();
		}
		System.out.println(msg);
		return msg;
	}
	
	/**
	 * 获取CapacityScheduler信息
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/sparkCapacityScheduler")
	@ResponseBody
	public Object sparkCS(HttpServletRequest request) throws Exception {
		String hadoopUser = request.getParameter("hadoopUser");
		DecimalFormat df = new DecimalFormat("######0.00");
		StringBuffer resultMsg = new StringBuffer();
		//从配置文件中获取url
		String SchedulerUrl = Configuration.getInstance().getProperty("com.jalnovia.dacp.web.controllers.ResourceAllocationController.schedulerUrl");
		// A null or empty scheduler url returns an empty string without making any HTTP call.
		if("".equals(SchedulerUrl) || SchedulerUrl == null){
			return resultMsg.toString();
		}else{
			//获取rm的结果
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(SchedulerUrl);
			get.setHeader("Accept","application/json");
			get.setHeader("Content-Type","application/json");
			StringBuffer schedulerResult = new StringBuffer();
			try{
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				if (entity != null){
					// The body is read line by line and the lines are joined with no separators,
					// which keeps JSON intact.
					BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
					String temp = null;
					while((temp = reader.readLine()) != null){
					    schedulerResult.append(temp);
					}
				}
				// Walks scheduler.schedulerInfo.rootQueue.childQueues. A missing level throws, and
				// the catch below turns that into an empty-string reply.
				Map result =((Map) JsonHelper.getInstance().read(schedulerResult.toString()));
				Map scheduler=(Map)result.get("scheduler");
				Map schedulerInfo=(Map)scheduler.get("schedulerInfo");
				Map rootQueue=(Map)schedulerInfo.get("rootQueue");
				List childQueues=(List)rootQueue.get("childQueues");
				//从childQueues看是否存在当前队列的队列名称，不存在则直接返回空
				Map<String,String> queueResult = new HashMap<String, String>();
				// Only direct children of the root queue are searched, and the first whose name
				// ends with hadoopUser wins; "root.teamA" matches hadoopUser "teamA". A null
				// hadoopUser makes endsWith throw, which also ends in the empty-string reply.
				for(int i = 0; i < childQueues.size(); i++){
					Map childQueue = (Map)childQueues.get(i);
					String queueName = (String)childQueue.get("queueName");
					if(queueName != null){
						if(queueName.endsWith(hadoopUser)){
							Map usedResources = (Map)childQueue.get("usedResources");
							Map clusterResources = (Map)childQueue.get("clusterResources");
							double clusterMemory = getDouble(clusterResources.get("memory"));
							double vCores = getDouble(clusterResources.get("vCores"));
							// Zero cluster memory is reported as "0.00%" so the division below is
							// never by zero.
							if(clusterMemory == 0){
								queueResult.put("memoryRate", "0.00%");
							} else {
								// Used memory as a percentage of cluster memory. For example, 2048
								// used of 8192 gives 25.0, which df formats as "25.00%".
								double memoryRateResult = getDouble(usedResources.get("memory"))/clusterMemory*100;
								queueResult.put("memoryRate", df.format(memoryRateResult) + "%");
							}
							if(vCores == 0){
								queueResult.put("vCoreRate", "0.00%");
								// The map already holds memoryRate, so a zero vCore total still
								// reports memory usage.
								return queueResult;
							}
							double vCoresRateResult = getDouble(usedResources.get("vCores"))/vCores*100;
							queueResult.put("vCoreRate", df.format(vCoresRateResult) + "%");
							return queueResult;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Reached when no queue matches or an exception occurred, so the reply is then an empty
		// string rather than a map.
		return resultMsg.toString();
	}
	
	/**
	 * Turns a JSON number or numeric string into a double, with null counting as 0, so absent
	 * usage fields read as 0. Strings without a dot go through Long.parseLong ("512" gives 512.0),
	 * and other strings go through Double.parseDouble ("0.5" gives 0.5). Any other type is cast to
	 * Double directly.
	 */
	protected static double getDouble(Object val) throws Exception {

		if(val == null)
			return 0;
		
		if (val instanceof BigDecimal) {
			BigDecimal bd = (BigDecimal) val;
			return bd.doubleValue();
		} else if (val instanceof Integer) {
			Integer i = (Integer) val;
			return i.doubleValue();
		} else if (val instanceof Float){
			Float f = (Float) val;
			return f.doubleValue();
		} else if (val instanceof String) {
			String valStr = (String) val;
			if (valStr.indexOf(".") < 0) {
				return Long.parseLong(valStr);
			} else {
				return Double.parseDouble(valStr);
			}
		} else if(val instanceof Long){
			return Double.valueOf(val.toString());
		} else {
			return (Double) val;
		}

	}
	
	/**
	 * 更新CapacityScheduler队列配置
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	public Object sparkCS1(HttpServletRequest request) throws Exception {
		// Builds a plain-text transcript of the request and response, and that text is the reply,
		// not the service's JSON. If any step throws, the transcript stops at the last line it
		// reached.
		StringBuffer msg=new StringBuffer();
		try{
			HashMap param = new HashMap();
			ObjectMapper mapper= new ObjectMapper();
			param.put("parentPath", request.getParameter("parentPath"));
			// subQueues is parsed into a JSON tree so it is embedded as nested JSON rather than a
			// quoted string. Invalid JSON throws here and cuts the transcript short.
			param.put("subQueues", mapper.readTree(request.getParameter("subQueues")));
			String urlTemp = Configuration.getInstance().getProperty("com.jalnovia.dacp.web.controllers.ResourceAllocationController.rmUrl") + "/ws/v1/cluster/scheduler";
			msg.append("time:").append(new Date()).append("\n");
			msg.append("url:").append(urlTemp).append("\n");
			String data=mapper.writeValueAsString(param);
			HttpClient client = new DefaultHttpClient();
			HttpPut put = new HttpPut(urlTemp);
			put.setHeader("Accept","application/json");
			put.setHeader("Content-Type","application/json");
			StringEntity s = new StringEntity(data.toString());
			s.setContentEncoding("UTF-8");
			s.setContentType("application/json");
			put.setEntity(s); 
			msg.append("Accept:").append(put.getFirstHeader("Accept")).append("\n");
			msg.append("Content-Type:").append(put.getFirstHeader("Content-Type")).append("\n");
			msg.append("parameters:").append(data).append("\n");
			msg.append("request:").append(put.getRequestLine()).append("\n");
			msg.append("RUN:").append("\n");
			// The header, body and request-line entries above are recorded before the call, so
			// they appear even if execute throws.
			HttpResponse response = client.execute(put);
			HttpEntity entity = response.getEntity();
			// Each response line is appended after "result:" and followed by a newline.
			Scanner inScn = new Scanner(entity.getContent());
			msg.append("result:");
			while(inScn.hasNextLine()){
				msg.append(inScn.nextLine()).append("\n");
			}
			msg.append("RUN OVER.\n");
			msg.append("response:").append(response.getStatusLine());
		}catch(Exception e){
			e.printStackTrace();
		}
		return msg.toString();
	}
	
	/**
	 *  INCEPTOR配置资源
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/inceptorConfig")
	@ResponseBody
	public Object inceptorConfig(HttpServletRequest request) throws Exception {
		StringBuffer msg=new StringBuffer();
		// Built before the try, so the base is fixed before the service type is examined.
		StringBuffer urlTemp = new StringBuffer(Configuration.getInstance().getProperty("com.jalnovia.dacp.web.controllers.ResourceAllocationController.rmUrl") + "/ws/v1/cluster/inceptor/");
		try{
			HashMap param = new HashMap();
			ObjectMapper mapper= new ObjectMapper();
			String type=request.getParameter("serviceType");
			// serviceType chooses the path: "iso" targets operate/<operation>, and any other type
			// targets config. A missing serviceType throws here, and the reply is an empty
			// transcript.
			if(type.equals("iso")){
				request.getParameter("operation");
				urlTemp.append("operate/").append(request.getParameter("operation"));
			}else{
				urlTemp.append("config");
			}
			HttpUriRequest httpo=null;
			// Only "isq" is sent as GET. "iso", "isc" and any other type are sent as POST.
			if(type.equals("isq")){
				httpo = new HttpGet(urlTemp.toString());
			}else{
				httpo = new HttpPost(urlTemp.toString());
			}
			param.put("hostName", request.getParameter("hostName"));
			param.put("sid", request.getParameter("sid"));
			// Only "isc" adds a config object, parsed as JSON so it nests inside the body.
			if(type.equals("isc")){
				param.put("config", mapper.readTree(request.getParameter("config")));
			}
			msg.append("time:").append(new Date()).append("\n");
			msg.append("url:").append(urlTemp).append("\n");
			String data=mapper.writeValueAsString(param);
			HttpClient client = new DefaultHttpClient();
			httpo.setHeader("Accept","application/json");
			httpo.setHeader("Content-Type","application/json");
			StringEntity s = new StringEntity(data.toString());
			s.setContentEncoding("UTF-8");
			s.setContentType("application/json");
			// GET requests carry no body
			if(httpo instanceof HttpEntityEnclosingRequest){
				((HttpEntityEnclosingRequest) httpo).setEntity(s);
			}
			msg.append("Accept:").append(httpo.getFirstHeader("Accept")).append("\n");
			msg.append("Content-Type:").append(httpo.getFirstHeader("Content-Type")).append("\n");
			msg.append("parameters:").append(data).append("\n");
			msg.append("request:").append(httpo.getRequestLine()).append("\n");
			msg.append("RUN:").append("\n");
			HttpResponse response = client.execute(httpo);
			HttpEntity entity = response.getEntity();
			Scanner inScn = new Scanner(entity.getContent());
			msg.append("result:");
			while(inScn.hasNextLine()){
				msg.append(inScn.nextLine()).append("\n");
			}
			msg.append("RUN OVER.\n");
			msg.append("response:").append(response.getStatusLine());
		}catch(Exception e){
			e.printStackTrace();
		}
		return msg.toString();
	}
	
	
}
