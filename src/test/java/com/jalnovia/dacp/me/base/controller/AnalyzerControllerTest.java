/*
 * Drives the word segmentation endpoints over MockMvc. One sentence must split into dictionary
 * words with the particles 的 and 是 left out. A made-up word is then taken through the dictionary's
 * query, add and remove actions and an unknown action, and each answer depends on the steps before
 * it.
 */
package com.jalnovia.dacp.me.base.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.jalnovia.dacp.AbstractAppTest;

import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

public class AnalyzerControllerTest extends AbstractAppTest {

	@Test
	public void splitsASentenceIntoWordsLeavingOutParticles() throws Exception {
		mvc.perform(get("/base/analyzer/segment/数据资产管理平台的数据是资产").session(signedIn()))
				.andExpect(jsonPath("$.result").value(org.hamcrest.Matchers.contains("数据", "资产", "管理", "平台", "数据", "资产")));
	}

	@Test
	public void addsQueriesAndRemovesAWordOfTheDictionary() throws Exception {
		// The order matters. The word must start absent, so query answers code 404 with the
		// not-in-dictionary message, and the second add reports it is already there.
		dict("query").andExpect(jsonPath("$.code").value("404")).andExpect(jsonPath("$.message").value("词库中不存在"));
		dict("add").andExpect(jsonPath("$.message").value("更新词库成功"));
		dict("add").andExpect(jsonPath("$.message").value("词库中已经存在，不需要添加"));
		dict("query").andExpect(jsonPath("$.code").doesNotExist()).andExpect(jsonPath("$.message").value("词库中已经存在"));
		// Once added, the three made-up characters stay one token instead of splitting.
		mvc.perform(get("/base/analyzer/segment/喵啾嗒资产").session(signedIn()))
				.andExpect(jsonPath("$.result").value(org.hamcrest.Matchers.contains("喵啾嗒", "资产")));
		dict("remove").andExpect(jsonPath("$.message").value("更新词库成功"));
		dict("remove").andExpect(jsonPath("$.message").value("词库中不存在，不需要删除"));
		// An action other than query, add or remove is expected to answer code 500.
		dict("rename").andExpect(jsonPath("$.code").value("500"));
	}

	private ResultActions dict(String type) throws Exception {
		return mvc.perform(get("/base/analyzer/dict/" + type + "/喵啾嗒").session(signedIn()));
	}
}
