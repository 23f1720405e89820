/*
 * Validates request parameters against the API definition held in the DACP_DATAEX_API cache under
 * the request's api id; an id with no cached definition passes unchecked. When the step config
 * IS_CHECK_REQ_RESULT is "是", the request's parameter names, ignoring appKey, appkey and token,
 * must match the configured names exactly. Each configured parameter is then checked in order: a
 * blank name gives 20003, a missing required value 20001, and a value outside an 枚举 list or an
 * sql-derived list 20002. The first failure is returned; otherwise the step passes.
 */
package com.jalnovia.dacp.dataex.application.steps.func;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.application.ErrorResponse;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiVo;
import com.jalnovia.dacp.dataex.application.steps.PreStep;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApiParam;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 参数校验步骤
 */
@PreStep("paramCheck")
public class ParamCheckStep implements Step {
    private static final Logger LOG = LoggerFactory.getLogger(ParamCheckStep.class);

    /**
     * Description: 根据API参数的不同约束类型，校验请求的合法性 <br>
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
        DataExApiVo dataExApi = cache.get(stepPassVo.getApiId());
        String uri = stepPassVo.getApiId();
        if (dataExApi != null) {
            List<DataExApiParam> openApiparams = dataExApi.getDataExApi().getApiParams();

            // 开启时校验请求参数与接口配置参数是否一致
            if ("是".equals(stepCfg.get("IS_CHECK_REQ_RESULT"))) {
                LOG.info("check response result");
                // 获取请求中的参数
                Set<String> requestSet = new HashSet<String>(stepPassVo.getHttpParam().getParameterMap().keySet());
                // 获取接口配置的参数
                Set<String> configSet = new HashSet<String>();
                for (DataExApiParam openApiparam : openApiparams) {
                    configSet.add(openApiparam.getParam());
                }
                // 过滤掉appkey和token
                requestSet.remove("appKey");
                requestSet.remove("appkey");
                requestSet.remove("token");
                configSet.remove("appkey");
                configSet.remove("token");

                // The size test together with containsAll below amounts to set equality: request
                // {a} against config {a,b} fails here, while request {a,b} against config {a,c}
                // has equal size and fails at containsAll.
                if (requestSet.size() != configSet.size()) {
                    StringBuffer error = new StringBuffer();
                    error.append("请求参数与接口配置参数不符,").append("实际接收参数：").append(requestSet.toString()).append("，接口配置的请求参数为：").append(
                            configSet.toString());
                    return new StepReturnVo(false, new ErrorResponse(uri, "20002", error.toString()));
                }

                if (!configSet.containsAll(requestSet)) {
                    StringBuffer error = new StringBuffer();
                    error.append("请求参数与接口配置参数不符,").append("实际接收参数：").append(requestSet.toString()).append("，接口配置的请求参数为：").append(
                            configSet.toString());
                    return new StepReturnVo(false, new ErrorResponse(uri, "20002", error.toString()));
                }
            }

            for (DataExApiParam openApiparam : openApiparams) {
                String param = openApiparam.getParam();
                // A definition whose parameter name is blank is treated as a configuration error
                // and fails the whole request.
                if (StringUtils.isEmpty(param)) {
                    return new StepReturnVo(false, new ErrorResponse(uri, "20003", "接口输入参数配置错误，参数名为空"));
                }
                String paramVal = stepPassVo.getHttpParam().getParameter(param);
                // 处理必填参数
                if ("是".equals(openApiparam.getRequired()) && (paramVal == null || "undefined".equals(paramVal))) {
                    return new StepReturnVo(false, new ErrorResponse(uri, "20001", "缺少必填参数" + param));
                }
                if ("枚举".equals(openApiparam.getRangeType())) {// 枚举类型
                    // Both sides are wrapped in commas so only whole items match, e.g. "1" is
                    // found in ",1,12," but "2" is not; an omitted (null) value is not checked.
                    String paramVal1 = "," + paramVal + ",";
                    String rangeValue1 = "," + openApiparam.getRangeValue().trim() + ",";
                    if (paramVal != null && rangeValue1.indexOf(paramVal1) == -1) {
                        return new StepReturnVo(false, new ErrorResponse(uri, "20002", "参数校验不通过," + param + "="
                                + paramVal + "不在合法取值范围中"));
                    }
                } else if ("sql".equals(openApiparam.getRangeType())) {// sql语句
                    // An sql range value is expected as query@database; a blank one fails the
                    // request as a configuration error.
                    if (StringUtils.isEmpty(openApiparam.getRangeValue().trim())) {
                        LOG.error("接口参数配置错误,sql语句不能为空");
                        return new StepReturnVo(false, new ErrorResponse(uri, "20002", "接口参数配置错误,sql语句不能为空"));
                    } else {
                        String rangeValue1 = openApiparam.getRangeValue().trim();
                        String[] sqlAndDb = rangeValue1.split("@");
                        // Exactly one "@" is allowed, so a query that itself contains "@" splits
                        // into more than two parts and is rejected.
                        if (sqlAndDb.length != 2) {
                            LOG.error("接口参数配置错误,sql语句最后需要@数据库");
                            return new StepReturnVo(false, new ErrorResponse(uri, "20002", "接口参数配置错误,sql语句最后需要@数据库"));
                        }
                        SqlQuery sqlQuery = (SqlQuery) BeanFactory.getBean("sqlQuery");
                        // The query runs through the sqlQuery bean on every request that reaches
                        // this parameter, using the text before "@" as the query and the text
                        // after it as the database.
                        List<Map<String, Object>> results = sqlQuery.query(sqlAndDb[0], sqlAndDb[1]);
                        String paramVal1 = "," + paramVal + ",";
                        // Only the first row is used: the loop leaves rangeValue1 as the
                        // comma-wrapped text of the last value visited in that row, so a
                        // single-column row with value "A,B" gives ",A,B,".
                        if (results.size() != 0) {
                            Collection<Object> values = results.get(0).values();
                            for (Object object : values) {
                                rangeValue1 = "," + object.toString() + ",";
                            }
                        }
                        // Same whole-item test as the 枚举 case: "B" passes against ",A,B," but "C"
                        // does not.
                        if (rangeValue1.indexOf(paramVal1) == -1) {
                            return new StepReturnVo(false, new ErrorResponse(uri, "20002",
                                    "参数校验不通过," + param + "=" + paramVal + "不在合法取值范围中"));
                        }
                    }
                }
            }
        }
        return new StepReturnVo(true);
    }

}
