/*
 * CRUD repository for MetaRelation edges keyed by a String id, with list lookups of the edges that
 * end at a given target or start at a given source.
 */
package com.jalnovia.dacp.me.meta.repository;

import com.jalnovia.dacp.me.meta.model.MetaRelation;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MetaRelationRepository extends CrudRepository<MetaRelation,String>{ 
	
	/**
	 * 根据(从入度找长辈)
	 */
	List<MetaRelation> findByTarget(String target);

	/**
	 * 根据(从出度找晚辈)
	 */
	List<MetaRelation> findBySource(String source);
	
}
