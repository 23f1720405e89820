package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.checkfuncForMulti.MultiValRangeCheck;
import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验字段值是否在一定范围内(单值比较) 规则配置可如下: rulecfg.put("field", "number");
 * rulecfg.put("condi", "between"); rulecfg.put("condiv", "2,5");
 * rulecfg.put("fields", "id"); field:检验字段 condi:比较条件,between,text,allow(可以取""),not(不可以取''),>
 * condiv:比较值 fields:记录主键字段,用于记录检查的错误
 * 
 * 执行sql样例:select count(*) cont from (select * from test where number between
 * 2 and 5
 * )a; 等价sql样例:select count(*) cont from (select * from test where not (number
 * between 2 and 5
 * )
 * )b; 获取校验的主键:select fields from (select * from test where number not
 * between 2 and 5 )e where 1=1 and (number not between 2 and 5 )
 */
public class RangeCheckByField extends CheckFunNewAbstract {
    private static final Logger logger = LoggerFactory.getLogger(RangeCheckByField.class);

    // 初始化参数说明: 检查对象信息, 检验规则信息,检验结果Map
    public RangeCheckByField(Map<String, Object> objinfo, Map<String, Object> rule, Map<String, Object> rsmap) {
        super(objinfo, rule, rsmap);

    }

    /*
     * 校验
     */
    @Override
    public Map<String, Object> handle() {

        String dbname = String.valueOf(objinfo.get("dbname"));
        String objsql = String.valueOf(objinfo.get("objsql"));
        String rulecfg = String.valueOf(rule.get("rulecfg"));

        Map<String, Object> cfgobj = new HashMap<String, Object>();

        // Without rulecfg there is nothing to parse, so the check stops as EXCEP with a config
        // error.
        if (rule.isEmpty() || rule.get("rulecfg") == null) {
            rsmap.put("result", "EXCEP");
            rsmap.put("remark", "配置错误");
            return rsmap;
        }

        cfgobj = (Map) JsonHelper.getInstance().read(rulecfg);

        // 检查字段,比较条件,比较值,记录主键字段
        String field = String.valueOf(cfgobj.get("field")), condi = String.valueOf(cfgobj.get("condi")), condiv = String
                .valueOf(cfgobj.get("condiv")), fields = String.valueOf(cfgobj.get("fields"));

        // String.valueOf turns a missing key into the text "null"; then the checked field itself
        // becomes the key column used to record failing rows.
        if (fields == null || fields.equals("null") || fields.equals("")) {
            fields = field;
        }

        // Strips spaces, newlines and single quotes from the compare value, e.g. "'2', '5'"
        // becomes "2,5".
        condiv = condiv.replaceAll(" ", "").replaceAll("\n", "").replaceAll("'", "");

        Map<String, Object> rs = MultiValRangeCheck.check(dbname, objsql, field, fields, condi, condiv);

        // Every key returned by the check is copied into rsmap, replacing earlier values under the
        // same key.
        for (Map.Entry<String, Object> entry : rs.entrySet()) {
            rsmap.put(entry.getKey(), entry.getValue());
        }

        return rsmap;
    }
}
