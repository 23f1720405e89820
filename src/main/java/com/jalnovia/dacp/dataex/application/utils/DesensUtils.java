/*
 * Applies per-field encryption or decryption to API responses, driven by caches of API
 * definitions, field permissions, desensitization instances and rules. procEncyBodyData
 * reserializes JSON, or XML converted to JSON, with a value processor for each permitted field. It
 * can also drop fields the API does not declare and reject responses that contain them.
 * procEncyLine handles tab-separated lines column by column. Both map a field's instance to a
 * rule, whose class name picks a Crypto from CodecFactory, and pass the instance's private key.
 */
package com.jalnovia.dacp.dataex.application.utils;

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
 * @Description 安全服务接口工具类
 */
@SuppressWarnings("unchecked")
public class DesensUtils {
	private static Logger LOG = LoggerFactory.getLogger(DesensUtils.class);
	/**
	 * Caches are fetched once at class load, so BeanFactory must already hold a DataExCacheManager
	 * when this class is first used.
	 */
	private static DataExCacheManager openCacheManager = BeanFactory.getBean(DataExCacheManager.class);
	/**
	 * procEncyBodyData appends the illegal-field message here; the buffer is kept for the life of
	 * the instance.
	 */
	private StringBuffer errorTip = new StringBuffer();;
	/**
	 * When exactly "true", undeclared fields are dropped from the output without replacing the
	 * response with an error.
	 */
	private static final String onlyFilterResult = Configuration.getInstance().getProperty("com.jalnovia.dacp.open.core.DesensUtils.onlyFilterResult");
	private String apiId;
	
