/*
 * Registers step classes under their annotation names when the class loads, then serves each
 * request under /api. The path after /api/ looks up a cached API, whose configured steps are
 * instantiated and chained in order. The chain runs over a StepPassVo that holds the parameters,
 * the body and a buffered output stream. After the chain, the steps' headers and the API id header
 * are set, the return object or error is written, and the buffer is flushed. auth checks a user's
 * password and stores a new token for that user in the token cache.
 */
package com.jalnovia.dacp.dataex.application.controllers;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.crypto.cipher.DesCipher;
import com.jalnovia.dacp.dataex.application.ErrorResponse;
import com.jalnovia.dacp.dataex.application.cache.DataExCacheManager;
import com.jalnovia.dacp.dataex.application.cache.vo.DataExApiVo;
import com.jalnovia.dacp.dataex.application.dao.DataExUserDaoImpl;
import com.jalnovia.dacp.dataex.application.steps.BizStep;
import com.jalnovia.dacp.dataex.application.steps.PostStep;
import com.jalnovia.dacp.dataex.application.steps.PreStep;
import com.jalnovia.dacp.dataex.application.steps.Step;
import com.jalnovia.dacp.dataex.application.steps.StepChain;
import com.jalnovia.dacp.dataex.application.steps.StepPassVo;
import com.jalnovia.dacp.dataex.application.steps.StepPassVoParams;
import com.jalnovia.dacp.dataex.application.steps.StepReturnVo;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApiStep;
import com.jalnovia.dacp.dataex.domain.user.models.DataExUser;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.util.XmlHelper;
import com.jalnovia.dacp.web.WebUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.cglib.reflect.FastClass;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Controller;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * 开放服务网关: a call under /api/ names an API by its request URL (or id); the API's steps
 * (dacp_dataex_api_step) run in their order and the result, or the error, is the answer.
 * /api/auth signs a user in and answers the token that the step authVerify asks for.
 */
@Controller
@RequestMapping("/api")
public class ApiRouterController {

	private static Logger LOG = LoggerFactory.getLogger(ApiRouterController.class);

	/**
	 * step name (dacp_dataex_api_step.step_inst, the value of @PreStep, @BizStep or @PostStep) →
	 * the step's class
	 */
	protected static Map<String, FastClass> clazz = new HashMap<String, FastClass>();

	static {
		// Runs once at class load. It finds classes in the steps package that carry @PreStep,
		// @BizStep or @PostStep, without creating any instance.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		List<Class<? extends Annotation>> types = Arrays.asList(PreStep.class, BizStep.class, PostStep.class);
		for (Class<? extends Annotation> type : types) {
			scanner.addIncludeFilter(new AnnotationTypeFilter(type));
		}
		for (BeanDefinition def : scanner.findCandidateComponents(Step.class.getPackage().getName())) {
			try {
				Class<?> cls = Class.forName(def.getBeanClassName());
				for (Class<? extends Annotation> type : types) {
					if (cls.isAnnotationPresent(type)) {
						// Each name in the annotation's value array maps to the class. A name used
						// twice keeps the class seen last, and a class with several of these
						// annotations is registered under all of their names.
						for (String name : (String[]) AnnotationUtils.getValue(cls.getAnnotation(type))) {
							clazz.put(name, FastClass.create(cls));
						}
					}
				}
			} catch (ClassNotFoundException e) {
				// A class that cannot be loaded is skipped, so its names are never registered and
				// builderChain later rejects them.
				LOG.error("步骤{}加载失败", def.getBeanClassName());
			}
		}
	}

