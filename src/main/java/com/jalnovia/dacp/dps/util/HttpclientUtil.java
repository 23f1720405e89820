package com.jalnovia.dacp.dps.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls to the remote services of the dps tools.
 */
public class HttpclientUtil {

	/**
	 * Posts the parameters as a form in the given charset.
	 *
	 * @return the body of the answer
	 */
	public static String post(String url, Map<String, String> params, String charset) throws IOException, URISyntaxException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		HttpPost post = new HttpPost(url);
		// The same charset encodes the form here and decodes the answer below.
		post.setEntity(new UrlEncodedFormEntity(form, charset));
		// A new client is made for each call, and client and response both close before returning.
		// The body is returned whatever the status code.
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
			return EntityUtils.toString(response.getEntity(), charset);
		}
	}
}
