/*
 * Reads API definitions from tbl_api_conf in the METADB data source through a SqlQuery bean looked
 * up by name. Single lookups are cached per apiCode in the APIDefinitionBeans cache.
 * updateDefinition only evicts one cache entry, so edits made elsewhere to the table show up on
 * the next lookup after that eviction. The default system bean is injected and returned as is.
 */
package com.jalnovia.dacp.dpa.service.impl;

import com.jalnovia.dacp.core.BeanFactory;
import com.jalnovia.dacp.dpa.APIDefinitionBean;
import com.jalnovia.dacp.dpa.service.APIDefinitionService;
import com.jalnovia.dacp.jdbc.datastore.SqlQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.jdbc.SQL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * 实现对API的查询和更新操作.
 *
 */
@Service
@CacheConfig(cacheNames = "APIDefinitionBeans")
public class APIDefinitionServiceImpl implements APIDefinitionService {

	private static final Logger LOGGER = LoggerFactory.getLogger(APIDefinitionServiceImpl.class);

	/**
	 * 使用的表名 tbl_api_conf.
	 */
	private String tbname = TBNAME;
	/**
	 * 数据源 METADB.
	 */
	private String datasource = DATASOURCE;

	/**
	 * With no key given, the cache key is the apiCode argument, so later calls with the same code
	 * skip the query.
	 */
	@Override
	@Cacheable
	public APIDefinitionBean getDefinition(String apiCode) {
		/* 优先从缓存中读取 */
		LOGGER.debug("查找服务, API Code: {}.", apiCode);
		// The SqlQuery bean is fetched by name on every call rather than held in a field.
		SqlQuery sqlQuery = (SqlQuery) BeanFactory.getBean("sqlQuery");
		/* 转义单引号，避免拼接的sql被篡改 */
		String safeApiCode = apiCode == null ? null : apiCode.replace("'", "''");
		/* 1. 从数据库中读取API定义 */
		List<Map<String, Object>> retList = sqlQuery.query(new SQL().SELECT("*").FROM(this.tbname)
				.WHERE(String.format("api_code='%s'", safeApiCode)).toString(), this.datasource);
		/* 2. 转换 */
		if (retList.size() == 1) {
			@SuppressWarnings("unchecked")
			Map<String, Object> ret = retList.get(0);
			return new APIDefinitionBean(ret);
		}
		return null;
	}

	@Override
	@CacheEvict(key = "#p0.apiCode")
	public void updateDefinition(APIDefinitionBean bean) {
		LOGGER.info("remove from cache, api_code:{}.", bean.getApiCode());
	}


	@Override
	public List<APIDefinitionBean> getAllDefintions() {
		SqlQuery sqlQuery = (SqlQuery) BeanFactory.getBean("sqlQuery");
		/* 1.从数据库中读取API定义 */
		List<Map<String, Object>> retList = sqlQuery
				.query(new SQL().SELECT("*").FROM(this.tbname).toString(), this.datasource);

		// An empty table gives null, not an empty list.
		if (retList.size() > 0) {
			List<APIDefinitionBean> list = new ArrayList<>();
			for (Map<String, Object> ret : retList) {
				list.add(new APIDefinitionBean(ret));
			}
			return list;
		}
		return null;
	}

	/**
	 * Injected by the bean name "APIDefinitionBean.defaultSysBean".
	 */
	@Resource(name = "APIDefinitionBean.defaultSysBean")
	private APIDefinitionBean defaultSysBean;

	/**
	 * 默认的API配置，仅仅用来保存系统当前用户的上下文信息.
	 */
	@Override
	public APIDefinitionBean defaultSysBean() {
		return defaultSysBean;
	}
}
