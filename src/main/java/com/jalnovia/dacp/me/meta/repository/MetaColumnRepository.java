/*
 * CRUD repository for MetaColumn records keyed by a String id, adding a lookup of every column
 * that shares a given xmlId.
 */
package com.jalnovia.dacp.me.meta.repository;

import com.jalnovia.dacp.me.meta.model.MetaColumn;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MetaColumnRepository extends CrudRepository<MetaColumn,String> { 

	List<MetaColumn> findByXmlId(String xmlId);
}
