/*
 * Post step that turns the API's return object into text, passes it through
 * Base64CodecWrapper.encrypt when IS_ENCODE_RESP_RESULT is "是", and stores the outcome both on
 * stepPassVo and in the returned StepReturnVo.
 */
package com.jalnovia.dacp.dataex.application.steps.func;

import com.jalnovia.dacp.crypto.impl.Base64CodecWrapper;
import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.application.steps.PostStep;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PostStep("resultBodyEncode")
public class ResultBodyEncodeStep implements Step {
    private static final Logger LOG = LoggerFactory.getLogger(ResultBodyEncodeStep.class);

    /**
     * One wrapper per step instance, reused on every call.
     */
    private final Base64CodecWrapper base64UpdateCryption = new Base64CodecWrapper();

    /*
     * 将返回结果序列化为JSON，开启时再进行编码
     */
    @Override
    public StepReturnVo handle(StepPassVo stepPassVo, Map<String, Object> stepCfg) throws DataExException {

        Object rawResult = stepPassVo.getReturnObject();
        // The result is serialized unless a step made it text already, so later steps receive a
        // String instead of the original object.
        String result = rawResult instanceof String ? (String) rawResult : JsonHelper.getInstance().write(rawResult);
        // Exact, case-sensitive match, unlike the case-insensitive check in ParamsDecodeStep; a
        // missing setting means no encoding.
        if (StringUtils.equals("是",
                (String) stepCfg.get("IS_ENCODE_RESP_RESULT"))) {
            LOG.debug("IS_ENCODE_RESP_RESULT------------:{}", "是");
            result = base64UpdateCryption.encrypt(result);
        }

        // A null text is replaced by an empty string so later steps always receive a String.
        String returnObject = result == null ? "" : result;
        stepPassVo.setReturnObject(returnObject);
        return new StepReturnVo(true, returnObject);
    }

}
