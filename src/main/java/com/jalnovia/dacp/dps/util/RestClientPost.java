package com.jalnovia.dacp.dps.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Calls a REST service (Ambari, Ranger) with basic authentication and a JSON body. Each call gives
 * {code: the HTTP status, msg: the body of the answer}; code "-1" with the error when no answer came.
 */
public class RestClientPost {

	private String url;

	private String authorization;

	public RestClientPost(String url, String username, String password) {
		this.url = url;
		// Built once per instance. For example, user a and password b give Basic YTpi.
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @param method GET, POST, PUT or DELETE; only POST and PUT send the body
	 */
	public Map<String, String> execute(String method, String body) {
		Map<String, String> result = new HashMap<String, String>();
		RequestBuilder builder = RequestBuilder.create(method.toUpperCase()).setUri(url)
				.setHeader("Authorization", authorization).setHeader("X-Requested-By", "ambari");
		// GET and DELETE are sent without a body, even when one is given.
		if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
			builder.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
		}
		HttpUriRequest request = builder.build();
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(request)) {
			result.put("code", String.valueOf(response.getStatusLine().getStatusCode()));
			// Every answered status lands here, including 4xx and 5xx. Only a failure with no
			// answer gives -1.
			result.put("msg", response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			result.put("code", "-1");
			result.put("msg", e.getMessage());
		}
		return result;
	}

	public Map<String, String> execute(String method, JSONObject body) {
		return execute(method, body.toString());
	}

	public Map<String, String> execute(String method, Map<String, String> params) {
		// Each map value goes out as a JSON string.
		return execute(method, new JSONObject(params));
	}
}
