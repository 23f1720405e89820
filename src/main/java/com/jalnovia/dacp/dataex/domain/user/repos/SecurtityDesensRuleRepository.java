package com.jalnovia.dacp.dataex.domain.user.repos;

import com.jalnovia.dacp.dataex.domain.permit.models.SecurityDesensRule;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * SecurtityDesensRule的实体类操作类
 * 
 *
 */
@Repository
public interface SecurtityDesensRuleRepository extends JpaRepository<SecurityDesensRule, String>{

}
