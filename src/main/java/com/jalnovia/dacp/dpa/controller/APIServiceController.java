/*
 * Turns a stored API definition and the request parameters into SQL, then either forwards the
 * request to /newrecordService with that SQL as a query parameter or passes it to the download
 * helper. Definitions come from APIDefinitionService. APISqlBuilder builds the SQL from the
 * definition and a ServiceRuntimeContext that wraps the parameters and the session.
 * buildForwardUrl is the shared last step for the three forwarding handlers, and it may encrypt
 * the SQL with a session token first. Any exception thrown by a handler here becomes a JSON error
 * body through handleException.
 */
package com.jalnovia.dacp.dpa.controller;

import com.jalnovia.dacp.crypto.cipher.AesCipher;
import com.jalnovia.dacp.dpa.APIDefinitionBean;
import com.jalnovia.dacp.dpa.APISqlBuilder;
import com.jalnovia.dacp.dpa.DsmetaForwardURIBuilder;
import com.jalnovia.dacp.dpa.ServiceRuntimeContext;
import com.jalnovia.dacp.dpa.service.APIDefinitionService;
import com.jalnovia.dacp.util.JsonHelper;
import com.jalnovia.dacp.ve.service.download.VeDownloadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.context.request.WebRequest;

/**
 * 对外提供服务的主要接口.
 * <ol>
 * <li>提供对定义在tbl_api_conf的配置的服务查询接口.</li>
 * </ol>
 *
 */
@Controller
@RequestMapping("api/dps/meta")
public class APIServiceController {

	private static final Logger LOGGER = LoggerFactory.getLogger(APIServiceController.class);

	/**
	 * The %s is filled with the requested apiCode, so code "abc" gives the message "未找到服务：abc.".
	 */
	private static final String ERROR_API_NOT_FOUND = "未找到服务：%s.";
	private static final String ERROR_SERVICE_REQUIRED = "服务未指定.";

	/**
	 * Its getDefinition results are cached per apiCode, so repeated calls for the same code do not
	 * query the table again.
	 */
	@Resource
	private APIDefinitionService definitionService;

	
	@Autowired
    private VeDownloadUtils veDownloadUtils;
	
	
	
	/**
	 * 执行指定的操作.
	 * <ol>
	 * <li>读取API定义</li>
	 * <li>根据请求参数生成sql</li>
	 * <li>转发请求</li>
	 * </ol>
	 * @param apiCode API编码.
	 * @param request web请求.
	 * @param session 会话信息.
	 * @param params 请求的参数.
	 * @return 转发的地址.
	 */
	@RequestMapping("/{apiCode}")
	public String doRedirect(@PathVariable("apiCode") String apiCode,
			HttpServletRequest request, HttpSession session,
			@RequestParam Map<String, ?> params) {

		// This is null when the table has no row for the code, or more than one.
		APIDefinitionBean definition = this.definitionService.getDefinition(apiCode);
		if (definition == null) {
			UnsupportedOperationException e = new UnsupportedOperationException(String.format(ERROR_API_NOT_FOUND, apiCode));
			// The exception is rethrown after logging, and handleException turns it into a 400
			// response carrying this message.
			LOGGER.debug(e.getMessage(), e);
			throw e;
		}
		/* 准备运行环境 */
		ServiceRuntimeContext src = new ServiceRuntimeContext((Map) params, session);

		// The raw Map cast lets the wildcard-typed parameters reach a method that needs
		// Map<String, Object>.
		return buildForwardUrl(request, definition, (Map) params, src);
	}

	/**
	 * 列出全部API.
	 * @param request web请求.
	 * @param session 会话信息.
	 * @param params 请求的参数信息.
	 * @return 转发的地址.
	 */
	@RequestMapping("/list_api")
	public String listApi(HttpServletRequest request, HttpSession session,
			@RequestParam Map<String, ?> params) {

		ServiceRuntimeContext src = new ServiceRuntimeContext((Map) params, session);
		// Only the commands "insert" and "update" do extra work; any other value, or no command,
		// goes straight to the forward.
		String command = (String) params.get("command");
		if ("insert".equals(command) || "update".equals(command)) {
			String json = (String) params.get("records");
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> records = JsonHelper.getInstance().read(json, List.class);
			if (records != null && !records.isEmpty()) {
				for (Map<String, Object> recd : records) {
					APIDefinitionBean updateMe = new APIDefinitionBean();
					updateMe.setApiCode((String) recd.get("API_CODE"));
					// Only the API code is set, because updateDefinition writes nothing and only
					// evicts the cached definition keyed by that code, so the next lookup reads
					// the table again.
					this.definitionService.updateDefinition(updateMe);
				}
			}
		}
		// The default system bean stands in for a real definition here, so the SQL and table
		// metadata come from that bean.
		return buildForwardUrl(request, this.definitionService.defaultSysBean(), (Map) params, src);
	}

