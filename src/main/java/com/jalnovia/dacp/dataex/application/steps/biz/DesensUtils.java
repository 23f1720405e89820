package com.jalnovia.dacp.dataex.application.steps.biz;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiBodyPrivageVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiPrivageVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DesensInstVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DesensRuleVo;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.utils.Xml2JsonUtil;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApiBody;
import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiBodyPermit;
import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensInst;
import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensRule;
import com.jalnovia.dacp.dataex.security.CodecFactory;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加解密工具
 *
 */
public class DesensUtils {
    
	private static Logger LOG = LoggerFactory.getLogger(DesensUtils.class);
	
	private static DataExCacheManager openCacheManager = BeanFactory.getBean(DataExCacheManager.class);
    private StringBuffer errorTip = new StringBuffer();
    
    private static final String onlyFilterResult = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.core.DesensUtils.onlyFilterResult");
    
    private String apiId;
    
    private boolean isOpenResponseBodyCheck = false; 
    
    public DesensUtils(String apiId){
    	this.apiId = apiId;
    }
    
    private static Cache<String,DataExApiBodyPrivageVo> cachePrivage = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_APIBODY_PRIVAGE);
	private static Cache<String,DesensInstVo> cacheInst = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_SECURITY_DESENS_INST);
	private static Cache<String,DesensRuleVo> cacheRule = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_SECURITY_DESENS_RULE);
	private static Cache<String,DataExApiVo> cacheApi = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_API);
    /**
     * 处理加脱密
     */
    public String procEncyBodyData(final String data, StepPassVo stepPassVo) {
    	
    	String data2=data;
    	//处理xml报文
    	if(Xml2JsonUtil.isXml(data2)){
    	    data2 = Xml2JsonUtil.xmltoJson(data2);
    	}else if(Xml2JsonUtil.isJson(data2)){
    		//do nothing
    	}else{
    		LOG.debug("data not json/xml,not encode");
    		return data2;
    	}
    	String appKey = stepPassVo.getHttpParam().getParameter("appkey");
        JsonConfig jsonConfig = new JsonConfig();
        final List<String> keyList = new ArrayList<String>();
        final List<String> keyListByUser = new ArrayList<String>();
        final List<String> actualList = new ArrayList<String>();
        
        if (cacheApi != null && cacheApi.containsKey(apiId)) {
        	if (cachePrivage != null && cachePrivage.containsKey(apiId)) {
        		for (final DataExApiBodyPermit openApiBodyPrivage : cachePrivage.get(apiId).getApiBodyPrivages()) {
            		String key = openApiBodyPrivage.getField();
            		jsonConfig.registerJsonValueProcessor(   
            				key,   
                	new JsonValueProcessor(){   
	                    @Override  
	                    public Object processArrayValue(Object value, JsonConfig arg1) {  
	                        return value;  
	                    }  
	                    @Override  
	                    public Object processObjectValue(String arg0, Object value,  
	                            JsonConfig arg2) {
	                        String result = "null";
	                        try {
	                            result = encrypt(openApiBodyPrivage.getDesensInstId(),String.valueOf(value));
	                        }catch(Exception ex) {
	                        	LOG.error("fail encrypt {},{}",arg0,ex.getMessage());
	                        }
	                        return result;  
	                    }
                    });   
            	}
        	}
        	
        	for (DataExApiBody openApiBody : cacheApi.get(apiId).getDataExApi().getApiBodys()) {
        		String key = openApiBody.getField();
        		keyList.add(key);
        	}
        }
        
        if (isOpenResponseBodyCheck) {
        	//接口返回字段校验逻辑
        	Cache<String,DataExApiPrivageVo> cacheApiPrivage = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_API_PRIVAGE);
        	DataExApiPrivageVo dataExApiPrivageVo = null;
        	if (cacheApiPrivage.containsKey(apiId+appKey)) {
        		dataExApiPrivageVo = cacheApiPrivage.get(apiId+appKey);
        	}
        	
        	//处理过滤器，过滤jsonobject key
        	jsonConfig.setJsonPropertyFilter(new PropertyFilter(){
        		private boolean checkOnceFlag = true;
        		@Override
        		public boolean apply(Object arg0, String arg1, Object arg2) {
        			// keyList模型字段集合
        			// ketListByUser 用户申请的字段集合
        			// actualList实际返回字段集合
        			
        			//如果动态key在keyList中,检查是否需要被过滤
        			if (keyList.contains(arg1)) {
        				if (keyListByUser.size()==0) {
        					// 原有接口不处理工号鉴权的情况
        					// no filter
        					return false;
        				}
        				// 验证此模型字段是否需要被过滤
        				if (keyListByUser.contains(arg1)) {
            				return false;
            			} else {
            				return true;
            			}
        			} else if (checkOnceFlag) {
        				if (actualList.contains(arg1)) {
        				    checkOnceFlag = false;
        				} else {
        					actualList.add(arg1);
        				}
        			}
        			return true;
        		}
        	});
        }
        
        String result = null;
        try {
        	JSON jsonObject = JSONSerializer.toJSON(data2,jsonConfig);
        	result = jsonObject.toString();
        	
        	// 统计本次接口调用返回的记录条数
            if(jsonObject.isArray()){
                JSONArray aJsonArray = (JSONArray)jsonObject;
                stepPassVo.getHeaders().put("x-dacp-charging_times", String.valueOf(aJsonArray.size()));
            }
            
        }catch(Exception ex) {
        	LOG.error("data:{},{}",data2,ex.getMessage());
        	result = cachePrivage != null && cachePrivage.containsKey(apiId) ? "返回结果加密失败" : data2;
        }

        // 检查返回字段是否有非法的
        if (actualList.size() != 0 && !"true".equals(onlyFilterResult)) {
        	// 返回结果校验不通过，存在非法返回字段
        	errorTip.append("返回结果校验不通过，存在非法返回字段：").append(StringUtils.join(actualList.toArray(), ","));
        	LOG.error(errorTip.toString());
        	return errorTip.toString();
        }
        
        return result;
    }
    
    
    /**
     * 处理加脱密
     */
    public String procEncyLine(String data) {
    	if (StringUtils.isEmpty(data) || cachePrivage == null || cachePrivage.get(apiId) == null) {
    		return data;
    	}
    	
    	StringBuffer sBuffer = new StringBuffer();

        String line = data;

        String[] infos = line.split("\t");
        
        DataExApiBodyPrivageVo vo = cachePrivage.get(apiId);
        List<DataExApiBodyPermit> lstOpenApiBodyPrivage = vo.getApiBodyPrivages();
      if(lstOpenApiBodyPrivage != null) {       	
        if(infos.length != lstOpenApiBodyPrivage.size()) {
    	    return "format is wrong";
    	}
            
    	for (int i = 0;i < infos.length;i++) {
    		DataExApiBodyPermit openApiBodyPrivage = lstOpenApiBodyPrivage.get(i);
    		try {
		    	if(openApiBodyPrivage.getDesensInstId() == null) {
		    		//openApiBodyPrivage没有配置加密规则,不进行加解密处理
		    	}else {
			    	if (openApiBodyPrivage.getDesensInstType() != null && openApiBodyPrivage.getDesensInstType()==1) {
			    		infos[i] = encrypt(openApiBodyPrivage.getDesensInstId(),infos[i]);
			    	}
			    	if (openApiBodyPrivage.getDesensInstType() != null && openApiBodyPrivage.getDesensInstType()==2) {
			    		infos[i] = decrypt(openApiBodyPrivage.getDesensInstId(),infos[i]);
			    	}
		    	}
	    	}catch(Exception ex) {
	    		return "Failed to encrypt data";
	    	}
    	}
            
        
    	return sBuffer.append(StringUtils.join(infos, "\t")).toString();
    	}else {
    		return data;
    	}
    }
    
    private String encrypt(String instId,String val) throws Exception{
        DesensInstVo ins = cacheInst.get(instId);
        SecurityDesensInst desensInst = ins.getDesensInst();
        String ruleId = desensInst.getDesensRuleId();
        SecurityDesensRule desensRule = cacheRule.get(ruleId).getDesensRule();
        Crypto cryption = CodecFactory.clazz.get(desensRule.getRuleClassName());
        String result = cryption.encrypt(val, desensInst.getPrivateKey());
        LOG.debug("Encrypt result:--------{}",result);
        return result;
    }
    
    private String decrypt(String instId,String val) throws Exception{
    	DesensInstVo ins = cacheInst.get(instId);
        SecurityDesensInst desensInst = ins.getDesensInst();
        String ruleId = desensInst.getDesensRuleId();
        SecurityDesensRule desensRule = cacheRule.get(ruleId).getDesensRule();
        Crypto cryption = CodecFactory.clazz.get(desensRule.getRuleClassName());
        String result = cryption.decrypt(val, desensInst.getPrivateKey());
        LOG.debug("decrypt result:--------{}",result);
        return result;
    }
    
	public boolean getIsOpenResponseBodyCheck() {
		return isOpenResponseBodyCheck;
	}

	public void setIsOpenResponseBodyCheck(boolean isOpenResponseBodyCheck) {
		this.isOpenResponseBodyCheck = isOpenResponseBodyCheck;
	}
}