	@RequestMapping("/**")
	public void route(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
		String pattern = (String) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
		String url = new AntPathMatcher().extractPathWithinPattern(pattern, path);
		DataExCacheManager cacheManager = BeanFactory.getBean(DataExCacheManager.class);
		Cache<String, DataExApiVo> cache = cacheManager.getCache(DataExCacheManager.CacheName.DACP_DATAEX_API);
		DataExApiVo apiVo = cache.get(url);
		if (apiVo == null) {
			write(response, null, new ErrorResponse(url, "10103", "接口不存在:" + url));
			return;
		}
		DataExApi api = apiVo.getDataExApi();
		// steps may stream the body before they set the headers
		ContentCachingResponseWrapper out = new ContentCachingResponseWrapper(response);
		String type = request.getContentType();
		// The body is read as UTF-8 only for JSON or XML content types. For other types it stays
		// null, and form fields are left to the parameter map.
		String body = type != null && (type.contains("json") || type.contains("xml"))
				? StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8) : null;
		// The parameter map is copied because the request's own map cannot be changed. The copy is
		// shallow, so the value arrays are shared.
		StepPassVo stepPassVo = new StepPassVo(api.getApiId(), request.getRequestURI(), WebUtil.getRemoteAddr(request),
				type, "UTF-8", new StepPassVoParams(new HashMap<String, String[]>(request.getParameterMap()), body),
				out.getOutputStream());
		StepReturnVo result;
		try {
			StepChain chain = builderChain(api.getApiSteps());
			result = chain == null ? new StepReturnVo(true) : chain.doChain(stepPassVo);
		} catch (RuntimeException e) {
			LOG.error("接口{}步骤配置错误:{}", api.getApiId(), e.getMessage());
			result = new StepReturnVo(false, new ErrorResponse(api.getApiId(), "9999", "内部异常:" + e.getMessage()));
		}
		// Headers collected by the steps are set only now; this still works because the wrapper
		// holds the body back.
		for (Map.Entry<String, String> header : stepPassVo.getHeaders().entrySet()) {
			out.setHeader(header.getKey(), header.getValue());
		}
		out.setHeader("x-dacp-OpenApiId", api.getApiId());
		// The return object on success, or the error response otherwise, is appended to the
		// wrapper after whatever the steps streamed.
		write(out, api, result.isSuccess() ? stepPassVo.getReturnObject() : result.getErrResp());
		// Sends the buffered body to the client. Without this call, nothing written by the steps
		// or by write reaches the response.
		out.copyBodyToResponse();
	}

	/**
	 * userId and pwd → {userId, token}; the token stands for the user in the token cache.
	 */
	@RequestMapping("/auth")
	public void auth(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String userId = request.getParameter("userId");
		String pwd = request.getParameter("pwd");
		DataExUser user = userId == null ? null : ((DataExUserDaoImpl) BeanFactory.getBean("userDao")).getUserById(userId);
		// The stored password is compared with the DES encryption of the given one. This works
		// because DesCipher uses ECB with a fixed key, so equal text gives equal ciphertext. Any
		// missing value or a mismatch answers 10102.
		if (user == null || pwd == null || user.getPassword() == null || !user.getPassword().equals(DesCipher.encrypt(pwd))) {
			write(response, null, new ErrorResponse("auth", "10102", "用户名或密码错误"));
			return;
		}
		String token = SimpleKey.genUuid(32);
		Cache<String, DataExUser> tokens = BeanFactory.getBean(DataExCacheManager.class).getCache("token");
		// Each sign-in adds a new token; the user's earlier tokens stay in the cache.
		tokens.put(token, user);
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("userId", userId);
		result.put("token", token);
		write(response, null, result);
	}

	/**
	 * Chains the steps in their order.
	 */
	protected StepChain builderChain(List<DataExApiStep> apiSteps) {
		StepChain chain = null;
		for (DataExApiStep apiStep : apiSteps) {
			// Steps are looked up by step_inst. A name that no annotated class declared stops the
			// build with IllegalArgumentException.
			FastClass step = clazz.get(apiStep.getStepInst());
			if (step == null) {
				throw new IllegalArgumentException("步骤不存在:" + apiStep.getStepInst());
			}
			try {
				// Each request gets a fresh step instance, configured with its stepCfgVal.
				StepChain next = new StepChain((Step) step.newInstance(), apiStep.getStepCfgVal());
				chain = chain == null ? next : chain.addChain(next);
			} catch (InvocationTargetException e) {
				// A step constructor that throws is rethrown as IllegalStateException carrying the
				// original cause, which route catches.
				throw new IllegalStateException(e.getTargetException());
			}
		}
		// The result is null when the list is empty, and route treats that as success.
		return chain;
	}

	/**
	 * Text as it is, an error in XML for an API answering XML, anything else in JSON.
	 */
	private void write(HttpServletResponse response, DataExApi api, Object result) throws IOException {
		if (result == null) {
			return;
		}
		// XML is used only for an error of an API whose response type is xml, in any letter case.
		// Success objects, and errors with no API such as 10103, are written as JSON.
		boolean xml = result instanceof ErrorResponse && api != null && "xml".equalsIgnoreCase(api.getResponseType());
		response.setContentType(xml ? "application/xml;charset=UTF-8" : "application/json;charset=UTF-8");
		// A String result is written as it is, still under the content type chosen above.
		String text = result instanceof String ? (String) result
				: xml ? XmlHelper.getInstance().write(result) : JsonHelper.getInstance().write(result);
		response.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
	}
}
