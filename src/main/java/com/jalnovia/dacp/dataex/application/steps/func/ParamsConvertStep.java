/*
 * Rewrites request input for later steps according to the API definition cached in
 * DACP_DATAEX_API. Requests whose content type mentions json or xml have their body converted from
 * XML to JSON when needed and re-serialized, with a value processor on each parameter whose
 * desensitization type is positive; the result replaces the request body, and a failure there
 * becomes error 10201. Other requests go through textPlainHandler, which rejects missing required
 * parameters with 20001 and replaces non-empty values in place. Both paths encrypt for type 1 and
 * decrypt for type 2 through procEncryptParam and procDecryptParam, keyed with the desensitization
 * instance's private key.
 */
package com.jalnovia.dacp.dataex.application.steps.func;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.application.ErrorResponse;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DesensInstVo;
import com.jalnovia.dacp.dataex.application.cache.vo.DesensRuleVo;
import com.jalnovia.dacp.dataex.application.steps.PreStep;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;
import com.jalnovia.dacp.dataex.application.utils.Xml2JsonUtil;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApiParam;
import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensInst;
import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensRule;
import com.jalnovia.dacp.dataex.security.CodecFactory;

import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 参数转换处理步骤 将请求参数转化为JSON格式，并向下传递
 */
@PreStep("paramsConvert")
public class ParamsConvertStep implements Step {
    private static final Logger LOG = LoggerFactory.getLogger(ParamsConvertStep.class);

    /**
     * Description: 对需要进行加解密，编码转换的参数，进行转码操作 <br>
     * 
     * @param stepPassVo
     * @param stepCfg
     * @return StepReturnVo
     * @throws DataExException
     * @see com.jalnovia.dacp.dataex.application.steps.Step#handle(com.jalnovia.dacp.dataex.application.steps.StepPassVo,
     *      java.util.Map)
     */
    @Override
    public StepReturnVo handle(StepPassVo stepPassVo, Map<String, Object> stepCfg) throws DataExException {

        // 获取资源缓存
        DataExCacheManager openCacheManager = BeanFactory.getBean(DataExCacheManager.class);
        Cache<String, DataExApiVo> cache = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_API);

        // 获取接口配置
        DataExApiVo dataExApi = cache.get(stepPassVo.getApiId());

        // Matched by substring, so e.g. "application/json;charset=UTF-8" and "text/xml" take the
        // body path, and a missing content type takes the parameter path.
        if (stepPassVo.getReqContentType() != null
                && (stepPassVo.getReqContentType().indexOf("json") >= 0 || stepPassVo.getReqContentType()
                        .indexOf("xml") >= 0)) {

            // Every exception from parsing, conversion or the value processors is caught here;
            // only its message is logged and the caller gets 10201.
            try {
                xmlJsonHandler(stepPassVo, dataExApi.getDataExApi());
            } catch (Exception e) {
                LOG.error("ParamsConvertStep error:{}", e.getMessage());
                ErrorResponse errResp = new ErrorResponse(stepPassVo.getApiId(), "10201", "解析inputstream异常");
                return new StepReturnVo(false, errResp);
            }
            // The body path skips the required-parameter check that textPlainHandler performs.
            return new StepReturnVo(true);
        }

