/*
 * Creates an order linking one app to one goods item, together with what the order implies. That
 * means the app's subscription if it has none, the order's discount rows, and API permits for each
 * API the goods exposes. saveGoodsOrder validates its inputs, builds the order from the first
 * goods-API relation, then saves the subscription, order, discounts and permits in that order. All
 * of this happens in one transaction that rolls back on any exception. The order and any new
 * permit start in state "0" when the goods' requireOrderApproval is "1", and in "1" otherwise.
 */
package com.jalnovia.dacp.dataex.store.domain.order.services;

import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.application.utils.DateUtil;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiPermit;
import com.jalnovia.dacp.dataex.domain.user.models.DataExApp;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoods;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoodsDiscount;
import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsApiRela;
import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsDiscountRela;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExGoodsOrder;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExGoodsOrderDiscount;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExUserSubscribe;
import com.jalnovia.dacp.util.SimpleKey;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope("prototype")
@Transactional
public class GoodsOrderService extends BaseGoodsOrderService {
	private static Logger log = LoggerFactory
			.getLogger(GoodsOrderService.class);

	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void saveGoodsOrder(String appKey, String goodsId) throws Exception {
		//判断应用账户是否已经订购过该商品
		List<DataExGoodsOrder> goodsOrderParams = getGoodsOrder(appKey, goodsId);
		// Before anything is written, the method rejects three cases: an app that already ordered
		// this goods ("0001"), an unknown app key ("0002"), and goods with no API relations
		// ("0003").
		if (goodsOrderParams != null && goodsOrderParams.size() > 0) {
			throw new DataExException("0001", "已经订购过此商品");
		}
		DataExApp app = getApp(appKey);
		List<DataExGoodsApiRela> goodsApiRelas = getGoodsApiRela(goodsId);
		if (app == null) {
			log.error("appkey不对");
			throw new DataExException("0002", "appkey不对");
		}
		if (goodsApiRelas == null || goodsApiRelas.size() == 0) {
			log.error("上架商品状态不对");
			throw new DataExException("0003", "上架商品没有绑定api");
		}
		// initGoodsOrder reads the goods from goodsApiRelas.get(0), which the check above keeps
		// non-empty.
		DataExGoodsOrder goodsOrder = initGoodsOrder(app, goodsApiRelas);
		// 添加订购关系
		addUserSubscribe(app);
		// 添加应用账户订购信息
		addGoodsOrder(goodsOrder);
		// 设置应用订购的优惠信息
		addGoodsOrderDiscount(goodsId, goodsOrder);
		// 添加api访问权限
		addApiGrantAuth(app, goodsApiRelas);
	}

	private void addUserSubscribe(DataExApp app) {
		// An existing subscription for the app key is left unchanged; otherwise a new one in state
		// "1" is created, so an app keeps a single subscription.
		DataExUserSubscribe userSub = getUserSubscribe(app.getAppKey());
		if (userSub != null) {
			return;
		}
		DataExUserSubscribe userSubscribe = initUserSubscribe(app);
		saveUserSubscribe(userSubscribe);
	}

	private DataExUserSubscribe initUserSubscribe(DataExApp app) {
		DataExUserSubscribe userSubscribe = new DataExUserSubscribe();
		userSubscribe.setSubscrId(SimpleKey.genUuid(16));
		userSubscribe.setDataExApp(app);
		userSubscribe.setCreateDt(new Date());
		userSubscribe.setState("1");
		return userSubscribe;
	}

	private void addGoodsOrderDiscount(String goodsId, DataExGoodsOrder goodsOrder) {
		List<DataExGoodsOrderDiscount> lstGoodsOrderDis = initGoodsOrderDiscount(goodsId, goodsOrder);
		if (lstGoodsOrderDis == null || lstGoodsOrderDis.size() == 0) {
			return;
		}
		saveGoodsOrderDiscount(lstGoodsOrderDis);
	}

	private List<DataExGoodsOrderDiscount> initGoodsOrderDiscount(String goodsId, DataExGoodsOrder goodsOrder) {
		List<DataExGoodsOrderDiscount> lstGoodsOrderDis = Lists.newArrayList();
		Date date = new Date();

		// All rows share one timestamp for creation and effective time, and expire at
		// DateUtil.setDate(2038, 0, 0). With no discount relations, the list holds one default row
		// with no discount id, type or amount. Otherwise each relation gives one row copying its
		// discount's id, type and amount.
		List<DataExGoodsDiscountRela> goodsDisRelas = getGoodsDiscountRela(goodsId);
		if (goodsDisRelas == null || goodsDisRelas.size() == 0) {
			// 设置默认优惠
			DataExGoodsOrderDiscount orderDis = new DataExGoodsOrderDiscount();
			setDiscountExtend(goodsOrder, date, orderDis);

			lstGoodsOrderDis.add(orderDis);
			return lstGoodsOrderDis;
		}

		for (DataExGoodsDiscountRela goodsDisRela : goodsDisRelas) {
			DataExGoodsDiscount goodsDiscount = goodsDisRela.getGoodsDiscount();
			DataExGoodsOrderDiscount orderDis = new DataExGoodsOrderDiscount();
			setDiscountExtend(goodsOrder, date, orderDis);

			orderDis.setDiscountId(goodsDiscount.getDiscountId());
			orderDis.setDiscountType(goodsDiscount.getDiscountType());
			orderDis.setAmount(goodsDiscount.getAmount());

			lstGoodsOrderDis.add(orderDis);
		}
		return lstGoodsOrderDis;
	}

