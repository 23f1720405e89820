/*
 * Checks one numeric value taken from log data passed in objinfo.objdata, instead of querying a
 * database. The first row's field value is compared against condi and condiv by
 * DealWithNumber.NumberCompare, whose output is copied into the result map and given a check
 * remark. If the result is not EXCEP and condiv is a "min,max" pair, the value and its range are
 * recorded through DealWithExtension.setScopeVal.
 */
package com.jalnovia.dacp.me.dq.checkfuncNewServ;

import com.jalnovia.dacp.me.dq.check.DataCheck;
import com.jalnovia.dacp.me.dq.checkfuncUtil.CheckFunNewAbstract;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithExtension;
import com.jalnovia.dacp.me.dq.checkfuncUtil.DealWithNumber;
import com.jalnovia.dacp.util.JsonHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验字段值是否在一定范围内(单值比较) 规则配置可如下: rulecfg.put("field", "cnt");
 * rulecfg.put("condi", "between"); rulecfg.put("condiv", "2,5"); field:检验字段
 * condi:比较条件,between,text,allow(可以取""),not(不可以取''),> condiv:比较值
 * fields:记录主键字段,用于记录检查的错误
 * 
 */
public class RangeCheckByLogField extends CheckFunNewAbstract {
    private static final Logger logger = LoggerFactory.getLogger(RangeCheckByField.class);

    // 初始化参数说明: 检查对象信息, 检验规则信息,检验结果Map
    public RangeCheckByLogField(Map<String, Object> objinfo, Map<String, Object> rule, Map<String, Object> rsmap) {
        super(objinfo, rule, rsmap);

    }

    /*
     * 核查:check 获取的参数:检查对象信息, 检验规则信息,检验结果Map
     */
    @Override
    public Map<String, Object> handle() {

        String xmlid = String.valueOf(objinfo.get("xmlid")), metaid = String.valueOf(objinfo.get("metaid")), op_time = String
                .valueOf(objinfo.get("op_time"));
        String rulecode = String.valueOf(rule.get("rulecode"));
        String rulecfg = String.valueOf(rule.get("rulecfg"));

        Map<String, Object> cfgobj = new HashMap<String, Object>();

        if (rule.isEmpty() || rule.get("rulecfg") == null) {
            rsmap.put("result", "EXCEP");
            rsmap.put("remark", "配置错误");
            return rsmap;
        }

        // The parsed config supplies field, condi, condiv and fields; keys that are missing become
        // the text "null".
        cfgobj = (Map) JsonHelper.getInstance().read(rulecfg);

        // 检查字段,比较条件,比较值,记录主键字段
        String field = String.valueOf(cfgobj.get("field")), condi = String.valueOf(cfgobj.get("condi")), condiv = String
                .valueOf(cfgobj.get("condiv")), fields = String.valueOf(cfgobj.get("fields"));

        if (fields == null || fields.equals("null") || fields.equals("")) {
            fields = field;
        }

        // Spaces, newlines and single quotes are removed from the bounds, e.g. " '2', 5" becomes
        // "2,5".
        condiv = condiv.replaceAll(" ", "").replaceAll("\n", "").replaceAll("'", "");

        // 传递的参数objdata里,包含field字段的取值
        if (objinfo.get("objdata") == null) {
            rsmap.put("result", "EXCEP");
            rsmap.put("remark", "未获取到日志表数据");
            return rsmap;
        }

        // objdata must already be a list of row maps; the field is looked up by its exact
        // configured name.
        List<Map<String, Object>> rsList = (List<Map<String, Object>>) objinfo.get("objdata");

        if (rsList.size() > 0) {
            // 如果有多条的话,就取首条
            Map<String, Object> para = rsList.get(0);

            // 获取值
            String value = String.valueOf(para.get(field));

            // Only the first row is compared; a missing field gives the text "null" as the value.
            Map<String, Object> rs = DealWithNumber.NumberCompare(value, condi, condiv);

            // Every key returned by the comparison, including result, overwrites the same key in
            // rsmap.
            for (Map.Entry<String, Object> entry : rs.entrySet()) {
                rsmap.put(entry.getKey(), entry.getValue());
            }

            if (String.valueOf(rs.get("result")).equals("OK")) {
                // remark is rewritten to add the check label and field in front of the
                // comparison's own remark.
                rsmap.put("remark", "[数值检查]通过,检查字段:" + field + "," + rs.get("remark"));
            }
            else {
                rsmap.put("remark", "[数值检查]不通过,检查字段:" + field + "," + rs.get("remark"));
            }
            // totalstic counts the log rows received, even though only the first one is checked.
            rsmap.put("totalstic", rsList.size());
            // dbname is the metadata database, since the data came from the log rows and not from
            // a checked source.
            rsmap.put("dbname", DataCheck.METADB);
            // The range is recorded only for a non-EXCEP result, and only when condiv contains a
            // comma.
            if (rsmap.get("result") != null && !String.valueOf(rsmap.get("result")).equalsIgnoreCase("EXCEP")) {
                // 获取range 值
                String min = "", max = "";
                if (condiv.contains(",")) {
                    // The first two comma parts are the bounds, e.g. "2,5" gives min "2" and max
                    // "5".
                    String[] varry = condiv.split(",");
                    min = varry[0];
                    max = varry[1];

                    // 拓展检查
                    DealWithExtension.setScopeVal(op_time, xmlid, metaid, rulecode, value, min, max,
                            String.valueOf(rsmap.get("result")));
                }
            }

        }
        else {
            // An empty log list is reported the same way as missing log data.
            rsmap.put("result", "EXCEP");
            rsmap.put("remark", "未获取到日志表数据");
        }

        return rsmap;
    }
}
