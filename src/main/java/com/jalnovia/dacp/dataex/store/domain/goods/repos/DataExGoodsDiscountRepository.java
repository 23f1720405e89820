/*
 * Repository for goods discounts keyed by a string id, with one explicit lookup of a discount by
 * its id.
 */
package com.jalnovia.dacp.dataex.store.domain.goods.repos;

import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoodsDiscount;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataExGoodsDiscountRepository extends JpaRepository<DataExGoodsDiscount, String>,
        JpaSpecificationExecutor<DataExGoodsDiscount> {
    /**
     * Returns null when no row matches; if several rows matched, Spring Data would throw instead
     * of picking one.
     */
    @Query("select p from DataExGoodsDiscount p where p.discountId =:discountId")
    DataExGoodsDiscount findOneByDiscountId(@Param("discountId") String discountId);
}