	/**
	 * 内部使用的接口.
	 * <ol>
	 * <li>通过拦截器将api的定义参数和请求的参数放入attribute中.</li>
	 * </ol>
	 * @param request web请求.
	 * @param requestParam 请求的参数.
	 * @param session 会话信息.
	 * @return 转发的地址.
	 */
	@RequestMapping("/intenal-service")
	public String intenalForward(HttpServletRequest request,
			@RequestParam Map<String, Object> requestParam, HttpSession session) {
		// The definition and extra parameters are expected as request attributes set before this
		// handler runs; without the definition the call fails.
		APIDefinitionBean definition = (APIDefinitionBean) request.getAttribute(DsmetaForwardURIBuilder.DEFINITION);
		if (definition == null) {
			UnsupportedOperationException e = new UnsupportedOperationException(ERROR_SERVICE_REQUIRED);
			LOGGER.debug(e.getMessage(), e);
			throw e;
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> param = (Map<String, Object>) request.getAttribute(DsmetaForwardURIBuilder.PARAM);

		Map<String, Object> newParam = new HashMap<>();
		newParam.putAll(requestParam);
		if (param != null) {
			// Attribute parameters go in second, so on a key clash they win: request a=1 with
			// attribute a=2 forwards a=2.
			newParam.putAll(param);
		}

		return buildForwardUrl(request, definition, newParam, new ServiceRuntimeContext(newParam, session));
	}

	/**
	 * 构造转发地址.
	 * @param request 请求.
	 * @param definition api定义.
	 * @param params 请求参数.
	 * @param src 运行时上下文.
	 * @return 转发的地址.
	 */
	private String buildForwardUrl(HttpServletRequest request,
			APIDefinitionBean definition, Map<String, Object> params,
			ServiceRuntimeContext src) {

		String initSql = APISqlBuilder.builder(definition, src);
		Map<String, Object> attr = new HashMap<>();
		// Request parameters are copied first, so the four keys put below replace any request
		// parameters of the same name.
		attr.putAll(params);
		/* 加密sql */
		attr.put("initSql", encodeingSql(request, initSql));
		// The primary key list is upper-cased, so "id,name" is sent as "ID,NAME"; a null list
		// sends a null value.
		attr.put("key", definition.getPks() == null ? null : definition.getPks().toUpperCase());
		attr.put("table", definition.getTable());
		attr.put("dataSource", definition.getDataSource());

		List<NameValuePair> nvps = new ArrayList<>();
	    for (Map.Entry<String, ?> entry : attr.entrySet()) {
			// Each value is cast to String, so every request parameter and definition field placed
			// in attr must be a String or null.
			nvps.add(new BasicNameValuePair(entry.getKey(), (String) entry.getValue()));
		}
		// The pairs are URL-encoded as UTF-8, so the SQL survives as a single query-string value.
		String query = URLEncodedUtils.format(nvps, "UTF-8");

		// A Spring "forward:" view name moves the request on the server side, without a redirect
		// to the client.
		return "forward:/newrecordService?" + query;
	}

	/**
	 * Returns the SQL unchanged unless the session holds a non-empty X-Auth-Token and the
	 * X-Referer-For header matches the slice of that token taken by getXRefererFor.
	 */
	private String encodeingSql(HttpServletRequest request, String iniSql) {
		HttpSession session = request.getSession();
		String xAuthToken = (String) session.getAttribute("X-Auth-Token");
		String xAuthMode = (String) session.getAttribute("X-Auth-Mode");

		if (xAuthToken != null && xAuthToken.length() > 0) {
			String referer = request.getHeader("X-Referer-For");
			if (getXRefererFor(xAuthToken).equals(referer)) {
				String encryptedSql = encrypt(iniSql, xAuthToken, xAuthMode);
				// If the encrypted text equals the input when case is ignored, the plain SQL is
				// kept.
				if (!encryptedSql.equalsIgnoreCase(iniSql)) {
					iniSql = encryptedSql;
				}
			}
		}
		return iniSql;
	}

	/**
	 * With no exception type given, this handles every exception thrown by this controller's
	 * handlers, and each becomes a 400 response of {"code": "-1", "message": ...}.
	 */
	@ExceptionHandler
	@ResponseBody
	@ResponseStatus(code = HttpStatus.BAD_REQUEST)
	public Map<String, Object> handleException(Exception e) {
		Map<String, Object> failed = new HashMap<>();
		failed.put("code", "-1");
		failed.put("message", e.getMessage());
		return failed;
	}
	
	/**
	 * 文件下载服务.
	 * <ol>
	 * <li>读取API定义</li>
	 * <li>根据请求参数生成sql</li>
	 * <li>调用下载模块</li>
	 * </ol>
	 * @param apiCode API编码.
	 * @param request web请求.
	 * @param session 会话信息.
	 * @param response web响应.
	 * @param params 请求的参数.
	 */
	@RequestMapping(value = "/download/{apiCode}", method = RequestMethod.POST)
	public void download(@PathVariable("apiCode") String apiCode,
			WebRequest request, HttpSession session,HttpServletResponse response,
			@RequestParam Map<String, ?> params) {

		APIDefinitionBean definition = this.definitionService.getDefinition(apiCode);
	
		/* 准备运行环境 */
		ServiceRuntimeContext src = new ServiceRuntimeContext((Map) params, session);
		// The same SQL builder as the forwarding path is used, but the SQL is passed on
		// unencrypted.
		String initSql = APISqlBuilder.builder(definition, src);
		LOGGER.info("dsmeta download SQL: {}", initSql);

        // The SQL runs against the data source named in the definition, and the result is written
        // straight to the response.
        veDownloadUtils.downloadNew(request, response, initSql, definition.getDataSource());
        
	}

	protected String encrypt(String data, String key, String authMode) {
		if ("AES".equalsIgnoreCase(authMode)) {
			return AesCipher.encrypt(data, key);
		}
		return AesCipher.encrypt(data, key);
	}

	private static final String AUTH_MODE = "AES";
	
	/**
	 * Takes the eight characters at index 2 to 9: token "ab12345678cd" gives "12345678".
	 */
	protected String getXRefererFor(String xAuthToken) {
		return xAuthToken.substring(2, 10);
	}

}
