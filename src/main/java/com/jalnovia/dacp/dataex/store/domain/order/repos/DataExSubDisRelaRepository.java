/*
 * Spring Data repository for DataExSubscrDiscountRela keyed by relaId, with a single-row lookup by
 * subscription and discount and a list lookup by subscription.
 */
package com.jalnovia.dacp.dataex.store.domain.order.repos;

import com.jalnovia.dacp.dataex.store.domain.order.models.DataExSubscrDiscountRela;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The single-row finder returns null when no row matches and throws when several do; discountId is
 * not declared on DataExSubscrDiscountRela, so it comes from Discount.
 */
@Repository
public interface DataExSubDisRelaRepository extends JpaRepository<DataExSubscrDiscountRela, String> {

	/**
	 * 订制id、优惠id查询单个优惠
	 */
	@Query("select p from DataExSubscrDiscountRela p where p.subscrId =:subscrId and p.discountId = :discountId")
	public DataExSubscrDiscountRela findOneBySubscrIdAndDiscountId(@Param("subscrId") String subscrId,@Param("discountId") String discountId);
	
	/**
	 * 根据订制id查询所有
	 */
	@Query("select p from DataExSubscrDiscountRela p where p.subscrId =:subscrId")
	public List<DataExSubscrDiscountRela> findListBySubscrId(@Param("subscrId") String subscrId);
}
