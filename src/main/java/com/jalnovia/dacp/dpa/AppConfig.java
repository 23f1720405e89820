package com.jalnovia.dacp.dpa;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AppConfig {

	private static final Logger LOGGER = LoggerFactory.getLogger(AppConfig.class);

	@Bean(name = "APIDefinitionBean.defaultSysBean")
	public APIDefinitionBean defaultSysBean() {
		
		LOGGER.info("创建 dsmeta api service: list_api.");
		
		APIDefinitionBean defaultSysBean = new APIDefinitionBean();
		defaultSysBean.setApiCode("list_api");
		defaultSysBean.setDataSource("METADB");
		defaultSysBean.setDelFlag(0);
		defaultSysBean.setId("-1");
		defaultSysBean.setUser_level("sys");
		defaultSysBean.setPks("ID");
		defaultSysBean.setSqlTemplate("select * from tbl_api_conf where user_level='user' "
				+ " <%? AND (api_code LIKE \"%${search}%\" OR "
				+ " description LIKE \"%${search}%\")%> <%? AND del_flag=${delFlag}%>");
		defaultSysBean.setTable("tbl_api_conf");
		return defaultSysBean;
	}

}
