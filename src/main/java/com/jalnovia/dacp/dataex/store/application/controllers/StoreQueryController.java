/*
 * Renders the two store pages: a paged, filtered catalog of goods and a detail page for one goods
 * item. The catalog builds a JPA Specification from the category and label filters plus a fixed
 * state filter and hands it to the goods repository. It then adds the category list and the echoed
 * filters to the model for the store view. The detail page loads the goods item, its first bound
 * API with that API's parameters, and the apps of the user held in the session.
 */
package com.jalnovia.dacp.dataex.store.application.controllers;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.domain.permit.repos.DataExApiPermitRepository;
import com.jalnovia.dacp.dataex.domain.user.repos.DataExAppRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoods;
import com.jalnovia.dacp.dataex.store.domain.goods.repos.DataExGoodsRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.services.GoodsService;
import com.jalnovia.dacp.web.models.User;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/dataex")
public class StoreQueryController {

	private static Logger LOG = LoggerFactory.getLogger(StoreQueryController.class);
	
	@Autowired
	DataExGoodsRepository dataExGoodsRepository;
	
	@Autowired
	DataExAppRepository dataExAppRepository;
	
	@Autowired
	DataExApiPermitRepository dataExApiPrivageRepository;


	/**
	 * The default category 全部 means no category filter; pageNum is zero-based.
	 */
	@RequestMapping("store")
	public String catalog(Model model,
			@RequestParam(value = "category", defaultValue = "全部") String category,
			@RequestParam(value = "goodsLabel", defaultValue = "") String goodsLabel,
			@RequestParam(value = "sortColumn", defaultValue = "createDt") String sortColumn,
			@RequestParam(value = "desc", defaultValue = "desc") String desc,
			@RequestParam(value = "pageNum", defaultValue = "0") int pageNum,
			@RequestParam(value = "pageSize", defaultValue = "8") int pageSize) {

		Pageable pageable = new PageRequest(pageNum, pageSize);
		Page<DataExGoods> dacpApiPage = dataExGoodsRepository.findAll(new Specification<DataExGoods>() {

			@Override
			public Predicate toPredicate(Root<DataExGoods> root, CriteriaQuery<?> query, CriteriaBuilder cb) {

				List<Predicate> predicate = new ArrayList<>();
				if (StringUtils.isNotBlank(category) && !"全部".equals(category)) {
					predicate.add(cb.equal(root.get("category").as(String.class), category));
				}

				if (StringUtils.isNotBlank(goodsLabel)) {
					// The user text is placed between % wildcards, so an input of ab matches a
					// label such as xaby.
					predicate.add(cb.like(root.get("goodsLabel").as(String.class), "%" + goodsLabel + "%"));
				}

				// 只查询 state 为 2 的商品
				predicate.add(cb.equal(root.get("state").as(String.class), "2"));

				// All collected conditions are joined with AND, so the state condition always
				// applies alongside any filters.
				Predicate[] p = new Predicate[predicate.size()];
				query.where(cb.and(predicate.toArray(p)));

				// Ordering compares the chosen column as text, and any desc value other than desc
				// or asc leaves the page unordered.
				if ("desc".equals(desc)) {
					query.orderBy(cb.desc(root.get(sortColumn).as(String.class)));
				} else if ("asc".equals(desc)) {
					query.orderBy(cb.asc(root.get(sortColumn).as(String.class)));
				}

				return query.getRestriction();
			}
		}, pageable);
		
		List<String> dacpDicList = dataExGoodsRepository.findGoodsCategoryList();
		
		model.addAttribute("dacpDicList", dacpDicList);
		model.addAttribute("page", dacpApiPage);
		model.addAttribute("menuName", "store");
		model.addAttribute("category", category);
		// A bare % label is sent to the view as an empty string.
		model.addAttribute("goodsLabel", "%".equals(goodsLabel)?"":goodsLabel);

		return "dataex/store/store";
	}

	@RequestMapping("catalogDetail")
	public String catalogDetail(WebRequest request, Model model, String id) {
		model.addAttribute("menuName", "store");

		// Expects a User under userInfo in session scope; its id is used at the end to list that
		// user's apps.
		User user = (User) request.getAttribute("userInfo", WebRequest.SCOPE_SESSION);

		DataExGoods dataExApiGoods = dataExGoodsRepository.findOne(id);
		model.addAttribute("dataExApiGoods", dataExApiGoods);

		// This replaces the store value set at the top, so the view sees catalog.
		model.addAttribute("menuName", "catalog");

		GoodsService service = BeanFactory.getBean(GoodsService.class);
		// The goods id reaches the service through a setter; getDataExApis takes no arguments, so
		// it depends on this call being made first.
		service.setGoodsId(id);
		List<DataExApi> dataExApis = service.getDataExApis();

		// Only the first bound API and its parameters are shown; with none bound, the error is
		// logged and the page renders without those attributes.
		if (!dataExApis.isEmpty()) {
			model.addAttribute("dataExApi", service.getDataExApis().get(0));
			model.addAttribute("dataExApiParam", service.getDataExApis().get(0).getApiParams());
		} else {
			LOG.error("商品没有绑定api");
		}

		model.addAttribute("dataExApps", dataExAppRepository.findListByUserId(user.getId()));

		return "dataex/store/goods";
	}
}
