/*
 * Thin service over MetaAppRepository that finds apps by id or id list, lists them all, saves a
 * batch, deletes ids one by one and reports ids that are absent. Each cast to List relies on
 * findAll and save returning a List, and any other Iterable would fail with ClassCastException.
 */
package com.jalnovia.dacp.me.meta.service;

import com.jalnovia.dacp.me.meta.model.MetaApp;
import com.jalnovia.dacp.me.meta.repository.MetaAppRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetaAppService {

	@Autowired
	private MetaAppRepository metaAppRepository;

	public MetaApp findByKey(String xmlId) {
		return metaAppRepository.findOne(xmlId);
	}
	
	public List<MetaApp> findByXmlIdList(List<String> xmlIdList) {
		return (List<MetaApp>) metaAppRepository.findAll(xmlIdList);
	}
	
	public List<MetaApp> findAllApp() {
    	return  (List<MetaApp>) metaAppRepository.findAll();
    }
	
	public List<MetaApp> addByMetaAppList(List<MetaApp> metaAppList) {
		return (List<MetaApp>) metaAppRepository.save(metaAppList);
	}
	
	public void deleteByXmlIdList(List<String> xmlIdList) {
		for(String xmlId : xmlIdList){
			metaAppRepository.delete(xmlId);
		}
	}

	/**
	 * Builds a comma-prefixed list of missing ids. For ids [a, b, c] with only b absent it returns
	 * ",b", and it is empty when every id exists or the list is empty.
	 */
	public String notExistIds(List<String> xmlIdList) {
		String resultMsg = "";
		for(String xmlId : xmlIdList){
			if(!metaAppRepository.exists(xmlId)){
				resultMsg = resultMsg + "," + xmlId;
			}
		}
		return resultMsg;
	}
	
}
