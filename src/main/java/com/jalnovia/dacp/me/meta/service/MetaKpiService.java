/*
 * Parses a KPI arithmetic expression into a chain of KpiOperationRelationship nodes and gives
 * access to MetaKpi records by KPI code. The parser consumes the expression from the left. Each
 * recursive call hangs one new node off the node it was given, so the caller's root ends up
 * holding a singly linked chain of operator, bracket and KPI code entries. KPI codes are read as
 * fixed 12-character slices. The remaining methods pass straight to MetaKpiRepository, giving the
 * same lookups, batch save, per-code delete and absent-code report as the other meta services.
 */
package com.jalnovia.dacp.me.meta.service;

import com.jalnovia.dacp.me.meta.model.KpiOperationRelationship;
import com.jalnovia.dacp.me.meta.model.MetaKpi;
import com.jalnovia.dacp.me.meta.repository.MetaKpiRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MetaKpiService {

	@Autowired
	private MetaKpiRepository metaKpiRepository;

	/**
	 * 指标运算关系递归式解析
	 * @param kpiCodeExpression
	 * @param kpiOperRelationship
	 */
	public void operateRelationshipAnalysis(String kpiCodeExpression,
			KpiOperationRelationship kpiOperRelationship) {

        // An empty remainder ends the recursion, and a null expression throws NullPointerException
        // here.
        if (kpiCodeExpression.length() > 0){
        	
            // Every non-empty call attaches exactly one new child to the given node and fills that
            // child below.
            kpiOperRelationship.setKpiOperRelationship(new KpiOperationRelationship());
            // kor is the new node. A remainder that starts with neither an operator nor ")" leaves
            // it unset and stops the parse.
            KpiOperationRelationship kor = kpiOperRelationship.getKpiOperRelationship();
            
            // A lone closing bracket becomes a node with empty operator and code, and the
            // recursive call on the empty rest then stops.
            if (kpiCodeExpression.equals(")")){
            	
                kor.setBracket(")");
                kor.setOperator("");
                kor.setKpiCode("");
                
                operateRelationshipAnalysis(kpiCodeExpression.substring(1), kor);
                
            }else if (kpiCodeExpression.startsWith("+") || kpiCodeExpression.startsWith("-")
            		|| kpiCodeExpression.startsWith("*") || kpiCodeExpression.startsWith("/")){
            	
                // Worked example: "+K00000000001*(K00000000002)" yields a node with + and code
                // K00000000001, then a node with *, bracket ( and code K00000000002, then a lone )
                // node.
                kor.setOperator(kpiCodeExpression.substring(0, 1));
                
                String tmpExpression = kpiCodeExpression.substring(1);
                
                if (tmpExpression.startsWith("(")){
                	
                    kor.setBracket("(");
                    // Skipping the "(" puts the 12-character code at offsets 1 to 12, so the rest
                    // starts at 13. Fewer than 13 remaining characters make substring throw
                    // StringIndexOutOfBoundsException.
                    kor.setKpiCode(tmpExpression.substring(1, 13));
                    
                    operateRelationshipAnalysis(tmpExpression.substring(13), kor);
                    
                }else{
                	
                    kor.setBracket("");
                    // Without a bracket the code occupies offsets 0 to 11 and parsing resumes at
                    // 12.
                    kor.setKpiCode(tmpExpression.substring(0, 12));
                    
                    operateRelationshipAnalysis(tmpExpression.substring(12), kor);
                    
                }
            }else if (kpiCodeExpression.startsWith(")")){
            	
                kor.setBracket(")");
                
                String tmpExpression = kpiCodeExpression.substring(1);

                // After ")", an operator and its code are taken into this node; a further ")" or an
                // operator with a bracket group is parsed as the next node.
                if ((tmpExpression.startsWith("+") || tmpExpression.startsWith("-")
                		|| tmpExpression.startsWith("*") || tmpExpression.startsWith("/"))
                		&& !tmpExpression.startsWith("(", 1)){
                	
                    kor.setOperator(tmpExpression.substring(0, 1));
                    // For ")-K00000000003" this node gets bracket ), operator - and that code.
                    kor.setKpiCode(tmpExpression.substring(1, 13));
                    
                    operateRelationshipAnalysis(tmpExpression.substring(13), kor);
                    
                }else if (tmpExpression.startsWith(")") || tmpExpression.startsWith("(", 1)){
                	
                    kor.setOperator("");
                    kor.setKpiCode("");
                    
                    // The rest is passed unchanged, so its leading ")" or operator-plus-bracket
                    // becomes the next node. For "))" this node and the next each hold one ).
                    operateRelationshipAnalysis(tmpExpression, kor);
                    
                }
            }
        }
    }
	
	public MetaKpi findByKey(String kpiCode) {
		return metaKpiRepository.findOne(kpiCode);
	}

	public List<MetaKpi> findByKpiCodeList(List<String> xmlIdList) {
		return (List<MetaKpi>) metaKpiRepository.findAll(xmlIdList);
	}
	
	public List<MetaKpi> findAllKpi(){
		return (List<MetaKpi>) metaKpiRepository.findAll();
	}
	
	public List<MetaKpi> addByMetaKpiList(List<MetaKpi> metaKpiList) {
		return (List<MetaKpi>) metaKpiRepository.save(metaKpiList);
	}
	
	public void deleteByKpiCodeList(List<String> kpiCodeList) {
		for(String kpiCode : kpiCodeList){
			metaKpiRepository.delete(kpiCode);
		}
	}

	/**
	 * Gives the same comma-prefixed report as the other services, here listing the KPI codes
	 * missing from the store.
	 */
	public String notExistIds(List<String> kpiCodeList) {
		String resultMsg = "";
		for(String kpiCode : kpiCodeList){
			if(!metaKpiRepository.exists(kpiCode)){
				resultMsg = resultMsg + "," + kpiCode;
			}
		}
		return resultMsg;
	}
}
