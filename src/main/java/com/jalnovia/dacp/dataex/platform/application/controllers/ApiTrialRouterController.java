/*
 * Under /apiTest, rebuilds the step chain that ApiRouterController would run, but leaves out every
 * step whose instance name is authVerify, compared case-insensitively. The remaining steps are
 * linked in list order. This lets these routes run without that verification step.
 */
package com.jalnovia.dacp.dataex.platform.application.controllers;

import com.jalnovia.dacp.dataex.application.controllers.ApiRouterController;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepChain;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApiStep;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 该Controller 实现了不需要验证的路由转发业务
 */
@RequestMapping("/apiTest")
@RestController
public class ApiTrialRouterController extends ApiRouterController {
    /**
     * The first kept step becomes the chain, and each later step is appended through addChain,
     * whose result replaces the reference. Returns null when apiSteps is empty or every step is
     * skipped. A step whose creation throws InvocationTargetException is left out, and the loop
     * continues.
     */
    @Override
    protected StepChain builderChain(List<DataExApiStep> apiSteps) {
        StepChain chain = null;
        for (DataExApiStep dataExApiStep : apiSteps) {
            String stepInst = dataExApiStep.getStepInst();
            if(! "authVerify".equalsIgnoreCase(stepInst)){
                try {
                    StepChain nextChain =
                            new StepChain(
                                (Step) clazz.get(stepInst).newInstance(),
                                dataExApiStep.getStepCfgVal());
                    if(chain == null) {
                        chain = nextChain;
                    }else {
                        chain = chain.addChain(nextChain);
                    }
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        return chain;
    }
}
