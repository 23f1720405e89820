/*
 * Repository for goods records with lookups by id and a list of categories. State '2' marks the
 * records that the filtered queries return.
 */
package com.jalnovia.dacp.dataex.store.domain.goods.repos;

import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoods;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataExGoodsRepository extends JpaRepository<DataExGoods, String>,
        JpaSpecificationExecutor<DataExGoods> {
    /**
     * Returns a list that is empty unless the goods exists with state '2'.
     */
    @Query("select p from DataExGoods p where p.state = '2' and p.goodsId =:goodsId")
    List<DataExGoods> findListByGoodsId(@Param("goodsId") String goodsId);
    /**
     * Ignores state and returns null when no row matches.
     */
    @Query("select p from DataExGoods p where p.goodsId =:goodsId")
    DataExGoods findGoodsByGoodsId(@Param("goodsId") String goodsId);

    /**
     * Only goods in state '2' count; duplicates collapse, and a null category would show up as a
     * single null entry.
     */
    @Query("select distinct p.category from DataExGoods p where p.state = '2'")
    List<String> findGoodsCategoryList();
}
