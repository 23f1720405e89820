/*
 * Repository over the goods-to-API relation entity with two JPQL lookups by goods id. Both join
 * relations to goods by matching goods ids in the where clause; one keeps only goods whose state
 * is '2', the other ignores state.
 */
package com.jalnovia.dacp.dataex.store.domain.goods.repos;

import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsApiRela;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataExGoodsApiRelaRepository extends JpaRepository<DataExGoodsApiRela, String>,
        JpaSpecificationExecutor<DataExGoodsApiRela> {
    /**
     * Only matches goods whose state equals '2', the same value used
     * elsewhere for the same check.
     */
    @Query("select r from DataExGoodsApiRela r,DataExGoods p where p.goodsId = r.dataExGoods.goodsId and p.state = '2' and p.goodsId =:goodsId")
    List<DataExGoodsApiRela> findListByActiveGoodsId(@Param("goodsId") String goodsId);

    /**
     * Same join without the state filter, so relations of goods in any state are returned; an
     * unknown id gives an empty list.
     */
    @Query("select r from DataExGoodsApiRela r,DataExGoods p where p.goodsId = r.dataExGoods.goodsId and p.goodsId =:goodsId")
    List<DataExGoodsApiRela> findListByGoodsId(@Param("goodsId") String goodsId);
}
