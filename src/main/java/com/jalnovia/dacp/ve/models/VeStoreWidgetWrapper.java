/*
 * Reads a store's parameter map, taken from the store when the wrapper is built, for the values a
 * query needs: filter id, SQL, data source, URL, cache context and KPI id list. It also offers
 * class-name tests for the store kind.
 */
package com.jalnovia.dacp.ve.models;

import java.util.List;
import java.util.Map;

public class VeStoreWidgetWrapper {

	private VeStore store;
	
	private Map<String, Object> parameters;
	
	public VeStoreWidgetWrapper(VeStore store) {
		
		this.store = store;
		
		parameters = store.getParameters();
	}
	
	public String getFilterId() {
		
		return (String) parameters.get("filterId");
	}
	
	public String getClassName() {
		
		return store.getClassName();
	}
	/**
	 * Each is* check compares the store's class name with one fixed name, ignoring case, so
	 * "VE.SQLSTORE" also counts as an SQL store.
	 */
	public boolean isSqlStore(){
		
		return "ve.SqlStore".equalsIgnoreCase(getClassName());
	}
	public boolean isKpiListStore(){
		return "ve.KpiListStore".equalsIgnoreCase(getClassName());
	}
	public boolean isKpiTrendStore(){
		return "ve.KpiTrendListStore".equalsIgnoreCase(getClassName());
	}
	
	public boolean isKpiListMultiDimStore(){
		return "ve.KpiListMultiDimStore".equalsIgnoreCase(getClassName());
	}
	public boolean isKpiMultiDimTrendStore(){
		return "ve.KpiTrendMultiDimListStore".equalsIgnoreCase(getClassName());
	}
	
	public String getSql() {
		
		return (String) parameters.get("sql");
	}
	
    public Map<String, Object> cacheContextMap(){
    	
    	return (Map<String, Object>) parameters.get("cacheContext");
    }
    
    public String getDataSource() {
		
		return (String) parameters.get("dataSource");
	}
    
    public String getUrl(){
    	
    	return (String) parameters.get("url");
    	
    }
    public List<String> getKpiList(){
    	return (List<String>) parameters.get("kids");
    }
    
    /**
     * Joins the "kids" list with commas and no trailing comma: ["k1","k2"] gives "k1,k2", and an
     * empty list gives an empty string.
     */
    public String getKpiListStr(){
    	List<String> list = this.getKpiList();
    	StringBuffer kpiBuffer = new StringBuffer();
    	for(String kpiID : list){
    		if(kpiBuffer.length() ==0){
    			kpiBuffer.append(kpiID);
    		}else{
    			kpiBuffer.append(",").append(kpiID);
    		}
    	}
    	
    	return kpiBuffer.toString();
    }
}
