package com.jalnovia.dacp.dataex.domain.api.repos;

import com.jalnovia.dacp.dataex.domain.api.models.DataExApiParam;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 
 * 资源参数信息
 *
 */
@Repository
public interface DataExApiParamRepository extends JpaRepository<DataExApiParam, String>{

}
