package com.jalnovia.dacp.dataex.domain.user.repos;

import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensInst;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * SecurtityDesensInst的实体类操作类
 * 
 *
 */
@Repository
public interface SecurtityDesensInstRepository extends JpaRepository<SecurityDesensInst, String>{

}
