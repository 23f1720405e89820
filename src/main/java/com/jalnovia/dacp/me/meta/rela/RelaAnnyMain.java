/*
 * Dispatches a relation-analysis request to an analyzer chosen by annyType, returning either an
 * image or an XML string. Both entry points first pass metaprj to RelaAnnyUtil.SetTabName, then
 * build a fresh analyzer for the call, so no graph state carries over between requests.
 */
package com.jalnovia.dacp.me.meta.rela;

import java.awt.image.BufferedImage;

public class RelaAnnyMain {
	/**
	 * Type names are matched case-sensitively except PROCRELA; an unmatched type leaves image
	 * null. For example "DATA" and "ETL" both go to TabAndProcRelaGraph, which also receives
	 * annyType.
	 */
	public static BufferedImage relaAnnyServForImg(String annyType,String relaName,String annyDirection,int level, String granularity,String dataSource, String outtype ,String toname,String metaprj){
		RelaAnnyUtil.SetTabName(metaprj);
		BufferedImage image = null;
		if(annyType.equals("gerprocimg")){
			TabAndProcRela relaTrans = new TabAndProcRela();
			image = relaTrans.getObjToImage("proc",relaName);
		} else if(annyType.equals("gerflowimg")){
			TabAndProcRela relaTrans = new TabAndProcRela();
			image = relaTrans.getObjToImage("flow",relaName);
		} else if(annyType.equals("procrelaimg")){
			TabAndProcRela relaTrans = new TabAndProcRela();
			image = relaTrans.getProcDetailFlowGraph(relaName);
		} else if(annyType.equals("fieldmap")){
			FieldmapRelaAnny fieldmapRelaAnny=  new FieldmapRelaAnny();
			// The result of getProcTransFieldMap is cast here to BufferedImage and in
			// relaAnnyServForXml to String, so a return of another type raises ClassCastException.
			image = (BufferedImage) fieldmapRelaAnny.getProcTransFieldMap(annyType,outtype,relaName);
		}else if(annyType.equals("tabfieldmap")){
			FieldmapRelaAnny fieldmapRelaAnny=  new FieldmapRelaAnny();
			image = (BufferedImage) fieldmapRelaAnny.getProcTransFieldMap(annyType,outtype,relaName);
		}else if(annyType.equals("FIELD")){
			FieldRelaAnny fieldRelaAnny=  new FieldRelaAnny();
			image = (BufferedImage) fieldRelaAnny.getFieldRela(relaName,annyDirection,outtype);
		}else if(annyType.equals("DATA")||annyType.equals("ETL")){
			TabAndProcRelaGraph tabRelaGraph = new TabAndProcRelaGraph();
			image = tabRelaGraph.getTabAndProcRelaGraph(annyType,relaName,annyDirection,level);
		}else if(annyType.equalsIgnoreCase("PROCRELA")){
			ProcRelaGraph  procRelaGraph =  new ProcRelaGraph();
			// A new ProcRelaGraph for each call keeps its cellMap and relaMap from mixing in
			// results of earlier requests.
			image = procRelaGraph.getProcRelaGraph(relaName,annyDirection,level);
		}

		return image;
	}
	
	/**
	 * Same dispatch for XML, but with no gerprocimg or gerflowimg branch, so those types return
	 * null here, as does any unmatched type.
	 */
	public static String relaAnnyServForXml(String annyType,String relaName,String annyDirection,int level, String granularity,String dataSource, String outtype ,String toname,String metaprj){
		System.out.println("parser xml data start:");
		RelaAnnyUtil.SetTabName(metaprj);
		String obj = null;
		if(annyType.equals("procrelaimg")){
			TabAndProcRela relaTrans = new TabAndProcRela();
			obj = relaTrans.getProcDetailFlowXml(relaName);
		} else if(annyType.equals("fieldmap")){
			FieldmapRelaAnny fieldmapRelaAnny=  new FieldmapRelaAnny();
			obj = (String) fieldmapRelaAnny.getProcTransFieldMap(annyType,outtype,relaName);
		}else if(annyType.equals("tabfieldmap")){
			FieldmapRelaAnny fieldmapRelaAnny=  new FieldmapRelaAnny();
			obj = (String) fieldmapRelaAnny.getProcTransFieldMap(annyType,outtype,relaName);
		}else if(annyType.equals("FIELD")){
			FieldRelaAnny fieldRelaAnny=  new FieldRelaAnny();
			obj = (String) fieldRelaAnny.getFieldRela(relaName,annyDirection,outtype);
		}else if(annyType.equals("DATA")||annyType.equals("ETL")){
			TabAndProcRelaGraph tabRelaGraph = new TabAndProcRelaGraph();
			obj = tabRelaGraph.getTabAndProcRelaXML(annyType,relaName,annyDirection,level);
		}else if(annyType.equalsIgnoreCase("PROCRELA")){
			ProcRelaGraph  procRelaGraph =  new ProcRelaGraph();
			// PROCRELA output is the pretty-printed mxGraph XML built by ProcRelaGraph.
			obj = procRelaGraph.getProcRelaXML(relaName,annyDirection,level);
		}
		System.out.println("parser xml data ok:");
		return obj;
	}
}