	private void setDiscountExtend(DataExGoodsOrder goodsOrder, Date date, DataExGoodsOrderDiscount orderDis) {
		orderDis.setRelaId(SimpleKey.genUuid(16));
		orderDis.setGoodsOrder(goodsOrder);
		orderDis.setDataExGoods(goodsOrder.getDataExGoods());
		orderDis.setCreateDt(date);
		orderDis.setEffTime(date);
		orderDis.setExpTime(DateUtil.setDate(2038, 0, 0));
	}

	private void addGoodsOrder(DataExGoodsOrder goodsOrder) {
		if (goodsOrder == null)
			return;
		saveGoodsOrder(goodsOrder);
	}

	private void addApiGrantAuth(DataExApp app, List<DataExGoodsApiRela> goodsApiRelas) throws Exception {
		List<DataExApiPermit> apiPermits = initApiPrivage(app, goodsApiRelas);
		if (apiPermits == null || apiPermits.size() == 0)
			return;
		saveApiPermit(apiPermits);
	}
	
	private List<DataExApiPermit> initApiPrivage(DataExApp app, List<DataExGoodsApiRela> goodsApiRelas) {
		List<DataExApiPermit> apiPermits = Lists.newArrayList();
		Date now = new Date();
		// When no permit exists for this API and user, a new one is made. Otherwise permits are
		// matched on user id, app key and API id. A match already in state "1" is not added to the
		// save list; a match in another state is set to "1" and saved. No match, for example the
		// same user's permit under another app key, also creates a new permit.
		for (DataExGoodsApiRela goodsApi : goodsApiRelas) {
			DataExGoods goods = goodsApi.getDataExGoods();
			DataExApi api = goodsApi.getDataExApi();
			//应用订购商品，添加api的权限
			List<DataExApiPermit> lstApiPermit = getApiPermit(api.getApiId(), app.getUser().getId());
			boolean flag;
			if (lstApiPermit == null || lstApiPermit.size() == 0) {
				DataExApiPermit permit = addApiPermitBean(app, now, goods, goodsApi);
				apiPermits.add(permit);
				continue;
			}
			flag = false;
			for (DataExApiPermit apiPermit : lstApiPermit) {
				if (StringUtils.equals(app.getUser().getId(), apiPermit.getApplyUser())  &&
						StringUtils.equals(app.getAppKey(), apiPermit.getAppKey())  &&
						StringUtils.equals(api.getApiId(), apiPermit.getApiId())) {
					flag = true;
					if ("1".equals(apiPermit.getState())) {
						// 权限已启用
					} else {
						// 权限未启用，重新启用
						apiPermit.setState("1");
						apiPermits.add(apiPermit);
						break;
					}
				}
			}
			if (!flag) {
				//该应用没有匹配的权限，新建
				DataExApiPermit apiPermit = addApiPermitBean(app, now, goods, goodsApi);
				apiPermits.add(apiPermit);
			}
		}
		return apiPermits;
	}

	private DataExApiPermit addApiPermitBean(DataExApp app, Date now,
			DataExGoods goods, DataExGoodsApiRela goodsApi) {
		// New permits get times and traffic limits of "100", start now and get a
		// SimpleKey.genUuid(16) id. State "0" is set when approval is required; appRovalOrder in
		// GoodsOrderDiscountService later writes a given state to the order and its permits.
		DataExApiPermit apiPermit = new DataExApiPermit();
		apiPermit.setApplyUser(app.getUser().getId());
		apiPermit.setApiId(goodsApi.getDataExApi().getApiId());
		apiPermit.setAppKey(app.getAppKey());
		apiPermit.setTimesLimit("100");
		apiPermit.setTrafficLimit("100");
		apiPermit.setCreateDt(now);
		apiPermit.setEffTime(now);
		apiPermit.setExpTime(DateUtil.setDate(2038, 0, 0));
		apiPermit.setState(StringUtils.equals(goods.getRequireOrderApproval(), "1") ? "0" : "1");
		apiPermit.setId(SimpleKey.genUuid(16));
		return apiPermit;
	}

	private DataExGoodsOrder initGoodsOrder(DataExApp app, List<DataExGoodsApiRela> goodsApiRelas) {
		Date now = new Date();
		DataExGoodsApiRela goodsApi = goodsApiRelas.get(0);
		DataExGoods goods = goodsApi.getDataExGoods();

		DataExGoodsOrder or = new DataExGoodsOrder();
		// The order code copies the goods code. The validity runs from now to
		// DateUtil.setDate(2038, 0, 0), the same span as new permits.
		or.setOrderItemId(SimpleKey.genUuid(16));
		or.setOrderCode(goods.getGoodsCode());
		or.setDataExApp(app);
		or.setDataExGoods(goods);
		or.setCreateDt(now);
		or.setEffTime(now);
		or.setExpTime(DateUtil.setDate(2038, 0, 0));
		or.setState(StringUtils.equals(goods.getRequireOrderApproval(), "1") ? "0" : "1");
		return or;
	}

}
