package com.jalnovia.dacp.dataex.application.steps.func;

import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;
import com.jalnovia.dacp.dataex.security.Base64UpdateCryption;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultBodyEncodeStep implements Step {
    private static final Logger LOG = LoggerFactory.getLogger(ResultBodyEncodeStep.class);

    private final Base64UpdateCryption base64UpdateCryption = new Base64UpdateCryption();

    /*
     * 将返回结果序列化为JSON，开启时再进行编码
     */
    @Override
    public StepReturnVo handle(StepPassVo stepPassVo, Map<String, Object> stepCfg) throws DataExException {

        Object rawResult = stepPassVo.getReturnObject();
        // The result is always serialized, so later steps receive a String instead of the original
        // object.
        String result = JsonHelper.getInstance().write(rawResult);
        if (StringUtils.equals("是",
                (String) stepCfg.get("IS_ENCODE_RESP_RESULT"))) {
            LOG.debug("IS_ENCODE_RESP_RESULT------------:{}", "是");
            // Encoding applies only when the flag is exactly "是", with no case folding, unlike
            // ParamsDecodeStep.
            result = base64UpdateCryption.encrypt(result);
        }

        // A null result is replaced by an empty string so that later steps never see null.
        String returnObject = result == null ? "" : result;
        stepPassVo.setReturnObject(returnObject);
        return new StepReturnVo(true, returnObject);
    }

}
