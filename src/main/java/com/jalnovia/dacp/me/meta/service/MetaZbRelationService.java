/*
 * Finds KPIs related to a given one by querying the dag_meta_zb and kpi_scope_def tables with SQL
 * built as strings, each value quoted through escapeSql. For a scope KPI, kpiAnalysis gathers
 * similar KPIs by name segments, dimension and scope code, then fetches their scope codes and
 * scope SQL. For a calculated KPI it splits the formula into KPI codes and analyses each one
 * recursively. All results accumulate in the caller's list.
 */
package com.jalnovia.dacp.me.meta.service;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.me.meta.model.ZbBean;
import com.jalnovia.dacp.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

@Service
public class MetaZbRelationService {

    public List<Map<String,Object>> getSimiScopeZbs(ZbBean zbBean){
        JdbcTemplate jdbcTemplate = new JdbcTemplate();
        //获取分词结果
        Map segMap = jdbcTemplate.queryForMap("select segment from dag_meta_zb where zb_code='"+escapeSql(zbBean.getZbCode())+"'");
        // The stored segment value is a comma-separated word list, and a null segment throws
        // NullPointerException here.
        String[] segResult = segMap.get("segment").toString().split(",");
        //获取所有符合条件的SQL
        StringBuilder _sb = new StringBuilder("select distinct zb_code,zb_name,zb_dim from dag_meta_zb where ");
        for (String str : segResult){
            // Each segment adds a LIKE clause ending in or, and the zb_dim clause always closes
            // the chain. Segments a,b and dim d give zb_name like '%a%' or zb_name like '%b%' or
            // zb_dim='d'.
            _sb.append(" zb_name like '%").append(escapeSql(str)).append("%' or");
        }
        _sb.append(" zb_dim='").append(escapeSql(zbBean.getZbDim())).append("'");
        if(zbBean.getZbScopeCode()!=null){
            _sb.append(" or zb_scope_code='").append(escapeSql(zbBean.getZbScopeCode())).append("'");
        }
        // The optional zb_scope_code clause widens the OR chain further, so a row matching any
        // single clause is returned.
        return jdbcTemplate.queryForList(_sb.toString());
    }

    /**
     * 通过指标获取kpiScopeCode和scopeSql
     */
    public List<Map<String,Object>> getScopeKpiCodeAndScopeSql(List<Map<String,Object>> zbs){
        // Result maps carry the scope code under zb_scope_code and the scope SQL under
        // zb_scope_sql.
        StringBuilder _sb = new StringBuilder("select distinct kpi_scope_code zb_scope_code ,scope_sql zb_scope_sql from kpi_scope_def " +
                "where kpi_scope_code in (select zb_scope_code from dag_meta_zb where zb_code in (");
        for(int i =0;i<zbs.size();i++){
            _sb.append("'").append(escapeSql(zbs.get(i).get("zb_code"))).append("',");
        }
        // Drops the trailing comma after the last code. zbs must be non-empty, since otherwise
        // this removes the opening parenthesis of the IN list.
        _sb.deleteCharAt(_sb.length()-1).append(") and kpi_scope_code is not null)");
        return new JdbcTemplate().queryForList(_sb.toString());
    }

    //SQL字符串字面量中的单引号转义
    private static String escapeSql(Object value){
        // A null value becomes the text null here, because String.valueOf on a null object returns
        // that.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 指标分析
     */
    public List<Map<String,Object>> kpiAnalysis(ZbBean zbBean,List<Map<String,Object>> simiList){
        String _zbType = zbBean.getZbType();
        // Any type other than scope or cal leaves simiList unchanged.
        if("scope".equalsIgnoreCase(_zbType)){
            //获取相似典型指标
            List<Map<String,Object>> list = getSimiScopeZbs(zbBean);
            //通过指标列表获取CODE和SQL
            simiList.addAll(getScopeKpiCodeAndScopeSql(list));
            return simiList;
        } else if("cal".equalsIgnoreCase(_zbType)){
            // Within the class, +-/ is a range that also covers comma and period. So "(A+B)*100"
            // splits into an empty piece, A, B and 100, and only A and B are analysed.
            Pattern _pattern = Pattern .compile("[()+-/\\*]+");
            // Only the KPI codes are analysed: a leading operator or bracket yields an empty first
            // piece, and numbers are no KPI.
            String[] _zbCodes = _pattern.split(zbBean.getTechDescr());
            for(int i =0;i<_zbCodes.length;i++){
                if(StringUtils.isBlank(_zbCodes[i]) || StringUtils.isNumberic(_zbCodes[i])){
                    continue;
                }
                ZbBean _zbBean = new ZbBean(_zbCodes[i].trim());
                //递归结果直接写入simiList
                kpiAnalysis(_zbBean,simiList);
            }
        }
        return simiList;
    }

}
