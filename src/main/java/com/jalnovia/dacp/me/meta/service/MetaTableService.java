/*
 * Service over MetaTableRepository offering lookups by primary key, table name, xmlId with team
 * code and id list, a full listing, single and batch save, per-id delete and an absent-id report.
 */
package com.jalnovia.dacp.me.meta.service;

import com.jalnovia.dacp.me.meta.model.MetaTable;
import com.jalnovia.dacp.me.meta.repository.MetaTableRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetaTableService {

	@Autowired
	private MetaTableRepository metaTableRepository;
	
	/**
	 * Despite its name this uses the primary-key lookup rather than a query on an xmlId property,
	 * and it returns null when no record has that key.
	 */
	public MetaTable findByXmlId(String xmlId) {
		return metaTableRepository.findOne(xmlId);
	}
	
	public List<MetaTable> findByTableName(String tableName) {
		return metaTableRepository.findByTableName(tableName);
	}

	public MetaTable findByXmlIdAndTeamCode(String xmlId,String teamCode) {
		return metaTableRepository.findByXmlIdAndTeamCode(xmlId,teamCode);
	}
	
	public List<MetaTable> findByXmlIdList(List<String> xmlIdList) {
		return (List<MetaTable>) metaTableRepository.findAll(xmlIdList);
	}

	public List<MetaTable> findAllTable(){
		return (List<MetaTable>) metaTableRepository.findAll();
	}
	
	public List<MetaTable> addByMetaTableList(List<MetaTable> metaTableList) {
		return (List<MetaTable>) metaTableRepository.save(metaTableList);
	}

	/**
	 * Callers should keep the returned entity, since a CrudRepository save may return a different
	 * instance than the one passed in.
	 */
	public MetaTable addByMetaTable(MetaTable metaTable) {
		return metaTableRepository.save(metaTable);
	}
	
	public void deleteByXmlIdList(List<String> xmlIdList) {
		for(String xmlId : xmlIdList){
			metaTableRepository.delete(xmlId);
		}
	}

	/**
	 * Returns "," followed by each missing id in input order, or an empty string when all exist.
	 */
	public String notExistIds(List<String> xmlIds) {
		String resultMsg = "";
		for(String xmlId : xmlIds){
			if(!metaTableRepository.exists(xmlId)){
				resultMsg = resultMsg + "," + xmlId;
			}
		}
		return resultMsg;
	}
	
}
