/*
 * Service over MetaColumnRepository that lists the columns sharing an xmlId and saves a batch of
 * columns, returning the saved batch as a List.
 */
package com.jalnovia.dacp.me.meta.service;

import com.jalnovia.dacp.me.meta.model.MetaColumn;
import com.jalnovia.dacp.me.meta.repository.MetaColumnRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetaColumnService {

	@Autowired
	private MetaColumnRepository metaColumnRepository;

	public List<MetaColumn> findByXmlId(String xmlId) {
		return metaColumnRepository.findByXmlId(xmlId);
	}

	/**
	 * The cast relies on save handing back a List.
	 */
	public List<MetaColumn> addByMetaColumnList(List<MetaColumn> metaColumnList){
		return (List<MetaColumn>) metaColumnRepository.save(metaColumnList);
	}
}
