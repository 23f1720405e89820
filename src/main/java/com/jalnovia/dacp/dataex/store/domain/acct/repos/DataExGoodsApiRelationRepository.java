/*
 * Spring Data repository for goods-to-API relation rows keyed by a string id. It adds one JPQL
 * lookup by goods id to the inherited CRUD, paging and specification queries.
 */
package com.jalnovia.dacp.dataex.store.domain.acct.repos;

import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsApiRela;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataExGoodsApiRelationRepository extends JpaRepository<DataExGoodsApiRela, String>,
        JpaSpecificationExecutor<DataExGoodsApiRela> {
    /**
     * The path through the goods association is an inner join, so relations with no goods never
     * match; an unknown id yields an empty list.
     */
    @Query("select u from DataExGoodsApiRela u where u.dataExGoods.goodsId =:goodsId")
    List<DataExGoodsApiRela> findListByGoodsId(@Param("goodsId") String goodsId);
}
