/*
 * Evaluates one string condition between a value and an operand and reports the outcome in the
 * same result/remark/extend_info map shape as the SQL helpers. ckParaIfNull decides which inputs
 * count as missing, and StringCompare rejects missing inputs with EXCEP before comparing, except
 * for the null and not null operators.
 */
package com.jalnovia.dacp.me.dq.checkfuncUtil;

import java.util.HashMap;
import java.util.Map;

public class DealWithString {

	public static Map<String, Object> initRsMap(String result, String remark, String extend_info) {
		Map<String, Object> rsmap = new HashMap<String, Object>();
		rsmap.put("result", result);
		rsmap.put("remark", remark);
		rsmap.put("extend_info", extend_info);
		return rsmap;
	}

	/**
	 * Returns "Y" for null, an empty string or the exact text "null", otherwise "N".
	 */
	public static String ckParaIfNull(String para) {
		String rs = "N";
		if (para == null) {
			rs = "Y";
		} else if (para.equals("")) {
			rs = "Y";
		} else if (para.equals("null")) {
			rs = "Y";
		}
		return rs;
	}

	public static Map<String, Object> StringCompare(String para1, String optype, String para2) {
		String result = "OK";
		String remark = "检查通过";
		String extend_info = "数据:" + para1 + ",条件:" + optype + ",比较内容: " + para2;
		if (!optype.equals("null") && !optype.equals("not null")) {
			if (ckParaIfNull(para1).equals("Y") || ckParaIfNull(para2).equals("Y")) {
				return initRsMap("EXCEP", "参数为空", extend_info);
			}
		}
		try {
			// String.valueOf turns a null argument into the text "null", so the null and not null
			// branches test for that text.
			String calVal = String.valueOf(para1);
			String opval = String.valueOf(para2);
			boolean isok = false;
			if (optype.equalsIgnoreCase("=")) {
				if (calVal.equals(opval))
					isok = true;
			} else if (optype.equalsIgnoreCase("<>")) {
				if (!calVal.equalsIgnoreCase(opval))
					isok = true;
			} else if (optype.equalsIgnoreCase("like")) {
				// like holds when either string contains the other, so "abc" like "b" and "b" like
				// "abc" both pass.
				if (calVal.contains(opval) || opval.contains(calVal))
					isok = true;
			} else if (optype.equalsIgnoreCase("not like")) {
				if (!calVal.contains(opval) && !opval.contains(calVal))
					isok = true;
			} else if (optype.equalsIgnoreCase("in")) {
				// in is a substring search in the operand, e.g. "ab" in "abc,def" holds.
				if (opval.indexOf(calVal) >= 0)
					isok = true;
			} else if (optype.equalsIgnoreCase("not in")) {
				if (opval.indexOf(calVal) < 0)
					isok = true;
			} else if (optype.equalsIgnoreCase("null")) {
				if (calVal == null || calVal.equalsIgnoreCase("null"))
					isok = true;
			} else if (optype.equalsIgnoreCase("not null")) {
				if (calVal != null && !calVal.equalsIgnoreCase("null"))
					isok = true;
			}
			// An operator that matches no branch leaves isok false and so yields ERROR.
			if (isok == false) {
				result = "ERROR";
				remark = extend_info + "," + "条件不成立";
			} else {
				remark = extend_info + "," + "条件成立";
			}
		} catch (Exception e) {
			result = "EXCEP";
			remark = "NumberCompare,变量转换出错," + e.getMessage();
			e.printStackTrace();
		}
		return initRsMap(result, remark, extend_info);
	}

}
