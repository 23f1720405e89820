/*
 * Service over MetaProcRepository with the usual lookup, listing, batch save, per-id delete and
 * absent-id report, plus a lookup through the xmlId property.
 */
package com.jalnovia.dacp.me.meta.service;

import com.jalnovia.dacp.me.meta.model.MetaProc;
import com.jalnovia.dacp.me.meta.repository.MetaProcRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetaProcService {

	@Autowired
	private MetaProcRepository metaProcRepository;
	
	/**
	 * Uses the derived findByXmlId query on the xmlId property, whereas findByKey below uses the
	 * primary-key lookup. Both return null when nothing matches.
	 */
	public MetaProc findByXmlId(String xmlId) {
		return metaProcRepository.findByXmlId(xmlId);
	}

	public MetaProc findByKey(String xmlId) {
		return metaProcRepository.findOne(xmlId);
	}

	public List<MetaProc> findByXmlIdList(List<String> xmlIdList) {
		return (List<MetaProc>) metaProcRepository.findAll(xmlIdList);
	}
	
	public List<MetaProc> findAllProc(){
		return (List<MetaProc>) metaProcRepository.findAll();
	}
	
	public List<MetaProc> addByMetaProcList(List<MetaProc> metaProcList) {
		return (List<MetaProc>) metaProcRepository.save(metaProcList);
	}
	
	public void deleteByXmlIdList(List<String> xmlIdList) {
		for(String xmlId : xmlIdList){
			metaProcRepository.delete(xmlId);
		}
	}

	/**
	 * Returns "," followed by each missing id in input order, or an empty string when none is
	 * missing.
	 */
	public String notExistIds(List<String> xmlIds) {
		String resultMsg = "";
		for(String xmlId : xmlIds){
			if(!metaProcRepository.exists(xmlId)){
				resultMsg = resultMsg + "," + xmlId;
			}
		}
		return resultMsg;
	}
	
}
