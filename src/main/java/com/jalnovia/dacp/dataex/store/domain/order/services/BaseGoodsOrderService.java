/*
 * Shared data access for goods order services: each protected helper fetches one repository bean
 * from BeanFactory on every call and forwards a single find, save or delete to it. The class holds
 * no fields, so the helpers share no state and can be called in any order. Each repository write
 * runs in its own transaction unless the caller already has one open, so pairing a delete with a
 * save, or an order with its discounts, is all-or-nothing only if the subclass wraps those calls
 * itself.
 */
package com.jalnovia.dacp.dataex.store.domain.order.services;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiPermit;
import com.jalnovia.dacp.dataex.domain.permit.repos.DataExApiPermitRepository;
import com.jalnovia.dacp.dataex.domain.user.models.DataExApp;
import com.jalnovia.dacp.dataex.domain.user.repos.DataExAppRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoodsDiscount;
import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsApiRela;
import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsDiscountRela;
import com.jalnovia.dacp.dataex.store.domain.goods.repos.DataExGoodsApiRelaRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.repos.DataExGoodsDiscountRelaRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.repos.DataExGoodsDiscountRepository;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExGoodsOrder;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExGoodsOrderDiscount;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExSubscrDiscountRela;
import com.jalnovia.dacp.dataex.store.domain.order.models.DataExUserSubscribe;
import com.jalnovia.dacp.dataex.store.domain.order.repos.DataExGoodsOrderDiscountRepository;
import com.jalnovia.dacp.dataex.store.domain.order.repos.DataExGoodsOrderRepository;
import com.jalnovia.dacp.dataex.store.domain.order.repos.DataExSubDisRelaRepository;
import com.jalnovia.dacp.dataex.store.domain.order.repos.DataExUserSubscribeRepository;
import com.jalnovia.dacp.web.models.User;

import java.util.List;

import org.springframework.web.context.request.WebRequest;

/**
 * Declared abstract although every method has a body, so it is used only through subclasses, which
 * reach the helpers as protected calls.
 */
public abstract class BaseGoodsOrderService {

	/**
	 * Returns null when the session has no userInfo attribute, and fails with ClassCastException
	 * if that attribute holds something other than a User.
	 */
	protected User getUser(WebRequest request) {
		return (User) request.getAttribute("userInfo", WebRequest.SCOPE_SESSION);
	}
	
	/**
	 * 根据商品Id获取商品和Api的关系信息
	 * 
	 * @param goodsId
	 * @return
	 */
	protected List<DataExGoodsApiRela> getGoodsApiRela(String goodsId) {
		// Looked up on every call instead of injected; the same pattern repeats in each helper
		// below.
		DataExGoodsApiRelaRepository goodsApiRepository = BeanFactory.getBean(DataExGoodsApiRelaRepository.class);
		return goodsApiRepository.findListByGoodsId(goodsId);
	}
	
	/**
	 * 根据AppKey获取App信息
	 * 
	 * @param appKey
	 * @return
	 */
	protected DataExApp getApp(String appKey) {
		// appKey goes to the finder unchecked, so null or blank keys are left to the repository.
		DataExAppRepository appRepository = BeanFactory.getBean(DataExAppRepository.class);
		return appRepository.findOneByAppKey(appKey);
	}
	
	/**
	 * Argument order is apiId then userId, matching the finder; saveApiPermit writes rows of the
	 * same type.
	 */
	protected List<DataExApiPermit> getApiPermit(String apiId,String userId) {
		DataExApiPermitRepository apiPermitRepository = BeanFactory.getBean(DataExApiPermitRepository.class);
		return apiPermitRepository.findListByApiIdAndUserId(apiId,userId);
	}
	
	/**
	 * 根据商品id查询优惠
	 */
	protected List<DataExGoodsDiscountRela> getGoodsDiscountRela(String goodsId){
		DataExGoodsDiscountRelaRepository goodsDisRepository = BeanFactory.getBean(DataExGoodsDiscountRelaRepository.class);
		return goodsDisRepository.findListByGoodsId(goodsId);
	}
	
	/**
	 * 根据appKey、goodsId查询商品订单
	 */
	protected List<DataExGoodsOrder> getGoodsOrder(String appKey,String goodsId){
		// Two arguments pick the app-and-goods query; the one-argument overload below picks the
		// order item query.
		DataExGoodsOrderRepository goodsOrderRepository = BeanFactory.getBean(DataExGoodsOrderRepository.class);
		return goodsOrderRepository.findListByAppKeyAndGoodsId(appKey, goodsId);
	}
	
	/**
	 * 根据orderItem查询商品订单
	 */
	protected List<DataExGoodsOrder> getGoodsOrder(String orderItemId){
		DataExGoodsOrderRepository goodsOrderRepository = BeanFactory.getBean(DataExGoodsOrderRepository.class);
		return goodsOrderRepository.findListByOrderItemId(orderItemId);
	}
	
	/**
	 * 根据orderItemId查询商品订单优惠
	 */
	protected List<DataExGoodsOrderDiscount> getGoodsOrderDiscount(String orderItemId){
		// Its result can be handed straight to delGoodsOrderDiscount to remove every discount
		// bound to that order item.
		DataExGoodsOrderDiscountRepository disRepository = BeanFactory.getBean(DataExGoodsOrderDiscountRepository.class);
		return disRepository.findListByOrderItemId(orderItemId);
	}
	
