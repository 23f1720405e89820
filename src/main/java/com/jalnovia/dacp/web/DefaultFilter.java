/*
 * Decides, for each request, whether the caller is signed in, and prepares the session and
 * response before the rest of the chain runs. It sets encodings and content types, fills
 * per-session attributes (REST auth token, MVC path, browser label), and restores the user from
 * the single sign-on cookie. A request with no user whose path falls outside the exempt pattern is
 * redirected to the login page instead of being passed on. Other non-resource requests run with a
 * wrapper that can buffer the response body. After the chain returns, they are either handed to a
 * LogThread on the thread pool with headers and body, or only have the wrapper's body copied out.
 * The configuration fields start with defaults, are overridden once in init, and are then shared
 * by all requests.
 */
package com.jalnovia.dacp.web;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.core.Configuration;
import com.jalnovia.dacp.util.SimpleKey;
import com.jalnovia.dacp.web.models.User;
import com.jalnovia.dacp.web.models.UserDao;
import com.jalnovia.dacp.web.sso.SsoService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.async.WebAsyncUtils;
import org.springframework.web.util.WebUtils;

public class DefaultFilter implements Filter {

	private static Logger LOG = LoggerFactory.getLogger(DefaultFilter.class);

	/**
	 * Matched against requestPath to exempt login, SSO, API and open paths from the login
	 * redirect; the value "all", in any case, switches the redirect check off entirely.
	 */
	private String EXCEPT_PATH_REGEX = ".*/(Login|login|sso/|api/|open/).*";

	/**
	 * Only init can turn this on, and only when rest-auth equals "true"; when on, each session
	 * gets its own X-Auth-Token.
	 */
	private boolean REST_AUTH = false;

	private String REST_AUTH_MODE = "DES";

	/**
	 * "all" traces every non-resource request, "part" traces only requests flagged through
	 * x-dacp-trace_log, and any other value traces none (see needLog).
	 */
	private String TRACE_LOG = "none";

	/**
	 * Used to decode requests, as the response charset, and to turn the captured response body
	 * into a String for the trace log.
	 */
	private String ENCODING = "utf-8";

	/**
	 * Must match the whole URI and is case-sensitive, so /app/report.csv matches but
	 * /app/report.CSV does not.
	 */
	private String DOCUMENT_PATTERN = ".*\\.(doc|docx|xsl|xslx|ppt|pptx|rar|zip|xml|txt|csv)";

	/**
	 * Matching URIs skip the response wrapper, the login check and trace logging entirely.
	 */
	private String RESOURCE_PATTERN = ".*\\.(jpg|jpeg|bmp|gif|png|tng|css|js|swf|map|ico|ttf|woff|eot|svg)";

	/**
	 * Runs LogThread tasks off the request thread; a cached pool creates new threads as needed,
	 * with no fixed limit.
	 */
	private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

	private SsoService sso = new SsoService();

