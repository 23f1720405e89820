/*
 * JPA repository for DataExApiPermit grants, with JPQL lookups that filter by API id, applying
 * user and app key on top of the standard CRUD and specification queries.
 */
package com.jalnovia.dacp.dataex.domain.permit.repos;

import com.jalnovia.dacp.dataex.domain.permit.models.DataExApiPermit;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * DataEing授权资源表的实体类操作类
 * 
 *
 */
@Repository
public interface DataExApiPermitRepository extends JpaRepository<DataExApiPermit, String>, JpaSpecificationExecutor<DataExApiPermit>{
	
	/**
	 * findListByIds:通过apiId和userId获取授权列表. <br/>
	 * 
	 * @param apiId
	 * @param userId
	 * @return List
	 */
	@Query("select u from DataExApiPermit u where u.apiId =:apiId and u.applyUser =:userId")
	List<DataExApiPermit> findListByIds(@Param("apiId") String apiId,
			@Param("userId") String userId);

	/**
	 * Returns every grant whose applyUser equals the given user id across all APIs, or an empty
	 * list when none match.
	 */
	@Query("select u from DataExApiPermit u where u.applyUser =:userId")
	List<DataExApiPermit> findListByUserId(
			@Param("userId") String userId);

	/**
	 * findApiPrivageByIds:通过apiId、userId和appKey获取授权信息. <br/>
	 * 
	 * @param apiId
	 * @param userId
	 * @param appKey
	 * @return DataExApiPermit
	 */
	@Query("select u from DataExApiPermit u where u.apiId =:apiId and u.applyUser =:userId and u.appKey =:appKey")
	DataExApiPermit findApiPrivageByIds(@Param("apiId") String apiId,
			@Param("userId") String userId,@Param("appKey") String appKey);

	/**
	 * Uses the same filter as findListByIds but inner-joins DataExApi on apiId, so grants with no
	 * matching DataExApi row are left out.
	 */
	@Query("select u from DataExApiPermit u,DataExApi a where u.apiId = a.apiId and u.apiId =:apiId and u.applyUser =:userId")
	List<DataExApiPermit> findListByApiIdAndUserId(@Param("apiId") String apiId,
			@Param("userId") String userId);
	
}
