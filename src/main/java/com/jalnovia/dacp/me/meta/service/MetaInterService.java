/*
 * Thin service over MetaInterRepository offering lookup by id or id list, a full listing, batch
 * save, one delete call per id and a report of absent ids. Each cast to List relies on the
 * repository returning a List.
 */
package com.jalnovia.dacp.me.meta.service;

import com.jalnovia.dacp.me.meta.model.MetaInter;
import com.jalnovia.dacp.me.meta.repository.MetaInterRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetaInterService {

	@Autowired
	private MetaInterRepository metaInterRepository;

	public MetaInter findByKey(String xmlId) {
		return metaInterRepository.findOne(xmlId);
	}

	public List<MetaInter> findByXmlIdList(List<String> xmlIdList) {
		return (List<MetaInter>) metaInterRepository.findAll(xmlIdList);
	}
	
	public List<MetaInter> findAllInter(){
		return (List<MetaInter>) metaInterRepository.findAll();
	}
	
	public List<MetaInter> addByMetaInterList(List<MetaInter> metaInterList) {
		return (List<MetaInter>) metaInterRepository.save(metaInterList);
	}
	
	/**
	 * Makes one delete call per id in list order, and an empty list deletes nothing.
	 */
	public void deleteByXmlIdList(List<String> xmlIdList) {
		for(String xmlId : xmlIdList){
			metaInterRepository.delete(xmlId);
		}
	}

	/**
	 * Appends "," plus each missing id, so missing ids x and y give ",x,y", and nothing missing
	 * gives an empty string.
	 */
	public String notExistIds(List<String> xmlIdList) {
		String resultMsg = "";
		for(String xmlId : xmlIdList){
			if(!metaInterRepository.exists(xmlId)){
				resultMsg = resultMsg + "," + xmlId;
			}
		}
		return resultMsg;
	}
	
}
