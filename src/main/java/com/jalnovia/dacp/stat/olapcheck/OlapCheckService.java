/*
 * Serves the analysis endpoints. prepareOlapData tells whether results for a period are already
 * stored, and olapQuery runs the SQL statements described in the request JSON and returns their
 * results as JSON. The fields are instance state that each call reassigns. getJsonMemberData uses
 * the jdbcTemplate assigned beforehand by getJsonResultData or prepareOlapData.
 */
package com.jalnovia.dacp.stat.olapcheck;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class OlapCheckService {
    private Map paraMap;
    private List paraList;
    private Map<String, List<Map<String, Object>>> resultMap;
    private List<Map<String, Object>> memberList;
    private JdbcTemplate jdbcTemplate;

    /**
     * olapQuery 是olap结果分析主体方法，通过查询数据库，重新组装json数据结构
     *
     * @param jsonFromWeb 从前端传入的字符串
     * @return 组装后的json字符串，解析失败时为"error"
     */
    public String olapQuery(String jsonFromWeb) {
        String jsonToWeb = "error";
        JsonHelper jsonHelper = JsonHelper.getInstance();
        Object obj = jsonHelper.read(jsonFromWeb);
        paraMap = null;
        paraList = null;
        // The input is either an object whose "paras" entry holds the list, or the list itself. If
        // read gives null or a value that prints as empty, the reply stays "error".
        if (obj != null && !obj.toString().equals("")) {
            if (obj instanceof Map) {
                paraMap = (Map) obj;
            } else if (obj instanceof List) {
                paraList = (List) obj;
            }
            if (paraMap != null) paraList = (List) paraMap.get("paras");
            getJsonResultData(paraList);
            jsonToWeb = jsonHelper.write(resultMap);
        }
        return jsonToWeb;
    }

    //分析请求的json对象，通过sql语句，从数据库查询出数据，组装到新的json对象
    public void getJsonResultData(List<Map> list) {
        jdbcTemplate = new JdbcTemplate();
        resultMap = new HashMap<String, List<Map<String, Object>>>();
        memberList = new ArrayList<Map<String, Object>>();
        for (Map row : list) {
            String paraname = (String) row.get("paraname");
            String paratype = (String) row.get("paratype");
            String sql = (String) row.get("sql");
            memberList.add(getJsonMemberData(paraname, paratype, sql));
        }
        resultMap.put("root", memberList);
    }

    //获取root下的子节点成员json对象
    public Map getJsonMemberData(String paraname, String paratype, String sql) {
        Map memberMap = new HashMap();
        // A paratype other than "map" or "array" adds an empty map to the result.
        if (paratype.equals("map")) {
            memberMap.put(paraname, jdbcTemplate.queryForMap(sql));    //返回map对象
        } else if (paratype.equals("array")) {
            memberMap.put(paraname, jdbcTemplate.queryForList(sql));  //返回list对象
        }
        return memberMap;
    }

    //查询数据库的olap分析任务是否已存在
    public boolean prepareOlapData(String olapcode, String optime, String comparetime) {
        // Counts stored summary rows for the exact combination; any count above zero means the
        // analysis was run and saved before.
        String sql = " select count(1) from MINDER_OLAPDIM_CHKINFO where olapcode=? and optime=? and comparetime=?";
        jdbcTemplate = new JdbcTemplate();
        int size = jdbcTemplate.queryForObject(sql, new Object[]{
                olapcode, optime, comparetime
        }, Integer.class);
        if (size > 0) {
            return true;
        }

        return false;
    }

}
