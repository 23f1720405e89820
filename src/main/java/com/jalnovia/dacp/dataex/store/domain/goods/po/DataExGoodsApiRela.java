/*
 * JPA entity for table dacp_dataex_goods_api_rela, where each row joins one goods record through
 * goods_id to one API through api_id. The string key rela_id has no generator, so it must be
 * assigned before saving.
 */
package com.jalnovia.dacp.dataex.store.domain.goods.po;

import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoods;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "dacp_dataex_goods_api_rela")
public class DataExGoodsApiRela implements Serializable {
    @Id
    @Column(name = "rela_id")
    private String relaId;

    /**
     * Only REFRESH cascades, so saving or deleting a relation leaves the goods row untouched and
     * the goods must already be persisted.
     */
    @ManyToOne(cascade = {CascadeType.REFRESH})
    @JoinColumn(name="goods_id")
    private DataExGoods dataExGoods;//产品

    /**
     * The API is loaded lazily on first access, which needs an open persistence context, and only
     * REFRESH cascades to it.
     */
    @OneToOne(cascade = {CascadeType.REFRESH} ,fetch = FetchType.LAZY)
    @JoinColumn(name = "api_id")
    private DataExApi dataExApi;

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

    public DataExApi getDataExApi() {
        return dataExApi;
    }

    public void setDataExApi(DataExApi dataExApi) {
        this.dataExApi = dataExApi;
    }
}
