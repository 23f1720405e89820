/*
 * Exercises the API store over MockMvc against the test database: goods in category T8C are listed
 * and shown with their API, bound to APIs and discounts, ordered by app T8K1, given discounts and
 * expiry times, and approved. Every test starts from the rows written by defineGoods, and the
 * ordering tests first go through order(), which binds both T8X APIs to T8G1 before ordering it.
 * Results are checked through JSON codes and through the permit, order and discount tables.
 * permitStates reads the permits of T8K1 in api_id order, so a permit that is missing shortens the
 * list.
 */
package com.jalnovia.dacp.dataex.store;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.jalnovia.dacp.AbstractAppTest;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The API store (dataex.store): goods on sale, their binding to APIs and discounts, orders and their
 * discounts and approval.
 */
public class ApiStoreTest extends AbstractAppTest {

	@Before
	public void defineGoods() {
		// This must run before the next delete, because its subquery finds the subscription ids
		// through the dacp_dataex_user_subscribe rows that the next line removes.
		db.update("delete from dacp_dataex_subscr_discount_rela where subscr_id in (select subscr_id from dacp_dataex_user_subscribe where app_key = 'T8K1')");
		db.update("delete from dacp_dataex_user_subscribe where app_key = 'T8K1'");
		// The goods-side tables are all cleared by the T8G prefix, so ids from other tests are not
		// touched.
		for (String table : new String[] { "dacp_dataex_goods_api_rela", "dacp_dataex_goods_discount_rela", "dacp_dataex_goods_order",
				"dacp_dataex_goods_order_discount" }) {
			db.update("delete from " + table + " where goods_id like 'T8G%'");
		}
		// Permits and steps go before dacp_dataex_api, so no dependent row of a T8X API is left
		// behind.
		for (String table : new String[] { "dacp_dataex_api_permit", "dacp_dataex_api_step", "dacp_dataex_api" }) {
			db.update("delete from " + table + " where api_id like 'T8X%'");
		}
		db.update("insert into dacp_dataex_api (api_id, api_label, state, create_dt) values ('T8X1', 'x1', '发布', '2026-01-01'), ('T8X2', 'x2', '发布', '2026-01-02')");
		db.update("insert into dacp_dataex_api_step (step_id, api_id, step_inst) values ('T8XS', 'T8X1', 'authVerify')");
		// replace rather than insert, so rows kept from an earlier run are overwritten instead of
		// hitting their keys.
		db.update("replace into dacp_dataex_user (user_id, user_name) values ('tester', 'Tester')");
		db.update("replace into dacp_dataex_app (app_key, app_label, user_id) values ('T8K1', 'app 1', 'tester')");
		// T8G1 and T8G2 share category T8C and differ in label and state; the listing test expects
		// only T8G1 to be shown.
		db.update("replace into dacp_dataex_goods (goods_id, goods_code, goods_label, category, state, require_order_approval) values "
				+ "('T8G1', 'G1', '客户数据包', 'T8C', '2', '0'), ('T8G2', 'G2', '下架', 'T8C', '1', '0')");
		// Discount T8D1 has amount 0.8, and that amount is expected to be copied into the order
		// discount when T8G1 is ordered.
		db.update("replace into dacp_dataex_goods_discount values ('T8D1', '1', 0.8)");
	}

	/**
	 * Inserts the binding rows T8R1 and T8R2 itself, so a caller must not bind T8G1 beforehand.
	 */
	private void order() throws Exception {
		db.update("insert into dacp_dataex_goods_api_rela values ('T8R1', 'T8G1', 'T8X1'), ('T8R2', 'T8G1', 'T8X2')");
		mvc.perform(get("/goods/order").session(signedIn()).param("appKey", "T8K1").param("goodsId", "T8G1")).andExpect(jsonPath("$.code").value("0000"));
	}

	/**
	 * Ordered by api_id, so "[1, 1]" reads T8X1 then T8X2.
	 */
	private String permitStates() {
		return db.queryForList("select state from dacp_dataex_api_permit where app_key = 'T8K1' and api_id like 'T8X%' order by api_id", String.class).toString();
	}

	@Test
	public void storeListsTheGoodsOnSaleOfACategoryAndShowsTheirApi() throws Exception {
		db.update("insert into dacp_dataex_goods_api_rela values ('T8R1', 'T8G1', 'T8X1')");
		// Only one element is expected, although two goods are in category T8C.
		mvc.perform(get("/dataex/store").session(signedIn()).param("category", "T8C"))
				.andExpect(model().attribute("page", hasProperty("totalElements", is(1L))))
				.andExpect(content().string(containsString("catalogDetail?id=T8G1")));
		mvc.perform(get("/dataex/catalogDetail").session(signedIn()).param("id", "T8G1"))
				.andExpect(model().attribute("dataExApi", hasProperty("apiId", is("T8X1"))))
				.andExpect(content().string(containsString("value=\"T8K1\"")));
	}

