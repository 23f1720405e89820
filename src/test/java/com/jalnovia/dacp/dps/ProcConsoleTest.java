/*
 * Drives the processor console in two ways. Over a real WebSocket on the embedded server, one text
 * frame starts a run whose output lines come back as frames; the same lines then stay readable
 * through the exec-log endpoint. Over MockMvc, a stop request ends a separately started java
 * process. MockMvc sessions do not reach the real server, so a helper plants a signed-in user in a
 * Tomcat session and passes its id as a cookie on the handshake.
 */
package com.jalnovia.dacp.dps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;
import com.jalnovia.dacp.web.SessionKeyConstants;
import com.jalnovia.dacp.web.models.User;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.boot.context.embedded.LocalServerPort;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainer;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

/**
 * The live console streams the processor's lines (stand-in stubs/dps/processor.sh) over a
 * WebSocket and keeps them; a running processor can be stopped.
 */
public class ProcConsoleTest extends AbstractAppTest {

	@LocalServerPort
	private int port;

	@Autowired
	private EmbeddedWebApplicationContext context;

	/**
	 * @return the cookie of a session of the signed-in user "tester" on the running server, as a
	 *         browser that signed in holds it
	 */
	private WebSocketHttpHeaders signedInHeaders() {
		// findChildren()[0] takes the first child of the Tomcat host, so this relies on the web
		// application being that first context.
		Container webapp = ((TomcatEmbeddedServletContainer) context.getEmbeddedServletContainer()).getTomcat().getHost().findChildren()[0];
		// The session is created through the context's own manager, so the server knows it when
		// the handshake arrives carrying its id.
		Session session = ((Context) webapp).getManager().createSession(null);
		session.getSession().setAttribute(SessionKeyConstants.USER, new User("tester", "Tester"));
		WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
		// JSESSIONID is the servlet session cookie, so the handshake request joins the session
		// made above and counts as signed in.
		headers.add("Cookie", "JSESSIONID=" + session.getId());
		return headers;
	}

	@Test
	public void streamsProcessorLinesAndKeepsLog() throws Exception {
		// Frames arrive on the client's own threads, and the blocking queue hands them to the test
		// thread in arrival order.
		final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
		WebSocketSession session = new StandardWebSocketClient().doHandshake(new TextWebSocketHandler() {
			@Override
			protected void handleTextMessage(WebSocketSession session, TextMessage message) {
				frames.add(message.getPayload());
			}

			@Override
			public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
				// This marker lets the loop below stop once the server closes the connection after
				// the run.
				frames.add("[closed]");
			}
		}, signedInHeaders(), URI.create("ws://localhost:" + port + "/dps/websocket/console")).get(10, TimeUnit.SECONDS);
		// The fields are comma-separated. The expected lines show 'job_ws' as proc, 't_ws' as task
		// and '2' as the first step, and the two trailing fields are left empty.
		session.sendMessage(new TextMessage("job_ws,t_ws,2,,"));
		List<String> received = new ArrayList<String>();
		String frame;
		// Each poll waits up to 10 seconds. A timeout returns null, which is still recorded and
		// ends the loop, so a stalled run fails the list compare instead of hanging.
		do {
			frame = frames.poll(10, TimeUnit.SECONDS);
			received.add(frame);
		} while (frame != null && !"[closed]".equals(frame));
		// The end banner is the last text frame, sent after the processor lines and before the
		// close.
		assertEquals(Arrays.asList("processor start: proc=job_ws task=t_ws\n", "steps: 2 .. last\n",
				"processor end: proc=job_ws task=t_ws\n", "=======测试执行结束==========", "[closed]"), received);
		// The kept log holds the same lines joined after a leading newline, without the banner.
		mvc.perform(get("/dps/Proc/procExecLog").session(signedIn()).param("procname", "job_ws")).andExpect(jsonPath("$.msg")
				.value("\nprocessor start: proc=job_ws task=t_ws\nsteps: 2 .. last\nprocessor end: proc=job_ws task=t_ws\n"));
	}

	@Test
	public void stopsRunningProcessor() throws Exception {
		// A one-class program that only sleeps for a minute gives a process that is still running
		// when the stop request comes.
		File source = File.createTempFile("Wait", ".java");
		Files.write(source.toPath(), "class Wait { public static void main(String[] a) throws Exception { Thread.sleep(60000); } }".getBytes());
		// The java launcher runs the source file directly with 'job_stop' and 't_stop' as
		// arguments. The test expects the stop endpoint to find the process by these two values.
		Process processor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", source.getPath(), "job_stop", "t_stop").start();
		// The pause gives the process time to start before the stop request looks for it.
		Thread.sleep(500);
		mvc.perform(get("/dps/Proc/procExecStop").session(signedIn()).param("procname", "job_stop").param("taskid", "t_stop")).andExpect(jsonPath("$.msg").value("已停止"));
		// waitFor is true only if the process exits within 10 seconds, well under its minute of
		// sleep, so this shows the stop request ended it.
		assertTrue(processor.waitFor(10, TimeUnit.SECONDS));
		source.delete();
	}
}