	/**
	 * 编码过滤，及身份检查
	 */
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,
			ServletException {
		// The casts assume an HTTP container; a non-HTTP request fails here with
		// ClassCastException.
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;

		String uri = request.getRequestURI();
		// getSession() creates a session when none exists, so even static resource requests get
		// one.
		HttpSession session = request.getSession();
		response.addHeader("Server", "DACP SERVER");
		if (uri.matches(DOCUMENT_PATTERN)) {
			req.setCharacterEncoding(ENCODING);
			response.setContentType("application/octet-stream;charset=" + ENCODING);
		}
		// Copies the filter flag into the session once; later requests in the same session leave
		// it unchanged.
		if (session.getAttribute("REST_AUTH") == null){
			session.setAttribute("REST_AUTH", REST_AUTH);
		}
		if (REST_AUTH) {
			// The token is created once per session by joining two short UUIDs and is stored
			// together with the configured mode.
			if (session.getAttribute("X-Auth-Token") == null) {
				String xAuthToken = SimpleKey.genShortUuid() + SimpleKey.genShortUuid();
				session.setAttribute("X-Auth-Mode", REST_AUTH_MODE);
				session.setAttribute("X-Auth-Token", xAuthToken);
			}
		}
		User user = null;
		String ip = null;
		// The start time is taken before the chain runs. LogThread takes the finish time when it
		// runs, so the logged span includes the chain and any wait in the pool queue.
		long beginTime = System.currentTimeMillis();
		boolean isResource = uri.matches(RESOURCE_PATTERN);
		ServletResponse responseToUse = response;
		if (!isResource){
			// Wraps only a first dispatch that is not already wrapped, so an async re-dispatch or
			// a nested pass through this filter does not buffer the body twice.
			if (!isAsyncDispatch(request) && !(response instanceof ContentResponseWrapper)) {
				responseToUse = new HttpStreamingAwareContentResponseWrapper(response, request);
			}
			
			// Ajax callers, identified by the Request-Type header, always get UTF-8 JSON whatever
			// ENCODING is set to.
			if (isAjaxRequest(request)) {
				req.setCharacterEncoding("utf-8");
				((HttpServletResponse) responseToUse).setContentType("application/json;charset=utf-8");
			} else {
				request.setCharacterEncoding(ENCODING);
				((HttpServletResponse) responseToUse).setCharacterEncoding(ENCODING);
				((HttpServletResponse) responseToUse).setHeader("Charset", ENCODING);
				((HttpServletResponse) responseToUse).setContentType("text/html;charset=" + ENCODING);
			}

			// Example: context path /dacp with the property /mvc stores mvcPath /dacp/mvc;
			// relative login redirects below use this value as their prefix.
			if (session.getAttribute("mvcPath") == null || session.getAttribute("springMvc") == null) {
				String springMvc = Configuration.getInstance().getProperty(
						"com.jalnovia.dacp.web.DefaultFilter.mvcPath");
				String contextPath = request.getContextPath();
				session.setAttribute("mvcPath", contextPath + springMvc);
				session.setAttribute("springMvc", springMvc);
			}
			// The browser label is worked out once per session, from the first request whose
			// user-agent header produces a non-empty label.
			if (session.getAttribute("UA") == null || ((String) session.getAttribute("UA")).length() == 0) {
				String uaStr = request.getHeader("user-agent");
				String ua = userAgent(uaStr);
				session.setAttribute("UA", ua);
			}

			user = (User) session.getAttribute(SessionKeyConstants.USER);
			ip = WebUtil.getRemoteAddr(request);

			// The looked-up user is stored in the session, so later requests in that session skip
			// the cookie lookup.
			if (user == null) {// 没有session登录，就检查下是不是浏览器带有登录cookie
				String userId = sso.getUserIdFromCookie(request);
				if (userId != null && userId.length() > 0) {
					UserDao userDao = (UserDao) BeanFactory.getBean("userDao");
					user = userDao.getUserById(userId);
					session.setAttribute(SessionKeyConstants.USER, user);
				}
			}

			// 重定向回登录页面
			if (!"all".equalsIgnoreCase(EXCEPT_PATH_REGEX)) {
				// Checking the container-resolved path rather than the raw URI keeps path
				// parameters or encoded characters from changing whether the exempt pattern
				// matches.
				if (user == null && !requestPath(request).matches(EXCEPT_PATH_REGEX)) {
					String loginPage = Configuration.getInstance().getProperty(
							"com.jalnovia.dacp.web.DefaultFilter.loginPage");
					// A missing or empty loginPage setting falls back to /login.
					if (loginPage == null || loginPage.length() == 0) {
						loginPage = "/login";
					}
					String contextPath = request.getContextPath();
					String newUri = uri.replaceFirst(contextPath, "");
					String offset = "";
					// Example: URI /dacp/report/view with a=1&b=2 gives newUri /report/view and
					// offset ?redirect=/report/view?a=1$b=2. Only the first value of each
					// parameter is kept. Pairs are joined with '$', so they do not become separate
					// parameters of the login URL. A bare "/" adds no redirect at all.
					if (newUri.length() > 1) {
						String paras = "";
						if (req.getParameterMap().entrySet().size() > 0) {//请求带参数
							Iterator<Map.Entry<String, String[]>> iter = req.getParameterMap().entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry<String, String[]> entry = iter.next(); 
								String paraKey = entry.getKey();
								String paraVal = entry.getValue()[0];
								paras += paraKey+"="+paraVal+"$";
							}
							paras = "?"+paras.substring(0,paras.length()-1);
						}
						// Uses '&' when the login page already carries a query string.
						offset = (loginPage.indexOf("?") > 0 ? "&" : "?") + "redirect=" + newUri + paras;
					}
					// An absolute login URL is used as given; a relative one is prefixed with the
					// session's mvcPath.
					if (loginPage.startsWith("http://") || loginPage.startsWith("https://")) {
						((HttpServletResponse) responseToUse).sendRedirect(loginPage + offset);
					} else {
						String redirect = session.getAttribute("mvcPath") + loginPage;
						((HttpServletResponse) responseToUse).sendRedirect(redirect + offset);
					} 
					// Returning here skips the chain and the finally block, so a redirected
					// request is never trace-logged.
					return;
				}
			}
		}
		// The finally block ensures the body handling and logging run even when the chain throws.
		try {
			chain.doFilter(request, responseToUse);
		} finally {
			if (!isResource) {// 不是静态资源
				try {
					if (needLog(request)) {
						String requestMethod = request.getMethod();
						Map<String, Object> reqParams = WebUtil.buildHttpParam(request);
						Enumeration<String> reqHeaderNames = request.getHeaderNames();
						Map<String, String> reqHeaders = new ConcurrentHashMap<String, String>();
						while (reqHeaderNames.hasMoreElements()) {
							String headerName = reqHeaderNames.nextElement();
							if (headerName != null) {
								// Header names with the x-dacp- prefix are stored without it, e.g.
								// x-dacp-trace_log becomes trace_log.
								reqHeaders.put(headerName.startsWith("x-dacp-") ? headerName.substring(7) : headerName, 
										request.getHeader(headerName));
							}
						}
						Collection<String> respHeaderNames = ((HttpServletResponse) responseToUse).getHeaderNames();
						Map<String, String> respHeaders = new ConcurrentHashMap<String, String>();
						String contentType = ((HttpServletResponse) responseToUse).getContentType() ;
						for (String respHeaderName : respHeaderNames) {
							// Content-Type is left out because it is recorded separately, and null
							// values are skipped because ConcurrentHashMap rejects them.
							if (respHeaderName != null 
									&& !"Content-Type".equalsIgnoreCase(respHeaderName)
									&& ((HttpServletResponse) responseToUse).getHeader(respHeaderName) != null) {
								respHeaders.put(respHeaderName,
										((HttpServletResponse) responseToUse).getHeader(respHeaderName));
							}
						}
						Map<String, Object> variables = null;
						if (responseToUse instanceof ContentResponseWrapper) {
							ContentResponseWrapper reps = (ContentResponseWrapper) responseToUse;
							variables = reps.getVariables();
						}
						String responseBody = "";
						// The body is captured only while caching was active. It is read before
						// copyBodyToResponse is called on the wrapper, and decoded with ENCODING.
						if (!isAsyncStarted(request) && !isContentCachingDisabled(request)) {
							ContentResponseWrapper responseWrapper = WebUtils.getNativeResponse(responseToUse,
									ContentResponseWrapper.class);
							if (responseWrapper == null) {
								LOG.error("{} ContentResponseWrapper not found", responseWrapper);
							} else {
								responseBody = new String(responseWrapper.getContentAsByteArray(), ENCODING);
								responseWrapper.copyBodyToResponse();
							}
						}
						// The user-agent label and the server's local address and port
						// ("addr-port") are passed along, so the log entry can name the browser
						// and the node.
						cachedThreadPool.execute(new LogThread(user, uri, ip, beginTime, requestMethod, contentType, reqParams, 
								reqHeaders, respHeaders, variables, responseBody, (String) session.getAttribute("UA"),
								request.getLocalAddr() + "-" + request.getLocalPort()));
					} else {
						// Without tracing, copyBodyToResponse is still called on the wrapper, just
						// as on the logging path.
						if (!isAsyncStarted(request) && !isContentCachingDisabled(request)) {
							ContentResponseWrapper responseWrapper = WebUtils.getNativeResponse(responseToUse,
									ContentResponseWrapper.class);
							if (responseWrapper == null) {
								LOG.error("{} ContentResponseWrapper not found", responseWrapper);
							} else {
								responseWrapper.copyBodyToResponse();
							}
						}
					}
				} catch (Exception e) {
					// Any error is swallowed here: an exception thrown from a finally block would
					// replace one already thrown by the chain.
					LOG.error("trace log error");
				}
			}
		}
	}

	/**
	 * Returns true for every request when TRACE_LOG is "all". When it is "part", the request must
	 * carry x-dacp-trace_log=true as a header or a parameter.
	 */
	public boolean needLog(HttpServletRequest req) {
		return ("all".equalsIgnoreCase(TRACE_LOG))
				|| ("part".equalsIgnoreCase(TRACE_LOG) 
					&& ("true".equalsIgnoreCase(req.getHeader("x-dacp-trace_log")) 
						|| "true".equalsIgnoreCase(req.getParameter("x-dacp-trace_log"))));
	}

	/**
	 * A null header returns the default label. Because the leading .* is greedy, the token that
	 * starts last in the string wins. For example, an Android UA that mentions Chrome later yields
	 * "Chrome".
	 */
	protected String userAgent(String uaStr) {
		String ua = "未知";
		if (uaStr == null) {
			return ua;
		}
		Pattern pattern = Pattern.compile(".*(iPhone|Android|iPad|IEMobile|Edge/12|Chrome|Firefox"
				+ "|MSIE 11.0|MSIE 10.0|MSIE 9.0|MSIE 8.0|MSIE 7.0|MSIE 6.0|MSIE|Trident/7.0).*");
		Matcher m = pattern.matcher(uaStr);
		if (m.matches()) {
			ua = m.group(1);

			LOG.info("UA为：" + ua);
		}
		// Trident/7.0 is reported as MSIE 11.0 and Edge/12 as MS Edge, so the same browser always
		// gets the same label.
		if (ua.equals("Trident/7.0")) {
			ua = "MSIE 11.0";
		}
		if (ua.equals("Edge/12")) {
			ua = "MS Edge";
		}
		return ua;
	}

	public void destroy() {

	}

	/**
	 * 是不是通过ajax发起的请求，需要在请求的header里加入key为Request-Type value是ajax
	 */
	private boolean isAjaxRequest(HttpServletRequest request) {
		return (request.getHeader("Request-Type") != null && "ajax"
				.equalsIgnoreCase(request.getHeader("Request-Type")));
	}

	/**
	 * 容器解析后的请求路径（已解码、已规范化、不含路径参数）
	 */
	private static String requestPath(HttpServletRequest request) {
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();
		// A null servlet path or path info counts as empty, so the result is at least the context
		// path.
		String path = (servletPath == null ? "" : servletPath) + (pathInfo == null ? "" : pathInfo);
		return request.getContextPath() + path;
	}

	/**
	 * Each setting replaces its default only when present and non-empty; rest-auth can only switch
	 * REST auth on, never off.
	 */
	public void init(FilterConfig config) throws ServletException {
		String encoding = config.getInitParameter("encoding");
		if (encoding != null && encoding.length() > 0) {
			ENCODING = encoding;
		}
		String except = config.getInitParameter("except_path_regex");
		if (except != null && except.length() > 0) {
			EXCEPT_PATH_REGEX = except;
		}
		String traceLog = config.getInitParameter("trace-log");
		if (traceLog != null && traceLog.length() > 0) {
			TRACE_LOG = traceLog;
		}
		String restAuth = config.getInitParameter("rest-auth");
		if("true".equalsIgnoreCase(restAuth)) {
			REST_AUTH = true;
		}
		String restAuthMode = config.getInitParameter("rest-auth-mode");
		if (restAuthMode != null && restAuthMode.length() > 0) {
			REST_AUTH_MODE = restAuthMode;
		}
	}
	
	
	/**
	 * Request attribute whose presence, with any value, turns off body buffering for that request.
	 */
	private static final String STREAMING_ATTRIBUTE = DefaultFilter.class.getName() + ".STREAMING";
	
	/**
	 * Code further down the chain calls this to stream directly; the wrapper then hands out the
	 * real stream or writer, and no body is captured or copied for the request.
	 */
	public static void disableContentCaching(ServletRequest request) {
		if (request != null) {
			request.setAttribute(STREAMING_ATTRIBUTE, true);
		}
	}
	/**
	 * Asks Spring's WebAsyncManager whether async processing has started, in which case the body
	 * is not read or copied yet.
	 */
	protected boolean isAsyncStarted(HttpServletRequest request) {
		return WebAsyncUtils.getAsyncManager(request).isConcurrentHandlingStarted();
	}
	/**
	 * True on the dispatch that carries an async result back, when the response has already been
	 * wrapped on the first pass.
	 */
	protected boolean isAsyncDispatch(HttpServletRequest request) {
		return WebAsyncUtils.getAsyncManager(request).hasConcurrentResult();
	}
	
	private static boolean isContentCachingDisabled(HttpServletRequest request) {
		return (request.getAttribute(STREAMING_ATTRIBUTE) != null);
	}
	
	/**
	 * The streaming flag is checked on each getOutputStream or getWriter call, so it must be set
	 * before the first such call to take effect.
	 */
	private static class HttpStreamingAwareContentResponseWrapper extends ContentResponseWrapper {

		private final HttpServletRequest request;

		public HttpStreamingAwareContentResponseWrapper(HttpServletResponse response, HttpServletRequest request) {
			super(response);
			this.request = request;
		}

		@Override
		public ServletOutputStream getOutputStream() throws IOException {
			return isContentCachingDisabled(this.request) ? getResponse().getOutputStream() : super.getOutputStream();
		}

		@Override
		public PrintWriter getWriter() throws IOException {
			return isContentCachingDisabled(this.request) ? getResponse().getWriter() : super.getWriter();
		}
	}
	
}
