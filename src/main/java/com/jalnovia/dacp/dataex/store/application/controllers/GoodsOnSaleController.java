/*
 * Serves the admin side of binding goods to APIs and discounts. One endpoint pages through all
 * APIs, and two endpoints take a JSON array of records and create link rows between one goods item
 * and the APIs or discounts it lists. Both binding endpoints read the goods id from the first
 * record and load the links that already exist for it. They then save new link entities only for
 * ids not yet linked, so repeated calls do not duplicate existing bindings. Replies are a map with
 * success and msg keys that starts as a failure and is switched to success only after the save.
 */
package com.jalnovia.dacp.dataex.store.application.controllers;

import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.domain.api.repos.DataExApiRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoods;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoodsDiscount;
import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsApiRela;
import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsDiscountRela;
import com.jalnovia.dacp.dataex.store.domain.goods.repos.DataExGoodsApiRelaRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.repos.DataExGoodsDiscountRelaRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.repos.DataExGoodsDiscountRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.repos.DataExGoodsRepository;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 商品API、优惠之间的绑定
 * 
 */
@Controller
@RequestMapping("/onsale")
public class GoodsOnSaleController {

	private static Logger LOG = LoggerFactory.getLogger(GoodsOnSaleController.class);

	@Autowired
	DataExApiRepository dataExApiRepository;

	@Autowired
	DataExGoodsApiRelaRepository dataExGoodsApiRelaRepository;

	@Autowired
	DataExGoodsDiscountRelaRepository dataExGoodsDiscountRelaRepository;

	@Autowired
	DataExGoodsRepository dataExGoodsRepository;

	@Autowired
	DataExGoodsDiscountRepository dataExGoodsDiscountRepository;

	/**
	 * Matched only when the request carries command=init; a request to the same path without that
	 * parameter goes to addApis instead. Returns one page of every API with no filter: the
	 * defaults pageNum 0 and pageSize 8 give the first eight rows.
	 */
	@RequestMapping(value = "apis", params = "command=init")
	@ResponseBody
	public Page<DataExApi> getApis(HttpServletRequest request,
						 @RequestParam(value = "sortColumn", defaultValue = "createDt") String sortColumn,
						 @RequestParam(value = "desc", defaultValue = "desc") String desc,
						 @RequestParam(value = "pageNum", defaultValue = "0") int pageNum,
						 @RequestParam(value = "pageSize", defaultValue = "8") int pageSize) {
 
		Pageable pageable = new PageRequest(pageNum, pageSize);
		return dataExApiRepository.findAll(new Specification<DataExApi>() {

			@Override
			public Predicate toPredicate(Root<DataExApi> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

				// The predicate list stays empty, so the where clause is an empty conjunction and
				// every row matches.
				List<Predicate> predicate = new ArrayList<>();
				Predicate[] p = new Predicate[predicate.size()];
				query.where(cb.and(predicate.toArray(p)));

				// The sort column is compared as a string, so ordering is textual; any desc value
				// other than desc or asc leaves the query unordered.
				if ("desc".equals(desc)) {
					query.orderBy(cb.desc(root.get(sortColumn).as(String.class)));
				} else if ("asc".equals(desc)) {
					query.orderBy(cb.asc(root.get(sortColumn).as(String.class)));
				}

				// Hands back the condition set through query.where above so Spring Data applies it
				// to the paged query.
				return query.getRestriction();
			}
		}, pageable);
    }

