/*
 * Static checks that return maps with result, remark and extend_info keys, where result is "OK",
 * "ERROR" or "EXCEP". NumberCompare tests a value against one bound or a comma-separated pair
 * using an operator string. ScopeCheck tests a value against an optional lower and upper limit.
 * DoubleFormat does the shared rounding to fixed decimal places, and alarmDefCheck grades how far
 * a value lies outside a range using two percentage bands.
 */
package com.jalnovia.dacp.me.dq.checkfuncUtil;

import com.jalnovia.dacp.me.dq.checkfunc.Arith;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DealWithNumber {

    public static Map<String, Object> initRsMap(String result, String remark, String extend_info) {
        Map<String, Object> rsmap = new HashMap<String, Object>();
        rsmap.put("result", result);//返回结果
        rsmap.put("remark", remark);//备注说明
        rsmap.put("extend_info", extend_info);//扩展信息
        return rsmap;
    }

    /**
     * Returns "Y" for null, empty or the literal text "null", and "N" for anything else.
     */
    public static String ckParaIfNull(String para) {
        String rs = "N";
        if (para == null || para.equals("") || para.equals("null")) {
            rs = "Y";
        }
        return rs;
    }

    public static Map<String, Object> NumberCompare(String para1, String optype, String para2) {
        String result = "OK";//返回结果
        String remark = "检查通过";//备注说明
        String extend_info = "数据:" + para1 + ",条件:" + optype + ",比较值域: " + para2;//扩展信息
        // The null and not null operators skip this test because they examine para1 itself, which
        // may be null.
        if (!optype.equals("null") && !optype.equals("not null")) {
            //空值检查不用校验参数是否为空
            if (ckParaIfNull(para1).equals("Y") || ckParaIfNull(para2).equals("Y")) {
                return initRsMap("EXCEP", "参数为空", extend_info);
            }
        }
        try {
            //空值检查不做数值转换
            boolean nullCheck = optype.equals("null") || optype.equals("not null");
            double v1 = 0.0;
            double v2 = 0.0;
            double v3 = 0.0;
            if (!nullCheck) {
                // para1 is parsed as is while para2 is rounded to four places. So "=" with para1
                // "1.00004" and para2 "1.00004" compares 1.00004 with 1.0 and fails.
                v1 = Double.valueOf(para1);
                // "10,20" gives v2 = 10 and v3 = 20, and only the first two parts are used. "10,"
                // splits into one part, so varry[1] throws into the EXCEP branch. Without a comma,
                // v3 stays 0.0 for the range operators.
                if (para2.contains(",")) {
                    String[] varry = para2.split(",");
                    v2 = DoubleFormat(varry[0], 4);//保留4位小数
                    v3 = DoubleFormat(varry[1], 4);
                } else {
                    v2 = DoubleFormat(para2, 4);//保留4位小数
                }
            }
            boolean isok = false;
            // Range operators use bracket notation: "[" and "]" include the bound, "(" and ")"
            // exclude it. So "[)" with "10,20" passes 10 but fails 20. An operator outside this
            // list leaves isok false and gives ERROR.
            if (optype.equals("=") && v1 == v2) {
                isok = true;
            } else if (optype.equals("!=") && v1 != v2) {
                isok = true;
            } else if (optype.equals(">") && v1 > v2) {
                isok = true;
            } else if (optype.equals(">=") && (v1 > v2 || v1 == v2)) {
                isok = true;
            } else if (optype.equals("<") && v1 < v2) {
                isok = true;
            } else if (optype.equals("<=") && (v1 < v2 || v1 == v2)) {
                isok = true;
            } else if (optype.equals("[)") && (v1 > v2 || v1 == v2) && v1 < v3) {
                isok = true;
            } else if (optype.equals("(]") && v1 > v2 && (v1 < v3 || v1 == v3)) {
                isok = true;
            } else if (optype.equals("[]") && (v1 > v2 || v1 == v2) && (v1 < v3 || v1 == v3)) {
                isok = true;
            } else if (optype.equals("()") && v1 > v2 && v1 < v3) {
                isok = true;
            } else if (optype.equals("null") && (para1 == null || para1.equalsIgnoreCase("null"))) {
                isok = true;
            } else if (optype.equals("not null") && (para1 != null && !para1.equalsIgnoreCase("null"))) {
                isok = true;
            }

            if (!isok) {
                result = "ERROR";
                remark = extend_info + ",条件不成立";
            } else {
                remark = extend_info + ",条件成立";
            }
        } catch (Exception e) {
            // Non-numeric input, and NaN or infinite values rejected by BigDecimal, end here as
            // EXCEP.
            result = "EXCEP";
            remark = "NumberCompare,变量转换出错," + e.getMessage();
            e.printStackTrace();
        }
        return initRsMap(result, remark, extend_info);
    }

    /**
     * 阈值检查
     *
     * @param value
     * @param minVal
     * @param maxVal
     * @return
     */
    public static Map<String, Object> ScopeCheck(String value, String minVal, String maxVal) {
        String result = "OK";//返回结果
        String remark = "检查通过";//备注说明
        String extend_info = "";//扩展信息
        try {
            // The branches cover value with both limits, with only the lower limit, or with only
            // the upper limit. A null value, or both limits null, is a configuration error.
            if (value != null && minVal != null && maxVal != null) {
                double val = DoubleFormat(value, 4);//保留4位小数
                double min = DoubleFormat(minVal, 4);
                double max = DoubleFormat(maxVal, 4);
                extend_info = "检查值:" + val + ",下限值:" + min + ",上限值:" + max;
                // Inverted limits are reported before the value is looked at.
                if (min > max) {
                    result = "EXCEP";
                    remark = "配置异常,下限值[" + min + "]大于上限值[" + max + "]";
                } else if (val < min || val > max) {
                    result = "ERROR";
                    remark = "检查值[" + val + "]不在下限值[" + min + "]与上限值[" + max + "]之间";
                } else {
                    remark = "检查值[" + val + "]在下限值[" + min + "]与上限值[" + max + "]之间";
                }
            } else if (value != null && minVal != null && maxVal == null) {
                double val = DoubleFormat(value, 4);//保留4位小数
                double min = DoubleFormat(minVal, 4);
                extend_info = "检查值:" + val + ",下限值：" + min;
                if (val < min) {
                    result = "ERROR";
                    remark = "检查值[" + val + "]小于下限值[" + min + "]";
                } else {
                    remark = "检查值[" + val + "]大于下限值[" + min + "]";
                }
            } else if (value != null && minVal == null && maxVal != null) {
                double val = DoubleFormat(value, 4);//保留4位小数
                double max = DoubleFormat(maxVal, 4);
                extend_info = "检查值:" + val + ",上限值：" + max;
                if (val > max) {
                    result = "ERROR";
                    remark = "检查值[" + val + "]大于上限值[" + max + "]";
                } else {
                    remark = "检查值[" + val + "]小于上限值[" + max + "]";
                }
            } else {
                result = "EXCEP";
                remark = "配置异常,参数配置错误";
            }
        } catch (NumberFormatException e) {
            result = "EXCEP";
            remark = "配置异常:" + e.getMessage();
        }
        return initRsMap(result, remark, extend_info);
    }

    public static double DoubleFormat(String value, int c) {

        // Parses the text, takes the exact binary value of the double and rounds it half-up to c
        // places, e.g. ("2.34567", 4) gives 2.3457.
        BigDecimal b = new BigDecimal(Double.valueOf(value));
        return b.setScale(c, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String alarmDefCheck(double value,double minVal, double maxVal, String alarmRange){
    	
    	String alarmLevel = "一般告警";
    	// alarmRange must split into exactly two entries, and the last character of each is
    	// dropped before parsing, so "10%,20%" gives rates 10 and 20. Any other count returns the
    	// default level "一般告警".
    	String[] alarmDefArr = alarmRange.trim().split(",");
    	if(alarmDefArr.length!=2){
    		
    		return alarmLevel;
    	}else{
    		
    		double firstRate = Double.valueOf(alarmDefArr[0].substring(0,alarmDefArr[0].length()-1));
    		double secondRate = Double.valueOf(alarmDefArr[1].substring(0,alarmDefArr[1].length()-1));
    		// Each band widens the range by its rate: min minus rate percent of min, and max plus
    		// rate percent of max. With min 100, max 200 and "10%,20%", the first band is 90 to
    		// 220 and the second 80 to 240.
    		double firstMinVal = Arith.sub(minVal, Arith.mul(minVal, Arith.div(firstRate, 100.0)));         //一般告警下限
    		double firstMaxVal = Arith.add(maxVal, Arith.mul(maxVal, Arith.div(firstRate, 100.0)));        //一般告警上限
    		double secondMinVal = Arith.sub(minVal, Arith.mul(minVal, Arith.div(secondRate, 100.0)));        //重要告警下限   
    		double secondMaxVal = Arith.add(maxVal, Arith.mul(maxVal, Arith.div(secondRate, 100.0)));        //重要告警上限
    		//相对于原始阈值大于firstRate小于secondRate时为重要告警
    		//相对于原始阈值大于secondRate时为严重告警    		
			if ((value >= firstMinVal && value < minVal) || (value > maxVal && value <= firstMaxVal)
					){
				alarmLevel = "一般告警";
			}
			if ((value >= secondMinVal && value < firstMinVal) || (value > firstMaxVal && value <= secondMaxVal)
					){
				alarmLevel = "重要告警";
			}
			// The checks run in widening order and the last match wins. In the example, 95 gives
			// "一般告警", 85 gives "重要告警" and 250 gives "严重告警". A value inside min to max matches none
			// of them and keeps the default "一般告警".
			if ((value < secondMinVal) || (value > secondMaxVal)
					){
				alarmLevel = "严重告警";
			}    		    		    		
    	}    	
    	    	
		return alarmLevel;
    }
}
