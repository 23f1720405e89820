package com.jalnovia.dacp.dpa.service;

import com.jalnovia.dacp.dpa.APIDefinitionBean;

import java.util.List;

/**
 * 定义了对API定义的一些查询接口.
 *
 */
public interface APIDefinitionService {

	/**
	 * 缓存名称.
	 */
	String CACHE_NAME = "APIDefinitionBeans";
	/**
	 * 数据源.
	 */
	String DATASOURCE = "METADB";
	/**
	 * 表名.
	 */
	String TBNAME = "tbl_api_conf";

	/**
	 * 默认用户级别(user).
	 */
	String DEFAULTUSER_LEVEL = "user";

	/**
	 * 查找服务定义.
	 * <ol>
	 * <li>根据提供的参数，到数据库中查找对应的服务定义.</li>
	 * <li>支持按apiCode查找.</li>
	 * <li>如果找到唯一记录，那么返回{@link APIDefinitionBean}，否则返回null值.</li>
	 * </ol>
	 * @param apiCode 请求参数.
	 * @return 服务定义.
	 */
	APIDefinitionBean getDefinition(String apiCode);

	/**
	 * 更新服务定义.
	 * <ol>
	 * <li>移去缓存中的定义.</li>
	 * </ol>
	 * @param bean 待更新的定义信息.
	 */
	void updateDefinition(APIDefinitionBean bean);

	/**
	 * 列出tbl_api_conf的全部定义.
	 * @return {@link APIDefinitionBean}的列表.
	 */
	List<APIDefinitionBean> getAllDefintions();

	/**
	 * 默认的API配置，仅仅用来保存系统当前用户的上下文信息.
	 * @return 默认的APIDefinition.
	 */
	APIDefinitionBean defaultSysBean();
}