	@Test
	public void goodsAreBoundToApisAndDiscountsOnce() throws Exception {
		// The large page size makes sure T8X1 is on the returned page, however many other APIs
		// exist.
		mvc.perform(get("/onsale/apis").session(signedIn()).param("command", "init").param("pageSize", "10000"))
				.andExpect(jsonPath("$.content[?(@.apiId == 'T8X1')].apiSteps[0].stepInst").value("authVerify"));
		String apis = "[{\"GOODS_ID\":\"T8G1\",\"API_ID\":\"T8X1\"},{\"GOODS_ID\":\"T8G1\",\"API_ID\":\"T8X2\"}]";
		// The same records are posted twice, and the query below still expects exactly one row per
		// API.
		for (int i = 0; i < 2; i++) {
			mvc.perform(post("/onsale/apis").session(signedIn()).param("records", apis)).andExpect(jsonPath("$.success").value(true));
		}
		assertEquals("[T8X1, T8X2]", db.queryForList("select api_id from dacp_dataex_goods_api_rela where goods_id = 'T8G1' order by api_id", String.class).toString());
		mvc.perform(post("/onsale/discounts").session(signedIn()).param("records", "[{\"GOODS_ID\":\"T8G1\",\"DISCOUNT_ID\":\"T8D1\"}]"))
				.andExpect(jsonPath("$.success").value(true));
		assertEquals("T8D1", db.queryForObject("select discount_id from dacp_dataex_goods_discount_rela where goods_id = 'T8G1'", String.class));
	}

	@Test
	public void orderEnablesTheApisOfTheGoodsAndItsDiscountsAndApprovalSetThem() throws Exception {
		db.update("insert into dacp_dataex_goods_discount_rela (rela_id, goods_id, discount_id) values ('T8R3', 'T8G1', 'T8D1')");
		order();
		assertEquals("[1, 1]", permitStates());
		// 0.8 is the amount of T8D1, taken over at order time.
		assertEquals(0.8, db.queryForObject("select amount from dacp_dataex_goods_order_discount where goods_id = 'T8G1'", Double.class), 0);
		// Ordering the same goods for the same app a second time is expected to return 0001
		// instead of 0000.
		mvc.perform(get("/goods/order").session(signedIn()).param("appKey", "T8K1").param("goodsId", "T8G1")).andExpect(jsonPath("$.code").value("0001"));
		String orderItemId = db.queryForObject("select order_item_id from dacp_dataex_goods_order where goods_id = 'T8G1'", String.class);

		// In "T8D9-1-0.9" the first part becomes discount_id and the last part the amount, as the
		// next assertion reads 0.9 for T8D9.
		mvc.perform(get("/order/saveUserDiscount").session(signedIn()).param("appKey", "T8K1").param("discount", "T8D9-1-0.9")
				.param("exptime", "2030-12-31 23:59:59")).andExpect(jsonPath("$.code").value("0000"));
		assertEquals(0.9, db.queryForObject("select amount from dacp_dataex_subscr_discount_rela where discount_id = 'T8D9'", Double.class), 0);
		mvc.perform(get("/order/saveOrderDiscount").session(signedIn()).param("orderItemId", orderItemId).param("discount", "T8D9-1-0.7")
				.param("exptime", "2031-06-30 23:59:59")).andExpect(jsonPath("$.code").value("0000"));
		assertEquals(0.7, db.queryForObject("select amount from dacp_dataex_goods_order_discount where goods_id = 'T8G1'", Double.class), 0);
		// Both permits of the order are expected to get the new expiry date.
		mvc.perform(get("/order/updateDiscountExpTime").session(signedIn()).param("orderItemId", orderItemId).param("exptime", "2032-01-31 00:00:00"))
				.andExpect(jsonPath("$.code").value("0000"));
		assertEquals("[2032-01-31, 2032-01-31]", db.queryForList(
				"select date_format(exp_time, '%Y-%m-%d') from dacp_dataex_api_permit where app_key = 'T8K1' and api_id like 'T8X%'", String.class).toString());
		// An expiry that cannot be parsed gives code 0002.
		mvc.perform(get("/order/updateDiscountExpTime").session(signedIn()).param("orderItemId", orderItemId).param("exptime", "bad"))
				.andExpect(jsonPath("$.code").value("0002"));
		// The trailing comma leaves an empty last id, and the call is still expected to succeed
		// and set both permits to 0.
		mvc.perform(get("/order/batchRovalOrder").session(signedIn()).param("orderItemIds", orderItemId + ",").param("state", "0"))
				.andExpect(jsonPath("$.code").value("0000"));
		assertEquals("[0, 0]", permitStates());
		assertEquals(Arrays.asList("0"), db.queryForList("select state from dacp_dataex_goods_order where goods_id = 'T8G1'", String.class));
	}

	@Test
	public void approvalSetsThePermitsOfTheOtherApisWhenOneApiHasNone() throws Exception {
		order();
		// Removes one of the two permits, so approval finds permits for T8X2 only.
		db.update("delete from dacp_dataex_api_permit where api_id = 'T8X1'");
		String orderItemId = db.queryForObject("select order_item_id from dacp_dataex_goods_order where goods_id = 'T8G1'", String.class);
		mvc.perform(get("/order/batchRovalOrder").session(signedIn()).param("orderItemIds", orderItemId).param("state", "0"))
				.andExpect(jsonPath("$.code").value("0000"));
		// Only the T8X2 permit remains, and it is still set to 0.
		assertEquals("[0]", permitStates());
	}
}
