/*
 * When the step config IS_DECODE_REQ_PARAM is "是", ignoring case, the request parameter "key" is
 * decoded with Base64CodecWrapper, parsed by UrlParse.URLRequest, and the parsed result replaces
 * the request's parameters while the body is kept; the step passes in every case.
 */
package com.jalnovia.dacp.dataex.application.steps.func;

import com.jalnovia.dacp.crypto.impl.Base64CodecWrapper;
import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.application.steps.PreStep;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepPassVoParams;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;
import com.jalnovia.dacp.dataex.application.utils.UrlParse;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 入参解密/转码处理
 */
@PreStep("paramsDecode")
public class ParamsDecodeStep implements Step {
    private static final Logger LOG = LoggerFactory.getLogger(ParamsDecodeStep.class);

    /*
     * 开启时将参数key解码，并以解码后的查询串替换请求参数
     */
    @Override
    public StepReturnVo handle(StepPassVo stepPassVo, Map<String, Object> stepCfg) throws DataExException {
        // A missing setting yields null and counts as off.
        if ("是".equalsIgnoreCase((String) stepCfg.get("IS_DECODE_REQ_PARAM"))) {
            LOG.debug("IS_DECODE_REQ_PARAM------------:{}", "是");
            String encodeParam = stepPassVo.getHttpParam().getParameter("key");
            if (encodeParam != null && encodeParam.length() > 0) {
                LOG.debug("IS_DECODE_REQ_PARAM------------:reqKey is not null");
                Base64CodecWrapper cryption = new Base64CodecWrapper();
                String result = cryption.decrypt(encodeParam);
                // The old parameter set, including key itself, is discarded; only what the decoded
                // text yields remains for later steps.
                stepPassVo.setHttpParam(new StepPassVoParams(UrlParse.URLRequest(result), stepPassVo.getHttpParam()
                        .getRequestBody()));
            } else {
                // A missing or empty key leaves the parameters as they were and still passes.
                LOG.warn("参数不正确");
            }
        } else {
            LOG.info("无需转码");
        }

        return new StepReturnVo(true);
    }

}