	@RequestMapping("apis")
	@ResponseBody
	public Map<String, Object> addApis(HttpServletRequest request) {

		// records must be a JSON array of objects, each with GOODS_ID and API_ID keys; every API
		// in it is bound to the goods id of the first element.
		String recordsStr = request.getParameter("records");

		Map<String, Object> result = new HashMap<String, Object>();
		// These defaults form the failure reply and stay in place when the array is empty, since
		// then nothing is saved.
		result.put("success", false);
		result.put("msg", "更新数据失败");
		try {
			List<Map<String, Object>> records = (List<Map<String, Object>>) JsonHelper.getInstance().read(recordsStr);

			if (records.size() > 0) {
				String goodsId = records.get(0).get("GOODS_ID").toString();
				List<DataExGoodsApiRela> rels = dataExGoodsApiRelaRepository.findListByGoodsId(goodsId);
				// 已经存在的ID列表
				List<String> apiIdList = new LinkedList<>();
				// Collects the API ids already linked to this goods item so they are skipped
				// below.
				for (DataExGoodsApiRela dataExGoodsApiRela : rels) {
					apiIdList.add(dataExGoodsApiRela.getDataExApi().getApiId());
				}

				// 即将存入数据库的
				List<DataExGoodsApiRela> relsNew = new ArrayList<DataExGoodsApiRela>();

				DataExGoods goods = dataExGoodsRepository.findOne(goodsId);
				for (int i = 0; i < records.size(); i++) {
					String apiId = records.get(i).get("API_ID").toString();

					// The size check adds nothing beyond contains: an id is bound only when it is
					// not already linked. Ids repeated within one request are not compared with
					// each other, since apiIdList holds only what was loaded before the loop.
					if (apiIdList.size() <= 0 || !apiIdList.contains(apiId)) {
						DataExGoodsApiRela dataExGoodsApiRela = new DataExGoodsApiRela();

						DataExApi api = dataExApiRepository.findOne(apiId);

						// The link id is the random UUID with its four dashes removed, which
						// leaves 32 hex characters.
						dataExGoodsApiRela.setRelaId(UUID.randomUUID().toString().replaceAll("-", ""));

						dataExGoodsApiRela.setDataExApi(api);
						dataExGoodsApiRela.setDataExGoods(goods);

						relsNew.add(dataExGoodsApiRela);
					}
				}
				// All new links are saved in one call; when nothing was new the list is empty and
				// the reply still reports success.
				dataExGoodsApiRelaRepository.save(relsNew);

				result.put("success", true);
				result.put("msg", "商品绑定成功！");
			}

		} catch (Exception e) {
			// Any failure, including unparsable JSON or a missing key, is logged and its message
			// replaces the default msg while success stays false.
			LOG.error(e.getMessage(), e);

			result.put("msg", e.getMessage());
		}

		return result;
	}

	@RequestMapping("discounts")
	@ResponseBody
	public Map<String, Object> addDiscounts(HttpServletRequest request) {

		String recordsStr = request.getParameter("records");

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("success", false);
		result.put("msg", "更新数据失败");
		try {
			List<Map<String, Object>> records = (List<Map<String, Object>>) JsonHelper.getInstance().read(recordsStr);

			if (records.size() > 0) {
				// Same flow as addApis, but records carry DISCOUNT_ID and the links point to
				// discounts.
				String goodsId = records.get(0).get("GOODS_ID").toString();
				List<DataExGoodsDiscountRela> rels = dataExGoodsDiscountRelaRepository.findListByGoodsId(goodsId);
				// 已经存在的ID列表
				List<String> discountIdList = new LinkedList<>();
				for (DataExGoodsDiscountRela dataExGoodsDiscountRela : rels) {
					discountIdList.add(dataExGoodsDiscountRela.getGoodsDiscount().getDiscountId());
				}

				// 即将存入数据库的
				List<DataExGoodsDiscountRela> relsNew = new ArrayList<DataExGoodsDiscountRela>();

				DataExGoods goods = dataExGoodsRepository.findOne(goodsId);
				for (int i = 0; i < records.size(); i++) {
					String discountId = records.get(i).get("DISCOUNT_ID").toString();

					// Only discount ids not already linked to the goods item get a new link.
					if (discountIdList.size() <= 0 || !discountIdList.contains(discountId)) {
						DataExGoodsDiscountRela dataExGoodsDiscountRela = new DataExGoodsDiscountRela();

						dataExGoodsDiscountRela.setDataExGoods(goods);
						// The link takes effect from the moment the request is handled.
						dataExGoodsDiscountRela.setEffTime(new Date());

						DataExGoodsDiscount goodsDiscount = dataExGoodsDiscountRepository.findOne(discountId);

						dataExGoodsDiscountRela.setGoodsDiscount(goodsDiscount);
						// Unlike API links, this id keeps only the first 16 of the 32 dash-free
						// hex characters.
						dataExGoodsDiscountRela.setRelaId(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16));

						relsNew.add(dataExGoodsDiscountRela);
					}
				}
				dataExGoodsDiscountRelaRepository.save(relsNew);

				result.put("success", true);
				result.put("msg", "商品绑定成功！");
			}

		} catch (Exception e) {
			LOG.error(e.getMessage(), e);

			result.put("msg", e.getMessage());
		}

		return result;
	}
}
