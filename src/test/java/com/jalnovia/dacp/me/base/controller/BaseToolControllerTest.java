/*
 * Calls the new-id endpoint twice and expects each response body to be a bare 32-character
 * lower-case hex string, different on each call.
 */
package com.jalnovia.dacp.me.base.controller;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;

public class BaseToolControllerTest extends AbstractAppTest {

	@Test
	public void givesANewIdEachTime() throws Exception {
		String first = mvc.perform(get("/base/tool/newXmlid").session(signedIn())).andReturn().getResponse().getContentAsString();
		String second = mvc.perform(get("/base/tool/newXmlid").session(signedIn())).andReturn().getResponse().getContentAsString();
		// matches tests the whole body, so any quotes or whitespace around the id make this fail.
		assertTrue(first.matches("[0-9a-f]{32}"));
		assertNotEquals(first, second);
	}
}
