/*
 * Maintains the discounts, validity times and state of goods orders and of an app's subscription,
 * and copies those times and states onto the API permits that the ordered goods grant. Each public
 * method loads rows for an order item or app key. It then runs the private updaters: discount rows
 * first, then orders through updateGoodsOrder, then permits through updateApiPermit. Every time
 * string is parsed with the pattern "yyyy-MM-dd HH:mm:ss". Each public method runs in one
 * transaction that rolls back on any exception, so a failed parse undoes earlier deletes and saves
 * made in the same call.
 */
package com.jalnovia.dacp.dataex.store.domain.order.services;

import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.application.utils.DateUtil;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiPermit;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoodsDiscount;
import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsApiRela;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExGoodsOrder;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExGoodsOrderDiscount;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExSubscrDiscountRela;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExUserSubscribe;
import com.jalnovia.dacp.dataex.store.domain.order.models.Discount;
import com.jalnovia.dacp.util.SimpleKey;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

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
public class GoodsOrderDiscountService extends BaseGoodsOrderService {

	private static Logger log = LoggerFactory
			.getLogger(GoodsOrderDiscountService.class);

	/**
	 * 应用账户折扣优惠配置，只对传入的优惠类型进行设置
	 * 
	 * @param appKey
	 * @param discount
	 * @param minimum
	 * @param taxrate
	 * @param efftime
	 * @param exptime
	 * @throws Exception
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void saveAppDiscount(String appKey, String discount,
			String minimum, String taxrate,
			String efftime, String exptime) throws Exception {
		// The subscription found by app key supplies the subscrId that keys both the relations
		// deleted here and those written below. Each of discount, minimum and taxrate is a
		// separate "discountId-discountType-amount" string. A blank value, or the literal text
		// "null", skips that one, so passing a single value leaves the subscription with just that
		// discount.
		DataExUserSubscribe userSub = getUserSubscribe(appKey);
		List<DataExSubscrDiscountRela> subscrDisRelas = getSubscriDiscountRela(userSub
				.getSubscrId());
		// 删除所有的折扣优惠关系，重新设置的时候需要清除以前设置的折扣优惠
		delSubscriDiscountRela(subscrDisRelas);
		// 设置不同的折扣优惠
		if (StringUtils.isNotBlank(discount) && !StringUtils.equals(discount, "null")) {
			updateUserDiscount(userSub, discount, efftime, exptime);
		}
		if (StringUtils.isNotBlank(minimum) && !StringUtils.equals(minimum, "null")) {
			updateUserDiscount(userSub, minimum, efftime, exptime);
		}
		if (StringUtils.isNotBlank(taxrate) && !StringUtils.equals(taxrate, "null")) {
			updateUserDiscount(userSub, taxrate, efftime, exptime);
		}
	}

	/**
	 * <p>
	 * Description:审批流程，支持多商品进行审批
	 * </p>
	 * 
	 * @param orderItems
	 * @param state
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void appRovalOrder(String orderItems, String state)
			throws Exception {
		// StringUtils.split drops empty tokens, so "a,,b" handles only a and b. An item with no
		// orders makes updateGoodsOrder throw, which rolls back items already handled in this
		// call. Only the state is passed here; null times leave the effective and expiry times as
		// they are.
		String[] orderItemIds = StringUtils.split(orderItems, ",");
		for (String orderItemId : orderItemIds) {
			List<DataExGoodsOrder> goodsOrders = getGoodsOrder(orderItemId);
			updateGoodsOrder(goodsOrders, state, null, null);
			updateApiPermit(goodsOrders, state, null, null);
		}
	}

	/**
	 * <p>
	 * Description:设置折扣有效期
	 * </p>
	 * 
	 * @param orderItemId
	 * @param exptime
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void updateDiscountExpTime(String orderItemId, String exptime)
			throws Exception {
		// A null discount string makes the first existing discount row match in
		// updateGoodsOrdrDiscount, so only that row gets the new expiry. If the item has no
		// discount rows, one new row per distinct goods is created carrying only the expiry. The
		// same expiry then goes to the orders and their API permits.
		List<DataExGoodsOrderDiscount> goodsOrderDiscounts = getGoodsOrderDiscount(orderItemId);
		List<DataExGoodsOrder> goodsOrders = getGoodsOrder(orderItemId);
		updateGoodsOrdrDiscount(goodsOrders, goodsOrderDiscounts, null, null, exptime);
		updateGoodsOrder(goodsOrders, null, null, exptime);
		updateApiPermit(goodsOrders, null, null, exptime);
	}

	/**
	 * <p>
	 * Description:对商品的优惠进行变更设置，一次只能对一个商品实时生效
	 * </p>
	 * 
	 * @param orderItemId
	 * @param discount
	 * @param efftime
	 * @param exptime
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void saveGoodsOrderDiscount(String orderItemId, String discount,
			String minimum, String taxrate,
			String efftime, String exptime) throws Exception {
		// The old rows are deleted and null is passed as the existing list, so each non-blank
		// value creates fresh rows, one per distinct goods. Example: discount and taxrate given
		// for an item whose orders share one goods gives two rows. With no orders, no rows are
		// made and updateGoodsOrder then throws, which rolls back the delete.
		List<DataExGoodsOrder> goodsOrders = getGoodsOrder(orderItemId);
		List<DataExGoodsOrderDiscount> goodsOrderDiscounts = getGoodsOrderDiscount(orderItemId);
		delGoodsOrderDiscount(goodsOrderDiscounts);
		// 设置不同的折扣优惠
		if (StringUtils.isNotBlank(discount)&& !StringUtils.equals(discount, "null")) {
			updateGoodsOrdrDiscount(goodsOrders, null, discount, efftime, exptime);
		}
		if (StringUtils.isNotBlank(minimum)&& !StringUtils.equals(minimum, "null")) {
			updateGoodsOrdrDiscount(goodsOrders, null, minimum, efftime, exptime);
		}
		if (StringUtils.isNotBlank(taxrate)&& !StringUtils.equals(taxrate, "null")) {
			updateGoodsOrdrDiscount(goodsOrders, null, taxrate, efftime, exptime);
		}
		// updateGoodsOrder runs before updateApiPermit, so its empty-list check also covers
		// updateApiPermit, which has no check of its own.
		updateGoodsOrder(goodsOrders, null, efftime, exptime);
		updateApiPermit(goodsOrders, null, efftime, exptime);
	}

	private void updateGoodsOrder(List<DataExGoodsOrder> goodsOrders,
			String state, String efftime, String exptime)
			throws DataExException {
		// A null or empty list throws code "0002" before anything changes; otherwise every order
		// is updated and the whole list is saved in one call.
		if (goodsOrders == null || goodsOrders.size() == 0) {
			throw new DataExException("0002", "商品订单查询为空");
		}
		for (DataExGoodsOrder goodsOrder : goodsOrders) {
			setGoodsOrder(goodsOrder, state, efftime, exptime);
		}
		saveGoodsOrder(goodsOrders);

	}

	private void updateApiPermit(List<DataExGoodsOrder> goodsOrders,
			String state, String efftime, String exptime)
			throws DataExException {
		List<DataExApiPermit> apiPermits = Lists.newArrayList();
		// Each order's goods leads to its API relations, and the permits for each API and the
		// ordering app's user are loaded. Blank arguments leave a permit's field as it is. A bad
		// time throws "0001" (effective) or "0002" (expiry). All touched permits are saved
		// together at the end.
		for (DataExGoodsOrder goodsOrder : goodsOrders) {
			List<DataExGoodsApiRela> goodsApiRelas = getGoodsApiRela(goodsOrder
					.getDataExGoods().getGoodsId());
			for (DataExGoodsApiRela goodsApi : goodsApiRelas) {
				DataExApi api = goodsApi.getDataExApi();
				// app订购商品，更新api权限的有效时间
				List<DataExApiPermit> lstApiPermit = getApiPermit(api.getApiId(), goodsOrder
						.getDataExApp().getUser().getId());
				// An API without a permit is skipped; the permits of the other APIs are still updated.
				if (lstApiPermit == null || lstApiPermit.size() == 0)
					continue;
				for (DataExApiPermit permit : lstApiPermit) {
					if (StringUtils.isNotBlank(efftime)) {
						try {
							permit.setEffTime(DateUtil.getDate(efftime,
									"yyyy-MM-dd HH:mm:ss"));
						} catch (Exception e) {
							e.printStackTrace();
							log.error("生效时间格式不对");
							throw new DataExException("0001", "生效时间格式不对");
						}
					}
					if (StringUtils.isNotBlank(exptime)) {
						try {
							permit.setExpTime(DateUtil.getDate(exptime,
									"yyyy-MM-dd HH:mm:ss"));
						} catch (Exception e) {
							e.printStackTrace();
							log.error("失效时间格式不对");
							throw new DataExException("0002", "失效时间格式不对");
						}
					}
					if (StringUtils.isNotBlank(state)) {
						permit.setState(state);
					}
					apiPermits.add(permit);
				}
			}
		}
		saveApiPermit(apiPermits);
	}

	private void updateUserDiscount(DataExUserSubscribe userSub, String discount, String efftime, String exptime) throws Exception {
		// Reuses the relation found for this subscrId and discount string, or else creates one
		// with a SimpleKey.genUuid(16) id; either way the parsed discount and the times are
		// written and saved.
		DataExSubscrDiscountRela subDisRela = getSubscriDiscountRela(userSub
				.getSubscrId(), discount);
		if (subDisRela == null) {
			// 设置应用账户优惠信息
			subDisRela = new DataExSubscrDiscountRela();
			subDisRela.setRelaId(SimpleKey.genUuid(16));
			subDisRela.setSubscrId(userSub.getSubscrId());
		}
		setDiscount(discount, subDisRela);
		setDiscountExtend(efftime, exptime, subDisRela);
		saveSubscriDiscountRela(subDisRela);
	}

	private void updateGoodsOrdrDiscount(List<DataExGoodsOrder> goodsOrders,
			List<DataExGoodsOrderDiscount> goodsOrderDiscounts, String discount, String efftime, String exptime)
			throws Exception {
		//如果优惠存在，则直接设置
		boolean flag = false;
		// Only the first matching existing row is updated, then the loop breaks. A row matches
		// when the discount is blank or "null", when the row has no discount id, or when its id
		// equals the text before the first "-". Example: "D1-1-0.9" against rows D2 then D1
		// updates only D1.
		if (goodsOrderDiscounts != null && goodsOrderDiscounts.size() > 0) {
			for (DataExGoodsOrderDiscount goodsOrderDiscount : goodsOrderDiscounts) {
				//优惠折扣判断为空
				if (StringUtils.isBlank(discount)||
						//优惠为null
						StringUtils.equals(discount, "null")||
						//优惠ID为空
						StringUtils.isBlank(goodsOrderDiscount.getDiscountId())||
						//优惠ID一致
						StringUtils.equals(discount.split("-")[0], goodsOrderDiscount.getDiscountId())) {
					flag = true;
					// 设置应用订单项优惠信息
					setDiscount(discount, goodsOrderDiscount);
					setDiscountExtend(efftime, exptime, goodsOrderDiscount);
					saveGoodsOrderDiscount(goodsOrderDiscount);
					break;
				}
			}
		}
		//如果不存在，则新建
		if (flag) {
			return;
		}
		// No row matched, or no list was given. A new row is made only for the first order of each
		// distinct goods id, so later orders of the same goods get none.
		Set<String> goodsIds = Sets.newHashSet();
		for (DataExGoodsOrder goodsOrder : goodsOrders) {
			//多个商品应对的优惠折扣信息，保证每个商品只存在一条应对的优惠折扣信息
			if (!goodsIds.contains(goodsOrder.getDataExGoods()
					.getGoodsId())) {
				goodsIds.add(goodsOrder.getDataExGoods().getGoodsId());
				DataExGoodsOrderDiscount goodsOrderDiscount = new DataExGoodsOrderDiscount();
				goodsOrderDiscount.setRelaId(SimpleKey.genUuid(16));
				goodsOrderDiscount.setGoodsOrder(goodsOrder);
				goodsOrderDiscount.setDataExGoods(goodsOrder
						.getDataExGoods());
				// 设置应用订单项优惠信息
				setDiscount(discount, goodsOrderDiscount);
				setDiscountExtend(efftime, exptime, goodsOrderDiscount);
				saveGoodsOrderDiscount(goodsOrderDiscount);
			}
		}
	}

	// 设置应用订单项信息
	private void setGoodsOrder(DataExGoodsOrder goodsOrder, String state,
			String efftime, String exptime) throws DataExException {
		// Blank arguments leave the order's field unchanged, which is why callers pass null for
		// what they do not change. A bad format is logged and throws "0001" (effective) or "0002"
		// (expiry).
		if (StringUtils.isNotBlank(efftime)) {
			try {
				goodsOrder.setEffTime(DateUtil.getDate(efftime,
						"yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
				log.error("生效时间格式不对");
				throw new DataExException("0001", "生效时间格式不对");
			}
		}
		if (StringUtils.isNotBlank(exptime)) {
			try {
				goodsOrder.setExpTime(DateUtil.getDate(exptime, "yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
				log.error("失效时间格式不对");
				throw new DataExException("0002", "失效时间格式不对");
			}
		}
		if (StringUtils.isNotBlank(state)) {
			goodsOrder.setState(state);
		}
	}

	private void setDiscountExtend(String efftime, String exptime,
			Discount discountBean) throws DataExException {
		// Takes any Discount bean, so the subscription relations and the order discount rows share
		// this parsing. Blank times keep the bean's current values.
		if (StringUtils.isNotBlank(efftime)) {
			try {
				discountBean.setEffTime(DateUtil.getDate(efftime,"yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
				log.error("生效时间格式不对");
				throw new DataExException("0001", "生效时间格式不对");
			}
		}
		if (StringUtils.isNotBlank(exptime)) {
			try {
				discountBean.setExpTime(DateUtil.getDate(exptime, "yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
				log.error("失效时间格式不对");
				throw new DataExException("0002", "失效时间格式不对");
			}
		}
	}

	private void setDiscount(String discount,
			Discount discountBean) {
		//discount格式："discountId-discountType-amount"
		if (StringUtils.isNotBlank(discount)&& !StringUtils.equals(discount, "null")) {
			if (discountBean != null) {
				// The string's parts are used only when getGoodsDiscount finds no stored discount
				// for the id; otherwise the id, type and amount all come from the stored one.
				// Example: "D1-2-0.8" with no stored D1 gives id D1, type "2", amount 0.8. In that
				// case a string with fewer than three parts throws ArrayIndexOutOfBoundsException,
				// and a non-numeric amount throws NumberFormatException.
				String[] dis = discount.split("-");
				DataExGoodsDiscount goodsDis = getGoodsDiscount(dis[0]);
				discountBean.setDiscountId(goodsDis != null ? goodsDis
						.getDiscountId() : dis[0]);
				discountBean.setDiscountType(goodsDis != null ? goodsDis
						.getDiscountType() : dis[1]);
				discountBean.setAmount(goodsDis != null ? goodsDis.getAmount()
						.doubleValue() : Double.parseDouble(dis[2]));
			}
		}
	}

}
