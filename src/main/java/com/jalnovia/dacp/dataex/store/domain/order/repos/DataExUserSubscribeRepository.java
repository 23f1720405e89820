/*
 * Spring Data repository for DataExUserSubscribe whose one finder reaches a subscription through
 * its app's appKey.
 */
package com.jalnovia.dacp.dataex.store.domain.order.repos;

import com.jalnovia.dacp.dataex.store.domain.order.models.DataExUserSubscribe;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataExUserSubscribeRepository extends JpaRepository<DataExUserSubscribe, String> {

	/**
	 * Returns null with no match and throws if the app has more than one subscription row.
	 */
	@Query("select p from DataExUserSubscribe p where p.dataExApp.appKey = :appKey")
	public DataExUserSubscribe findOneByAppKey(@Param("appKey") String appKey);
}
