/*
 * JPA entity for table dacp_dataex_goods_discount_rela, linking one goods record to one discount
 * with a creation date and a validity window of effective and expiry timestamps. The string key
 * rela_id has no generator, so it must be set before saving. The discount side cascades every
 * operation, so the relation owns its discount row, while the goods row is shared and survives
 * deletion of the relation.
 */
package com.jalnovia.dacp.dataex.store.domain.goods.po;

import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoods;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoodsDiscount;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "dacp_dataex_goods_discount_rela")
public class DataExGoodsDiscountRela implements Serializable {
    @Id
    @Column(name = "rela_id")
    private String relaId;

    /**
     * Cascade leaves out REMOVE, so deleting this relation keeps the linked goods record, and saving
     * it saves that record too.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @JoinColumn(name="goods_id")
    private DataExGoods dataExGoods;//产品

    /**
     * CascadeType.ALL includes REMOVE, so deleting this relation also deletes its discount; the
     * discount is loaded lazily and needs an open persistence context on first access.
     */
    @OneToOne(cascade = CascadeType.ALL ,fetch = FetchType.LAZY)
    @JoinColumn(name = "discount_id")
    private DataExGoodsDiscount goodsDiscount;

    @Column(name = "create_dt")
    private Date createDt;

    /**
     * Neither setter checks that effTime comes before expTime, and both accept null.
     */
    @Column(name = "eff_time")
    @Temporal(TemporalType.TIMESTAMP)
    private Date effTime;

    @Column(name = "exp_time")
    @Temporal(TemporalType.TIMESTAMP)
    private Date expTime;

    public String getRelaId() {
        return relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public DataExGoods getDataExGoods() {
        return dataExGoods;
    }

    public void setDataExGoods(DataExGoods dataExGoods) {
        this.dataExGoods = dataExGoods;
    }

    public DataExGoodsDiscount getGoodsDiscount() {
        return goodsDiscount;
    }

    public void setGoodsDiscount(DataExGoodsDiscount goodsDiscount) {
        this.goodsDiscount = goodsDiscount;
    }

    public Date getCreateDt() {
        return createDt;
    }

    public void setCreateDt(Date createDt) {
        this.createDt = createDt;
    }

    public Date getEffTime() {
        return effTime;
    }

    public void setEffTime(Date effTime) {
        this.effTime = effTime;
    }

    public Date getExpTime() {
        return expTime;
    }

    public void setExpTime(Date expTime) {
        this.expTime = expTime;
    }
}
