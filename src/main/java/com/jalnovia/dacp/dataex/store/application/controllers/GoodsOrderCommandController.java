/*
 * Exposes REST endpoints that record a goods order, save app-level or order-level discounts,
 * update a discount's expiry and approve orders in bulk. Each handler fetches its service from
 * BeanFactory on every call and passes the request parameters through unchanged. It reports the
 * outcome only as a one-entry map under the key code. The code is 0000 when the service returns
 * normally, the error code carried by a DataExException when one is thrown, and 9999 for any other
 * exception; no other details reach the caller.
 */
package com.jalnovia.dacp.dataex.store.application.controllers;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.application.DataExException;
import com.jalnovia.dacp.dataex.store.domain.order.services.GoodsOrderDiscountService;
import com.jalnovia.dacp.dataex.store.domain.order.services.GoodsOrderService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class GoodsOrderCommandController {

    private static Logger log = LoggerFactory.getLogger(GoodsOrderCommandController.class);

    /**
     * 保存商品订购
     */
    @RequestMapping(value = "/goods/order")
    public Map productOrderRelation(@RequestParam String appKey, @RequestParam String goodsId){

        // Stays 0000 unless the service call below throws.
        String code = "0000";
        try {
            GoodsOrderService service = BeanFactory.getBean(GoodsOrderService.class);
            service.saveGoodsOrder(appKey, goodsId);

        } catch (Exception e) {
            e.printStackTrace();
            // DataExException supplies its own code so callers can tell business failures apart;
            // every other exception collapses to 9999.
            if(e instanceof DataExException){
                DataExException dataExException = (DataExException)e;
                code = dataExException.getErrorCode();
            }else{
                code = "9999";
            }
        }

        // The double-brace HashMap is an anonymous subclass, which can only capture an effectively
        // final local, so the reassigned code is copied first.
        String finalCode = code;
        return new HashMap<String, String>(){{
            put("code",finalCode);
        }};
    }

    /**
     * 保存应用优惠/用户优惠
     */
    @RequestMapping(value = "/order/saveUserDiscount")
    public Map saveUserDiscount(@RequestParam String appKey,
                                @RequestParam(value = "discount", required = false) String discount,
                                @RequestParam(value = "minimum", required = false) String minimum,
                                @RequestParam(value = "taxrate", required = false) String taxrate,
                                @RequestParam(value = "efftime", required = false) String efftime,
                                @RequestParam String exptime){
        // discount, minimum, taxrate and efftime may be absent and then reach the service as null.
        // appKey and exptime are required, so Spring rejects the request before this method runs
        // when either is missing.
        String code = "0000";
        try {
            GoodsOrderDiscountService service = BeanFactory.getBean(GoodsOrderDiscountService.class);
            service.saveAppDiscount(appKey, discount, minimum, taxrate, efftime, exptime);

        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof DataExException){
                DataExException dataExException = (DataExException)e;
                code = dataExException.getErrorCode();
            }else{
                code = "9999";
            }
        }

        String finalCode = code;
        return new HashMap<String, String>(){{
            put("code",finalCode);
        }};

    }

    /**
     * 保存订单优惠
     */
    @RequestMapping(value = "/order/saveOrderDiscount")
    public Map saveOrderDiscount(@RequestParam String orderItemId,
                                 @RequestParam(value = "discount", required = false) String discount,
                                 @RequestParam(value = "minimum", required = false) String minimum,
                                 @RequestParam(value = "taxrate", required = false) String taxrate,
                                 @RequestParam(value = "efftime", required = false) String efftime,
                                 @RequestParam String exptime){

        // Same reply scheme as the app discount endpoint, but the discount is tied to a single
        // order item.
        String code = "0000";
        try {
            GoodsOrderDiscountService service = BeanFactory.getBean(GoodsOrderDiscountService.class);
            service.saveGoodsOrderDiscount(orderItemId, discount, minimum, taxrate, efftime, exptime);
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof DataExException){
                DataExException dataExException = (DataExException)e;
                code = dataExException.getErrorCode();
            }else{
                code = "9999";
            }
        }

        String finalCode = code;
        return new HashMap<String, String>(){{
            put("code",finalCode);
        }};
    }

    /**
     * 更新优惠过期时间
     */
    @RequestMapping(value = "/order/updateDiscountExpTime")
    public Map saveOrderDiscount(@RequestParam String orderItemId, @RequestParam String exptime){

        // This overload shares the Java name saveOrderDiscount but is mapped to its own URL and
        // changes only the expiry time.
        String code = "0000";
        try {
            GoodsOrderDiscountService service = BeanFactory.getBean(GoodsOrderDiscountService.class);
            service.updateDiscountExpTime(orderItemId, exptime);

        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof DataExException){
                DataExException dataExException = (DataExException)e;
                code = dataExException.getErrorCode();
            }else{
                code = "9999";
            }
        }

        String finalCode = code;
        return new HashMap<String, String>(){{
            put("code",finalCode);
        }};
    }

    /**
     * Takes a comma-separated list of order item ids and a target state that defaults to 1 when
     * omitted.
     */
    @RequestMapping(value = "/order/batchRovalOrder")
    public Map appRovalOrder(@RequestParam String orderItemIds, @RequestParam(value = "state", defaultValue = "1") String state){

        String code = "0000";
        try {
            GoodsOrderDiscountService service = BeanFactory.getBean(GoodsOrderDiscountService.class);
            // removeEnd drops a single trailing comma, e.g. the value 12,34, becomes 12,34; a
            // value without a trailing comma passes unchanged.
            service.appRovalOrder(StringUtils.removeEnd(orderItemIds, ","), state);
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof DataExException){
                DataExException dataExException = (DataExException)e;
                code = dataExException.getErrorCode();
            }else{
                code = "9999";
            }
        }

        String finalCode = code;
        return new HashMap<String, String>(){{
            put("code",finalCode);
        }};
    }

}
