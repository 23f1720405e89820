/*
 * CRUD repository for MetaTable records keyed by a String id, with lookups by xmlId plus team
 * code, which gives one record, and by table name, which gives a list.
 */
package com.jalnovia.dacp.me.meta.repository;

import com.jalnovia.dacp.me.meta.model.MetaTable;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MetaTableRepository extends CrudRepository<MetaTable,String> { 
	
	MetaTable findByXmlIdAndTeamCode(String xmlId,String teamCode);
	
	List<MetaTable> findByTableName(String tableName);
}