        // Unlike the body path, this call sits outside the try, so its exceptions are not turned
        // into 10201.
        return textPlainHandler(stepPassVo, dataExApi.getDataExApi());
    }

    /**
     * Description: xml/json类型参数，去转码操作 <br>
     * 
     * @param stepPassVo
     * @param openApi
     *        void
     * @throws Exception
     */
    private void xmlJsonHandler(StepPassVo stepPassVo, DataExApi openApi) throws Exception {

        String data = stepPassVo.getHttpParam().getRequestBody();

        // XML is converted first so a single JSON path serves both formats; text that is still not
        // JSON afterwards is rejected.
        if (Xml2JsonUtil.isXml(data)) {
            data = Xml2JsonUtil.xmltoJson(data);
        }
        if (!Xml2JsonUtil.isJson(data)) {
            throw new Exception("解析inputstream异常");
        }

        DataExCacheManager openCacheManager = BeanFactory.getBean(DataExCacheManager.class);
        // Fetched once before the loop and captured by the anonymous processors below.
        Cache<String, DesensInstVo> cacheInst = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_SECURITY_DESENS_INST);
        Cache<String, DesensRuleVo> cacheRule = openCacheManager.getCache(DataExCacheManager.CacheName.DACP_SECURITY_DESENS_RULE);
        // With no API definition the body is left as received.
        if (openApi != null) {
            // 处理入参加密=加密机设定为1,解密=加密机设定为2
            JsonConfig jsonConfig = new JsonConfig();
            // Each qualifying parameter gets its own processor; the loop variable is final so the
            // anonymous class can read it.
            for (final DataExApiParam param : openApi.getApiParams()) {
                if (param.getDesensInstType() != null && param.getDesensInstType() > 0) {
                    // Registered under the parameter's name; array values are returned unchanged,
                    // while object values go through processObjectValue.
                    jsonConfig.registerJsonValueProcessor(param.getParam(), new JsonValueProcessor() {

                        public Object processArrayValue(Object value, JsonConfig arg1) {
                            return value;
                        }

                        public Object processObjectValue(String key, Object value, JsonConfig arg2) {
                            // Every processed value comes back as text, so a number 5 becomes "5"
                            // even when the type is neither 1 nor 2.
                            String result = String.valueOf(value);
                            if (param.getDesensInstType() == 1) {
                                LOG.debug("encrypt:{}", param.getParam());
                                DataExApiParam openApiParam = param;
                                result = procEncryptParam(String.valueOf(value), openApiParam, cacheInst, cacheRule);
                            } else if (param.getDesensInstType() == 2) {
                                LOG.debug("Decrypt:{}", param.getParam());
                                DataExApiParam openApiParam = param;
                                result = procDecryptParam(String.valueOf(value), openApiParam, cacheInst, cacheRule);
                            }
                            return result;
                        }

                    });
                }
            }

            // The cast requires a top-level JSON object; a top-level array throws and is reported
            // as 10201.
            String result = ((JSONObject) JSONSerializer.toJSON(data, jsonConfig)).toString();
            // Later steps read the rewritten JSON rather than the original body.
            stepPassVo.getHttpParam().setRequestBody(result);
        }
    }

    /**
     * Description: 文本类型参数，去转码操作 <br>
     * 
     * @param stepPassVo
     * @param openApi
     * @return StepReturnVo
     * @throws DataExException
     */
    private StepReturnVo textPlainHandler(StepPassVo stepPassVo, DataExApi openApi) throws DataExException {
        DataExCacheManager openCacheManager = BeanFactory.getBean(DataExCacheManager.class);
        // Without a definition apiID stays null, no parameter is checked and the step passes.
        String apiID = openApi != null ? openApi.getApiId() : null;
        if (openApi != null) {
            for (DataExApiParam param : openApi.getApiParams()) {
                String paramName = param.getParam();
                String _val = stepPassVo.getHttpParam().getParameter(paramName);

                if ("是".equals(param.getRequired())) {// 请求校验
                    // Unlike ParamCheckStep, an empty string also counts as missing here, as does
                    // the literal "undefined".
                    if (StringUtils.isEmpty(_val) || "undefined".equals(_val)) {
                        LOG.error("缺少必填参数{}", paramName);
                        return new StepReturnVo(false, new ErrorResponse(apiID, "20001", "缺少必填参数" + paramName));
                    }

                }

                // 处理入参加密=加密机设定为1,解密=加密机设定为2
                if (param.getDesensInstType() != null && param.getDesensInstType() > 0 && !StringUtils.isEmpty(_val)) {
                    Cache<String, DesensInstVo> cacheInst = openCacheManager
                            .getCache(DataExCacheManager.CacheName.DACP_SECURITY_DESENS_INST);
                    Cache<String, DesensRuleVo> cacheRule = openCacheManager
                            .getCache(DataExCacheManager.CacheName.DACP_SECURITY_DESENS_RULE);
                    int desensInstType = param.getDesensInstType();
                    // Types other than 1 and 2 match no case and leave the value unchanged.
                    switch (desensInstType) {
                    case 1:
                        LOG.info("encrypt:{}", paramName);
                        // param加密处理,替换原param值
                        String result = procEncryptParam(_val, param, cacheInst, cacheRule);
                        // A null result leaves the original value in place.
                        if (result != null) {
                            stepPassVo.getHttpParam().setParameter(paramName, result);
                        }
                        break;
                    case 2:
                        LOG.info("Decrypt:{}", paramName);
                        // param解密处理,替换原param值
                        result = procDecryptParam(_val, param, cacheInst, cacheRule);
                        if (result != null) {
                            stepPassVo.getHttpParam().setParameter(paramName, result);
                        }
                        break;
                    }
                }
            }
        }
        return new StepReturnVo(true);
    }

    /**
     * Description: 请求参数加密 <br>
     * 
     * @param text
     * @param openApiParam
     * @param cacheInst
     * @param cacheRule
     * @return String
     */
    private String procEncryptParam(String text, DataExApiParam openApiParam, Cache<String, DesensInstVo> cacheInst,
            Cache<String, DesensRuleVo> cacheRule) {
        // A null value is passed back as null, which the text path treats as keeping the original.
        if (text == null) {
            return null;
        }
        // 获取入参加密实例
        String instId = openApiParam.getDesensInstId();
        // The parameter names a desensitization instance, which names the rule; the rule's class
        // name selects the Crypto implementation and the instance supplies the key.
        SecurityDesensInst desensInst = cacheInst.get(instId).getDesensInst();

        // 获取入参加密规则
        String ruleId = desensInst.getDesensRuleId();
        SecurityDesensRule desensRule = cacheRule.get(ruleId).getDesensRule();

        Crypto cryption = CodecFactory.clazz.get(desensRule.getRuleClassName());
        // 加密后的字符串
        String result = cryption.encrypt(text, desensInst.getPrivateKey());
        LOG.debug("Encrypt result:--------{}", result);

        return result;
    }

    /**
     * Description: 请求参数解密 <br>
     * 
     * @param text
     * @param openApiParam
     * @param cacheInst
     * @param cacheRule
     * @return String
     */
    private String procDecryptParam(String text, DataExApiParam openApiParam, Cache<String, DesensInstVo> cacheInst,
            Cache<String, DesensRuleVo> cacheRule) {
        if (text == null) {
            return null;
        }

        // 获取解密实例
        String instId = openApiParam.getDesensInstId();
        // Same instance, rule and Crypto lookup chain as procEncryptParam, ending in decrypt
        // instead of encrypt.
        SecurityDesensInst desensInst = cacheInst.get(instId).getDesensInst();

        // 获取解密规则
        String ruleId = desensInst.getDesensRuleId();
        SecurityDesensRule desensRule = cacheRule.get(ruleId).getDesensRule();

        // Decryption uses the instance's private key, as encryption does.
        Crypto cryption = CodecFactory.clazz.get(desensRule.getRuleClassName());
        // 解密后的字符串
        return cryption.decrypt(text, desensInst.getPrivateKey());
    }

}
