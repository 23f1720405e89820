/*
 * Spring Data repository for DataExGoodsOrder with String ids, adding two list finders: by order
 * item id, and by app key together with goods id.
 */
package com.jalnovia.dacp.dataex.store.domain.order.repos;

import com.jalnovia.dacp.dataex.store.domain.order.models.DataExGoodsOrder;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * The second query joins through both dataExApp and dataExGoods, so orders missing either link are
 * skipped; both finders return an empty list, not null, on no match.
 */
@Repository
public interface DataExGoodsOrderRepository extends JpaRepository<DataExGoodsOrder, String> {
	
	/**
	 * 根据订单明细号查询
	 */
	@Query("select p from DataExGoodsOrder p where p.orderItemId = :orderItemId")
	public List<DataExGoodsOrder> findListByOrderItemId(@Param("orderItemId") String orderItemId);
	
	/**
	 * 根据appkey和商品id查询
	 */
	@Query("select p from DataExGoodsOrder p where p.dataExApp.appKey = :appKey and p.dataExGoods.goodsId = :goodsId")
	public List<DataExGoodsOrder> findListByAppKeyAndGoodsId(@Param("appKey") String appKey,@Param("goodsId") String goodsId);

}