	/**
	 * While false, no property filter is registered, so every field passes through and actualList
	 * stays empty.
	 */
	private boolean isOpenResponseBodyCheck = false;//是否打开响应结果校验
	/**
	 * 构造函数
	 * @param apiId 请求的apiId
	 */
	public DesensUtils(String apiId) {
		this.apiId = apiId;
	}
	/**
	 * These static fields are initialized in text order after openCacheManager, which they read.
	 * Moving them above its declaration would leave them reading a null manager.
	 */
	private static Cache<String,DataExApiBodyPrivageVo> cachePrivage = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_APIBODY_PRIVAGE);//API权限缓存,key:apiId
	private static Cache<String,DesensInstVo> cacheInst = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_SECURITY_DESENS_INST);//实例缓存,key:inst_id
	private static Cache<String,DesensRuleVo> cacheRule = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_SECURITY_DESENS_RULE);//加解密规则缓存,key:rule_id
	private static Cache<String,DataExApiVo> cacheApi = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_API);//API缓存,key:apiid
	/**
	 * 对响应体json数据进行加密
	 * @param data json格式的返回值
	 */
	public String procEncyBodyData(String data,StepPassVo stepPassVo){
		//貌似有些返回值结果不是json全格式的，需要转换一下
		if (Xml2JsonUtil.isXml(data)) {
			// XML is converted to JSON first. Input that is neither XML nor JSON is returned
			// unchanged and unencrypted.
			data = Xml2JsonUtil.xmltoJson(data);
		} else if (!Xml2JsonUtil.isJson(data)) {
			LOG.debug("data not json/xml,not encode");
			return data;
		}
		
		String appKey = stepPassVo.getHttpParam().getParameter("appkey");
		
		JsonConfig jsonConfig = new JsonConfig();
		// keyList holds the fields declared for the API. actualList collects undeclared names seen
		// by the filter. keyListByUser is not filled in this method, so every declared field
		// passes. All three are final because the anonymous filter reads them.
		final List<String> keyList = new ArrayList<String>();
		final List<String> keyListByUser = new ArrayList<String>();
		final List<String> actualList = new ArrayList<String>();

		// Processors and declared fields are set up only when the API itself is cached. Otherwise,
		// with the response check on, every field counts as undeclared.
		if (cacheApi != null && cacheApi.containsKey(apiId) ) {
			//若存在权限控制，则获取控制字段，这些字段是需要加密的
			if (cachePrivage != null && cachePrivage.containsKey(apiId)) {
				for (final DataExApiBodyPermit openApiBodyPrivage : cachePrivage.get(apiId).getApiBodyPrivages()) {
					String key = openApiBodyPrivage.getField();
					// json-lib calls this processor for values of properties with this name and
					// replaces each value with the ciphertext of its string form.
					jsonConfig.registerJsonValueProcessor(key, new JsonValueProcessor() {//注册解析器
							// Array values under the field are returned as is, not encrypted.
							public Object processArrayValue(Object value, JsonConfig config) {
								return value;
							}
							public Object processObjectValue(String key, Object value, JsonConfig config) {
								// If encryption throws, the field becomes the string "null" rather
								// than the plain value.
								String result = "null";
								try {
									result =  encrypt(openApiBodyPrivage.getDesensInstId(),
										String.valueOf(value));
								} catch (Exception ex) {
									LOG.error("fail encrypt {},{}",key, ex.getMessage());
								}
								return result;
							}
					});
				}
			}
			//获取定义的返回字段列表
			for (DataExApiBody openApiBody : cacheApi.get(apiId).getDataExApi().getApiBodys()) {
				String key = openApiBody.getField();
				keyList.add(key);
			}
		}
		//如果此API开启了返回结果校验，则开启返回结果校验控制
		if (isOpenResponseBodyCheck) {
			Cache<String, DataExApiPrivageVo> cacheApiPrivage = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_API_PRIVAGE);
			if (cacheApiPrivage.containsKey(apiId + appKey)) {
				DataExApiPrivageVo dataExApiPrivageVo = cacheApiPrivage.get(apiId + appKey);
			}
			
			// json-lib drops a property when apply returns true. Declared fields are kept; any
			// other field is dropped and recorded.
			jsonConfig.setJsonPropertyFilter(new PropertyFilter() {// 注册过滤器
				private boolean checkOnceFlag = true;
				@Override
				public boolean apply(Object source, String name, Object value) {
					if (keyList.contains(name)) {
						if (keyListByUser.size() == 0) {// 没有返回字段限制
							return false;// 不过滤该字段
						}
						if (keyListByUser.contains(name)) {
							return false;// 不过滤该字段
						}
						return true;
					} else {
						// Recording stops at the first repeated name. For [{x:1},{x:2,y:3}] with
						// neither field declared, x is recorded, its repeat ends collection, and y
						// is never listed.
						if (checkOnceFlag) {
							if (actualList.contains(name)) {
								checkOnceFlag = false;
							} else {
								actualList.add(name);
							}
						}
						return true;
					}
				}
			});
		}

		String result = null;
		try {
			JSON jsonObject = JSONSerializer.toJSON(data, jsonConfig);
			result = jsonObject.toString();
			// Array results report their element count as x-dacp-charging_times, so three records
			// give "3". Object results set no such header.
			if (jsonObject.isArray()) {
				JSONArray aJsonArray = (JSONArray) jsonObject;
				//按数组长度记录计费次数
				stepPassVo.getHeaders().put("x-dacp-charging_times", String.valueOf(aJsonArray.size()));
			}
		} catch (Exception ex) {
			LOG.error("data:{},{}",data,ex.getMessage());
			// On a serialization error the raw data is returned only when no field of it is to be
			// encrypted.
			result = cachePrivage != null && cachePrivage.containsKey(apiId) ? "返回结果加密失败" : data;
		}
		// Undeclared fields discard the serialized result, and the accumulated error text is
		// returned in its place.
		if (actualList.size()!=0&&!"true".equals(onlyFilterResult)) {
			errorTip.append("返回结果校验不通过，存在非法返回字段：").append(StringUtils.join(actualList.toArray(),","));
			LOG.error(errorTip.toString());
			return errorTip.toString();
		}
		return result;
	}

	/**
	 * 对一行数据进行加/解密
	 * @param data 该行数据记录
	 * @return 返回加/解密后该行数据记录
	 */
	public String procEncyLine(String data) {

		// Empty lines, and lines for an API with no permission entry, pass through unchanged.
		if (StringUtils.isEmpty(data) || cachePrivage == null || cachePrivage.get(apiId) == null) {
			return data;
		}
		StringBuffer sBuffer = new StringBuffer();
		String line = data;
		//要求line必须用\t分割整行的数据
		String[] infos = line.split("\t");
		DataExApiBodyPrivageVo vo = cachePrivage.get(apiId);
		List<DataExApiBodyPermit> lstOpenApiBodyPrivage = vo.getApiBodyPrivages();
		//是否需要加解密
		if (lstOpenApiBodyPrivage != null) {
			//如果数据列不匹配，则格式不正确
			if (infos.length != lstOpenApiBodyPrivage.size()) {
				// split drops trailing empty fields, so "a\tb\t" counts as 2 columns. A mismatch
				// with the entry count returns this text in place of the line.
				return "format is wrong";
			}

			//单行处理
			for (int i = 0; i < infos.length; i++) {
				// Entries match columns by position: the i-th entry's instance and type (1
				// encrypt, 2 decrypt) apply to the i-th column. Any other type leaves the column
				// unchanged.
				DataExApiBodyPermit openApiBodyPrivage = lstOpenApiBodyPrivage.get(i);
				try {//加解密可能异常
					if (openApiBodyPrivage.getDesensInstId() != null) {
						if (openApiBodyPrivage.getDesensInstType() != null
								&& openApiBodyPrivage.getDesensInstType() == 1) {//加密
							infos[i] = encrypt(openApiBodyPrivage.getDesensInstId(), infos[i]);
						}
						if (openApiBodyPrivage.getDesensInstType() != null
								&& openApiBodyPrivage.getDesensInstType() == 2) {//解密
							infos[i] = decrypt(openApiBodyPrivage.getDesensInstId(), infos[i]);
						}
					}
				} catch (Exception ex) {
					// One failing column replaces the whole line with this message; no partial
					// result is returned.
					return "Failed to encrypt data";
				}
			}
			return sBuffer.append(StringUtils.join(infos, "\t")).toString();
		}
		return data;
	}

	/**
	 * 加密
	 * @param instId 实例ID
	 * @param val 对应的值
	 * @throws Exception
	 */
	private String encrypt(String instId,String val) throws Exception {
		// The instance gives a rule id, the rule's class name selects the Crypto, and the
		// instance's private key is passed in. A missing cache entry throws, and the callers catch
		// it.
		SecurityDesensInst desensInst = cacheInst.get(instId).getDesensInst();
		String ruleId = desensInst.getDesensRuleId();   
		SecurityDesensRule desensRule = cacheRule.get(ruleId).getDesensRule();
		Crypto cryption = CodecFactory.clazz.get(desensRule.getRuleClassName());
		String result = cryption.encrypt(val, desensInst.getPrivateKey());
		LOG.debug("Encrypt result:--------{}", result);
		return result;
	}

	/**
	 * 解密
	 * @param instId 实例ID
	 * @param val 对应的值
	 * @throws Exception
	 */
	private String decrypt(String instId,String val) throws Exception {
		// Uses the same lookup chain as encrypt, but calls decrypt.
		SecurityDesensInst desensInst = cacheInst.get(instId).getDesensInst();
		String ruleId = desensInst.getDesensRuleId();  
		SecurityDesensRule desensRule = cacheRule.get(ruleId).getDesensRule();
		Crypto cryption = CodecFactory.clazz.get(desensRule.getRuleClassName());
		String result = cryption.decrypt(val, desensInst.getPrivateKey());
		LOG.debug("decrypt result:--------{}", result);
		return result;
	}
	
	public boolean getIsOpenResponseBodyCheck() {
		return isOpenResponseBodyCheck;
	}
	
	/**
	 * Must be set before procEncyBodyData is called for the field check to take effect.
	 */
	public void setIsOpenResponseBodyCheck(boolean isOpenResponseBodyCheck) {
		this.isOpenResponseBodyCheck = isOpenResponseBodyCheck;
	}
}
