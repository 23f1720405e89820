/*
 * Spring Data repository for DataExGoodsOrderDiscount keyed by the String relaId, adding one JPQL
 * finder to the inherited CRUD methods.
 */
package com.jalnovia.dacp.dataex.store.domain.order.repos;

import com.jalnovia.dacp.dataex.store.domain.order.models.DataExGoodsOrderDiscount;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The goodsOrder.orderItemId path is an inner join, so rows without an order never match; no match
 * gives an empty list.
 */
@Repository
public interface DataExGoodsOrderDiscountRepository extends JpaRepository<DataExGoodsOrderDiscount, String> {
	
	/**
	 * 根据 orderItemId查询
	 */
	@Query("select p from DataExGoodsOrderDiscount p where p.goodsOrder.orderItemId = :orderItemId")
	public List<DataExGoodsOrderDiscount> findListByOrderItemId(@Param("orderItemId") String orderItemId);

}
