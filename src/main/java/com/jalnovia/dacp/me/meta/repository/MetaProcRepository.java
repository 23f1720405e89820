/*
 * CRUD repository for MetaProc records keyed by a String id, plus a single-result lookup by xmlId.
 */
package com.jalnovia.dacp.me.meta.repository;

import com.jalnovia.dacp.me.meta.model.MetaProc;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MetaProcRepository extends CrudRepository<MetaProc,String>{

	/**
	 * Returns null when no record matches.
	 */
	MetaProc findByXmlId(String xmlId);
	
}
