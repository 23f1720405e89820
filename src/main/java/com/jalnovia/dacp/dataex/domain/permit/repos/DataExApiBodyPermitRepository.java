package com.jalnovia.dacp.dataex.domain.permit.repos;

import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiBodyPermit;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * DataEing授权资源表的实体类操作类
 * 
 *
 */
@Repository
public interface DataExApiBodyPermitRepository extends JpaRepository<DataExApiBodyPermit, String>{

}
