/*
 * Collects the lineage around a node from MetaRelation edges. findByTarget walks upstream through
 * each edge's source, and findBySource walks downstream through each edge's target. Both append
 * every edge they meet into a caller-supplied mutable list that doubles as the visited set. They
 * recurse only from edges not already in that list, which stops cycles.
 */
package com.jalnovia.dacp.me.meta.service;

import com.jalnovia.dacp.me.meta.model.MetaRelation;
import com.jalnovia.dacp.me.meta.repository.MetaRelationRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetaRelationService {

	@Autowired
	private MetaRelationRepository metaRelationRepository;

	public void findByTarget(String target, List<MetaRelation> relationList){
		
		List<MetaRelation> list = removeDuplicate(metaRelationRepository.findByTarget(target));
		
		for(MetaRelation metaRelation : list){
			
			// The check runs before the add. The edge is appended even when already seen, so
			// relationList may hold repeats, but recursion follows only the first occurrence.
			boolean seen = containsRelation(relationList, metaRelation);
			
			relationList.add(metaRelation);
			
			if(!seen){
				findByTarget(metaRelation.getSource(), relationList);
			}
			
		}
		
	}

	private boolean containsRelation(List<MetaRelation> list, MetaRelation mr) {
		for(MetaRelation metaRelation : list){
			if(mr.getSource().equals(metaRelation.getSource()) && mr.getTarget().equals(metaRelation.getTarget())){
				return true;
			}
		}
		return false;
	}

	/**
	 * 移除重复的定义
	 */
	private List<MetaRelation> removeDuplicate(List<MetaRelation> list) {
		
		// Keeps the first edge of each source-target pair in original order, comparing each edge
		// against every kept edge, so the cost is quadratic. A null source or target throws
		// NullPointerException.
		List<MetaRelation> metaRelationList = new ArrayList<MetaRelation>();
		
		for(int i=0;i<list.size();i++){
			
			boolean isExist = false;
			
			MetaRelation mr = list.get(i);
			
			for(int j=0;j<metaRelationList.size();j++){
				
				MetaRelation metaRelation = metaRelationList.get(j);
				
				if(mr.getSource().equals(metaRelation.getSource()) && mr.getTarget().equals(metaRelation.getTarget())){
					
					isExist =true;
					
					break;
				}
			}
			
			if(isExist == false){
				
				metaRelationList.add(mr);
				
			}
		}
		return metaRelationList;
	}

	public void findBySource(String source,List<MetaRelation> relationList) {
		
		List<MetaRelation> list = removeDuplicate(metaRelationRepository.findBySource(source));
		
		for(MetaRelation metaRelation : list){
			
			boolean seen = containsRelation(relationList, metaRelation);
			
			relationList.add(metaRelation);
			
			if(!seen){
				// With edges A→B, B→C and C→A, findBySource("A", list) adds A→B, B→C and C→A, then
				// adds A→B again and stops, since A→B was already present.
				findBySource(metaRelation.getTarget(), relationList);
			}
			
		}
		
	}
	
}
