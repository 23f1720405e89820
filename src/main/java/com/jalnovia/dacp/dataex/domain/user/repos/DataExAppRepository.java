package com.jalnovia.dacp.dataex.domain.user.repos;

import com.jalnovia.dacp.dataex.domain.user.models.DataExApp;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * @ClassName DataExAppRepository
 * 
 *
 */
@Repository
public interface DataExAppRepository extends JpaRepository<DataExApp, String>{
	
	/**
	 * findListByUserId:通过用户Id获取密钥列表. <br/>
	 * 
	 * @param userId
	 * @return List
	 */
	@Query("select u from DataExApp u where u.user.id =:userId")
	List<DataExApp> findListByUserId(
			@Param("userId") String userId);

	/**
	 * findOneByAppKey:通过appKey获取密钥信息. <br/>
	 * 
	 * @param appKey
	 * @return DataExApp
	 */
	@Query("select u from DataExApp u where u.appKey =:appKey")
	DataExApp findOneByAppKey(
			@Param("appKey") String appKey);
	
	
	
}
