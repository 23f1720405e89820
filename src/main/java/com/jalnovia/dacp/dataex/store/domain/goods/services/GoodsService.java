/*
 * Spring service that is itself a goods record, since it extends the goods model. getDataExApis
 * reads the inherited goods id, loads that goods' API relations through the repository, and
 * returns their APIs in the order the repository gives them. The goods id must be set on this
 * instance before the call.
 */
package com.jalnovia.dacp.dataex.store.domain.goods.services;

import com.jalnovia.dacp.dataex.domain.api.models.DataExApi;
import com.jalnovia.dacp.dataex.store.domain.acct.repos.DataExGoodsApiRelationRepository;
import com.jalnovia.dacp.dataex.store.domain.goods.models.DataExGoods;
import com.jalnovia.dacp.dataex.store.domain.goods.po.DataExGoodsApiRela;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope("prototype")
@Transactional
public class GoodsService extends DataExGoods {

    @Autowired
    private DataExGoodsApiRelationRepository dataExGoodsApiRelationRepository;

    public List<DataExApi> getDataExApis() {
        List<DataExApi> dataExApis = new ArrayList<>();
        // This repository's query has no state filter, so APIs of goods in any state are included.
        List<DataExGoodsApiRela> dataExGoodsApiRelations = dataExGoodsApiRelationRepository.findListByGoodsId(this.getGoodsId());
        for (DataExGoodsApiRela dataExGoodsApiRelation : dataExGoodsApiRelations) {
            // Adds each relation's API as it is, giving one entry per relation, with duplicates
            // and nulls kept.
            dataExApis.add(dataExGoodsApiRelation.getDataExApi());
        }
        return dataExApis;
    }
}
