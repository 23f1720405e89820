/*
 * CRUD repository for MetaKpi records keyed by a String id, with no queries of its own.
 */
package com.jalnovia.dacp.me.meta.repository;

import com.jalnovia.dacp.me.meta.model.MetaKpi;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MetaKpiRepository extends CrudRepository<MetaKpi,String> { 

}
