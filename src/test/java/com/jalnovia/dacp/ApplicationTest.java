package com.jalnovia.dacp;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.springframework.http.MediaType;

public class ApplicationTest extends AbstractAppTest {

	@Test
	public void startsAndAnswersOptionHtml() throws Exception {
		mvc.perform(post("/ve/html/option").session(signedIn()).contentType(MediaType.APPLICATION_JSON)
				.content("{\"keyName\":\"k\",\"valueName\":\"v\",\"options\":[{\"k\":\"1\",\"v\":\"A<b>\"},{\"k\":\"2\",\"v\":\"B\"}]}"))
				.andExpect(status().isOk())
				.andExpect(content().string("<option value=\"1\">A&lt;b&gt;</option><option value=\"2\">B</option>"));
	}
}
