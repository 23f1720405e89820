/*
 * Checks the web filter from two sides: a request with no signed-in user is redirected to login
 * while an API path still gets its answer, and a request asking for a trace has it published to
 * logQueue, where a registered TraceProbe hands it to the test thread.
 */
package com.jalnovia.dacp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.mq.smq.SimpleMqContext;
import com.jalnovia.dacp.web.models.TraceLogVo;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

public class DefaultFilterTest extends AbstractAppTest {

	@Autowired
	private TestRestTemplate rest;

	@Test
	public void sendsARequestWithoutUserToTheLoginPageButLetsApisPass() throws Exception {
		// The request's parameters are kept in the redirect target, joined by "$", so a=1 and b=2
		// become a=1$b=2.
		mvc.perform(get("/base/tool/newXmlid").param("a", "1").param("b", "2"))
				.andExpect(status().isFound())
				.andExpect(redirectedUrl("/login?redirect=/base/tool/newXmlid?a=1$b=2"));
		// Sent through the real server with no session: an API path is not redirected, so the body
		// is the service's fixed answer for an unconfigured id.
		assertEquals("此API还未支持，请确认", rest.getForObject("/meta/api/NOT_CONFIGURED", String.class));
	}

	@Test
	public void sendsTheTraceOfARequestThroughTheLogQueue() throws Exception {
		TraceProbe probe = new TraceProbe();
		// Must listen before the request is sent, or its trace could be published with no probe
		// there to take it.
		SimpleMqContext.getInstance().listen("logQueue", probe);
		String body = mvc.perform(get("/base/tool/newXmlid").session(signedIn()).param("q", "1").header("x-dacp-trace_log", "true"))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		assertEquals(32, body.length());
		TraceLogVo trace;
		// Other requests may publish traces too, so traces are taken until one carries this
		// response's body; if none comes within 10 seconds, poll gives null and the assertions
		// below fail.
		do {
			trace = probe.traces.poll(10, TimeUnit.SECONDS);
		} while (trace != null && !body.equals(trace.getResponseBody()));
		assertEquals("/base/tool/newXmlid", trace.getUri());
		assertEquals("GET", trace.getMethod());
		assertEquals("q=1", trace.getUriParam());
		assertEquals("tester", trace.getUserId());
		assertTrue(trace.getFinishTime() >= trace.getBeginTime());
	}

	public static class TraceProbe {

		final BlockingQueue<TraceLogVo> traces = new LinkedBlockingQueue<TraceLogVo>();

		@Subscribe
		public void receive(TraceLogVo trace) {
			traces.add(trace);
		}
	}
}
