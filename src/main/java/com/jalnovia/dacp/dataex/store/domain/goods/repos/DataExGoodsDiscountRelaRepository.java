/*
 * Repository for goods-to-discount relation rows keyed by a string id, adding a lookup of every
 * relation for one goods id.
 */
package com.jalnovia.dacp.dataex.store.domain.goods.repos;

import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsDiscountRela;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataExGoodsDiscountRelaRepository extends JpaRepository<DataExGoodsDiscountRela, String>,
        JpaSpecificationExecutor<DataExGoodsDiscountRela> {
    /**
     * Matches on the goods link alone and ignores goods state and the effTime/expTime window, so
     * expired and future relations come back too.
     */
    @Query("select r from DataExGoodsDiscountRela r where r.dataExGoods.goodsId =:goodsId")
    List<DataExGoodsDiscountRela> findListByGoodsId(@Param("goodsId") String goodsId);
}
