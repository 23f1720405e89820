package com.jalnovia.dacp.dataex.domain.api.repos;

import com.jalnovia.dacp.dataex.domain.api.models.DataExApiBody;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 资源body信息
 * 
 *
 */
@Repository
public interface DataExApiBodyRepository extends JpaRepository<DataExApiBody, String>{

}
