/*
 * JPA repository for DataExApi entities keyed by String, adding Specification-based criteria
 * queries to the standard CRUD and paging methods.
 */
package com.jalnovia.dacp.dataex.domain.api.repos;

import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public  interface DataExApiRepository extends JpaRepository<DataExApi, String>, JpaSpecificationExecutor<DataExApi> {
	
}
