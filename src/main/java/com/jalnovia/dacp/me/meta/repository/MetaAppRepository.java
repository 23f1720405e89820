/*
 * CRUD repository for MetaApp records keyed by a String id, with no queries of its own.
 */
package com.jalnovia.dacp.me.meta.repository;

import com.jalnovia.dacp.me.meta.model.MetaApp;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MetaAppRepository extends CrudRepository<MetaApp,String> { 

}
