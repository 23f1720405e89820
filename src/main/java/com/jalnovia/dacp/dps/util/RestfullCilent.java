/*
 * Sends one HTTP request per call through a new default client and returns the response body as
 * UTF-8 text. POST and PUT turn the parameter map into JSON through JsonHelper and send it as the
 * request body. The status code is never checked, so an error response still returns its body, and
 * only I/O failures reach the caller as exceptions.
 */
package com.jalnovia.dacp.dps.util;

import com.jalnovia.dacp.util.JsonHelper;

import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Calls a REST service with the parameters as a JSON body; each call gives the body of the answer.
 */
public class RestfullCilent {

	public static String getPostResp(Map param, String url) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(body(param));
		return call(post);
	}

	public static String getUpdateResp(Map param, String url) throws Exception {
		HttpPut put = new HttpPut(url);
		put.setEntity(body(param));
		return call(put);
	}

	public static String getDeleteResp(Map param, String url) throws Exception {
		return call(new HttpDelete(url));
	}

	/**
	 * The body is sent as application/json; for example, a map {name: a} becomes the text
	 * {"name":"a"}.
	 */
	private static StringEntity body(Map param) {
		return new StringEntity(JsonHelper.getInstance().write(param), ContentType.APPLICATION_JSON);
	}

	/**
	 * The client and response are closed after the body is read, so no connection is reused
	 * between calls.
	 */
	private static String call(HttpRequestBase request) throws Exception {
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(request)) {
			// An answer with no entity, such as 204 No Content, gives an empty string instead of
			// null.
			return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		}
	}
}
