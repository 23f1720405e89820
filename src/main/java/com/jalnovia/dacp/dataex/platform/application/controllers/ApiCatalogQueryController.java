/*
 * Serves two catalog pages: a detail view for one API and a paged, filtered listing that only ever
 * shows APIs whose state is 发布. The listing builds a JPA Specification from the request parameters
 * and runs it through the API repository. It then uses the session user stored under userInfo to
 * add their permit ids, their apps, and a category label for each listed API to the model. In both
 * endpoints, category codes are turned into display labels by the DataExConstants singleton under
 * the API_CATEGORY group. Both methods return view names, not data.
 */
package com.jalnovia.dacp.dataex.platform.application.controllers;

import com.jalnovia.dacp.dataex.application.services.ConstantsModel;
import com.jalnovia.dacp.dataex.application.services.DataExConstants;
import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.domain.api.repos.DataExApiRepository;
import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiPermit;
import com.jalnovia.dacp.dataex.domain.permit.repos.DataExApiPermitRepository;
import com.jalnovia.dacp.dataex.domain.user.models.DataExApp;
import com.jalnovia.dacp.dataex.domain.user.repos.DataExAppRepository;
import com.jalnovia.dacp.web.models.User;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;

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
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.WebRequest;

/**
 * @desc 接口目录查询controller
 */
@Controller
@RequestMapping("/dataex")
public class ApiCatalogQueryController {
    private static Logger LOG = LoggerFactory.getLogger(ApiCatalogQueryController.class);
    
    @Autowired
    DataExAppRepository dataExAppRepository;
    
    @Autowired
    DataExApiRepository dataExApiRepository;
    
    @Autowired
    DataExApiPermitRepository dataExApiPermitRepository;
    
    /**
     * 根据ApiId 查询接口详情
     * @param model
     * @return view
     */
    @RequestMapping("apiDetail/{id}")
    public String apiDetail(WebRequest request, Model model, @PathVariable String id){
        DataExApi dataExApi = dataExApiRepository.findOne(id);
        // Replaces the loaded entity's category code with its API_CATEGORY label, so the detail
        // view receives the label in place of the code.
        dataExApi.setCategory(DataExConstants.getInstance().getValue(
                "API_CATEGORY", dataExApi.getCategory()));
        model.addAttribute("dataExApi", dataExApi);
        return "dataex/api_catalog/detail";
    }
    
    /**
     * @desc 接口目录列表查询
     */
    @RequestMapping("api_catalog")
    public String apilist(Model model, HttpServletRequest request,
            @RequestParam(value = "category", defaultValue = "全部") String category,
            @RequestParam(value = "apiName", required = false) String apiName,
            @RequestParam(value = "sortColumn", defaultValue = "createDt") String sortColumn,
            @RequestParam(value = "desc", defaultValue = "desc") String desc,
            @RequestParam(value = "pageNum", defaultValue = "0") final int pageNum,
            @RequestParam(value = "pageSize", defaultValue = "8") final int pageSize) {
        // pageNum is zero-based, as PageRequest expects, so the defaults 0 and 8 select rows one
        // to eight.
        Pageable pageable = new PageRequest(pageNum, pageSize);
        Page<DataExApi> dacpApiPage = dataExApiRepository.findAll(
                new Specification<DataExApi>() {
                    public Predicate toPredicate(Root<DataExApi> root,
                            CriteriaQuery<?> query, CriteriaBuilder cb) {
                        List<Predicate> predicate = new ArrayList<Predicate>();
                        // The category filter applies only when the value is non-blank and differs
                        // from the default 全部, so omitting the parameter lists every category.
                        if (StringUtils.isNotBlank(category)
                                && !"全部".equals(category)) {
                            predicate
                                    .add(cb.equal(
                                            root.<String> get("category").<String> as(String.class),
                                            category));
                        }
                        if (StringUtils.isNotBlank(apiName)) {
                            // apiName is matched as a substring of apiLabel, not of a name column.
                            // For example, apiName "user" becomes the pattern %user%.
                            predicate.add(cb.like(
                                    root.<String> get("apiLabel").<String> as(String.class),
                                    "%" + apiName + "%"));
                        }
                        // This condition is added unconditionally, so only rows in state 发布 are
                        // returned whatever the other filters are.
                        predicate.add(cb.equal(
                                root.<String> get("state").<String> as(String.class),
                                "发布"));
                        
                        // All collected predicates are joined with AND. With no optional filters,
                        // only the state condition remains.
                        Predicate[] p = new Predicate[predicate.size()];
                        query.where(cb.and(predicate.toArray(p)));
                        // Only the exact values "desc" and "asc" set an ordering; any other value
                        // leaves the query unordered. sortColumn is resolved as an entity
                        // attribute and sorted on its String cast.
                        if ("desc".equals(desc)) {
                            query.orderBy(new Order[]{cb.desc(root.get(sortColumn)
                                    .<String> as(String.class))});
                        } else if ("asc".equals(desc)) {
                            query.orderBy(new Order[]{cb.asc(root.get(sortColumn)
                                    .<String> as(String.class))});
                        }
                        // Returns the AND-combined condition that was just set as the query's
                        // where clause.
                        return query.getRestriction();
                    }
                }, pageable);
        
        // The session user under userInfo drives both the permit lookup and the app lookup below.
        User user = ((User) request.getSession().getAttribute("userInfo"));
        List<DataExApiPermit> lstPermits =
                dataExApiPermitRepository.findListByUserId(user.getId());
        // Builds a comma-terminated list of permitted API ids. For example, permits for A1 and B2
        // give "A1,B2,", and a user with no permits gives an empty string.
        String permitString = "";
        for (DataExApiPermit permit : lstPermits) {
            permitString = permitString + permit.getApiId() + ",";
        }
        List<DataExApp> dacpAppList =
                dataExAppRepository.findListByUserId(user.getId());
        model.addAttribute("dacpAppList", dacpAppList);
        model.addAttribute("permitString", permitString);
        model.addAttribute("page", dacpApiPage);
        model.addAttribute("category", category);
        
        // One entry is added per API on the current page, not per distinct category, so two APIs
        // in the same category produce two identical entries.
        List<ConstantsModel> categories = new ArrayList<ConstantsModel>();
        for (DataExApi dataExApi : dacpApiPage) {
            ConstantsModel constantsModel = new ConstantsModel();
            constantsModel.setKey(dataExApi.getCategory());
            constantsModel.setValue(DataExConstants.getInstance().getValue(
                    "API_CATEGORY", dataExApi.getCategory()));
            categories.add(constantsModel);
        }
        model.addAttribute("categories", categories);
        // A lone "%" in apiName is echoed back as empty. Every other value, null included, is
        // passed through unchanged.
        model.addAttribute("apiName", "%".equals(apiName) ? "" : apiName);
        return "dataex/api_catalog/catalog";
    }
}