	/**
	 * 删除商品优惠
	 */
	protected void delGoodsOrderDiscount(List<DataExGoodsOrderDiscount> goodsOrderDiscounts){
		DataExGoodsOrderDiscountRepository disRepository = BeanFactory.getBean(DataExGoodsOrderDiscountRepository.class);
		// Spring Data rejects a null list with IllegalArgumentException, deletes nothing for an
		// empty one, and otherwise removes each entity in turn.
		disRepository.delete(goodsOrderDiscounts);
	}
	
	/**
	 * 根据id查询优惠
	 */
	protected DataExGoodsDiscount getGoodsDiscount(String discountId) {
		DataExGoodsDiscountRepository disRepository = BeanFactory.getBean(DataExGoodsDiscountRepository.class);
		return disRepository.findOneByDiscountId(discountId);
	}
	
	/**
	 * 根据appKey查询定制信息
	 */
	protected DataExUserSubscribe getUserSubscribe(String appkey){
		DataExUserSubscribeRepository userSubRepo = BeanFactory.getBean(DataExUserSubscribeRepository.class);
		return userSubRepo.findOneByAppKey(appkey);
	}
	
	/**
	 * 查询定制优惠关系信息
	 */
	protected DataExSubscrDiscountRela getSubscriDiscountRela(String subscrId, String discountId){
		// Two-argument overload gives one relation or null; the one-argument overload below gives
		// every relation of the subscription, a list delSubscriDiscountRela accepts as is.
		DataExSubDisRelaRepository disRepository = BeanFactory.getBean(DataExSubDisRelaRepository.class);
		return disRepository.findOneBySubscrIdAndDiscountId(subscrId, discountId);
	}

	/**
	 * 根据定制id查询优惠集合
	 */
	protected List<DataExSubscrDiscountRela> getSubscriDiscountRela(String subscrId){
		DataExSubDisRelaRepository disRepository = BeanFactory.getBean(DataExSubDisRelaRepository.class);
		return disRepository.findListBySubscrId(subscrId);
	}
		
	/**
	 * 删除定制优惠
	 */
	protected void delSubscriDiscountRela(List<DataExSubscrDiscountRela> subscrDisRelas){
		DataExSubDisRelaRepository disRepository = BeanFactory.getBean(DataExSubDisRelaRepository.class);
		// Same null, empty and per-entity behaviour as the delete in delGoodsOrderDiscount.
		disRepository.delete(subscrDisRelas);
	}
	
	/**
	 * 保存定制信息
	 */
	protected void saveUserSubscribe(DataExUserSubscribe userSubscribe){
		DataExUserSubscribeRepository userSubRepo = BeanFactory.getBean(DataExUserSubscribeRepository.class);
		// With subscrId set, Spring Data merges instead of persisting, inserting when no row
		// exists; the managed copy it returns is dropped, so later changes to the argument are not
		// saved without another call.
		userSubRepo.save(userSubscribe);
	}
	
	/**
	 * 保存订单
	 */
	protected void saveGoodsOrder(DataExGoodsOrder goodsOrder){
		DataExGoodsOrderRepository goodsOrderRepository = BeanFactory.getBean(DataExGoodsOrderRepository.class);
		// The saved entity is discarded, so callers hold only the object they passed in.
		goodsOrderRepository.save(goodsOrder);
	}
	
	/**
	 * 保存优惠
	 */
	protected List<DataExGoodsDiscount> saveDiscount(List<DataExGoodsDiscount> discounts) {
		DataExGoodsDiscountRepository disRepository = BeanFactory.getBean(DataExGoodsDiscountRepository.class);
		// The only save helper that returns its result; the returned elements may be merged copies
		// rather than the inputs, so use them afterwards.
		return disRepository.save(discounts);
	}
	
	/**
	 * 保存定制优惠
	 */
	protected void saveSubscriDiscountRela(DataExSubscrDiscountRela subDisRela){
		DataExSubDisRelaRepository disRepository = BeanFactory.getBean(DataExSubDisRelaRepository.class);
		disRepository.save(subDisRela);
	}

	protected void saveApiPermit(List<DataExApiPermit> apiPermits){
		DataExApiPermitRepository apiPermitRepository = BeanFactory.getBean(DataExApiPermitRepository.class);
		// Saves the whole list in one repository call and discards the returned entities.
		apiPermitRepository.save(apiPermits);
	}
	
	/**
	 * 保存商品订单优惠
	 */
	protected void saveGoodsOrderDiscount(List<DataExGoodsOrderDiscount> lstGoodsOrderDis){
		// List overload; the single-entity overload of the same name closes the class.
		DataExGoodsOrderDiscountRepository goodsOrderDisRepo = BeanFactory.getBean(DataExGoodsOrderDiscountRepository.class);
		goodsOrderDisRepo.save(lstGoodsOrderDis);
	}
	
	/**
	 * 保存商品订单
	 */
	protected void saveGoodsOrder(List<DataExGoodsOrder> goodsOrders){
		// List overload of saveGoodsOrder; each order goes through the same new-or-merge decision
		// as a single save.
		DataExGoodsOrderRepository orderRelationRepository = BeanFactory.getBean(DataExGoodsOrderRepository.class);
		orderRelationRepository.save(goodsOrders);
	}
	
	/**
	 * 保存商品订单优惠
	 */
	protected void saveGoodsOrderDiscount(DataExGoodsOrderDiscount goodsOrderDiscount){
		DataExGoodsOrderDiscountRepository disRepository = BeanFactory.getBean(DataExGoodsOrderDiscountRepository.class);
		disRepository.save(goodsOrderDiscount);
	}
}
