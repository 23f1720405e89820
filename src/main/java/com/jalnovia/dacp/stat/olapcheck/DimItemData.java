/*
 * Holds one member of a dimension: its current and previous values read from a query row, the
 * change derived from them, and the ranks that DimInfo writes in later. setFieldVal and
 * getFieldVal let DimInfo and DimItemSort reach fields by name, so sorting and ranking can be
 * driven by a string.
 */
package com.jalnovia.dacp.stat.olapcheck;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 维度成员信息
 */
public class DimItemData {
    public String ITEMCODE;
    public String ISNEW = "normal";
    public double VAL;
    public double PVAL;
    public double DRATE;
    public double ADDVAL;
    public double ADDVAL_PARTRATE;//贡献分量占比
    public double OP_SUMRATE;
    public int VAL_INDEX;//当前排名
    public int PVAL_INDEX;//历史排名
    public int DRATE_INDEX;//当前增长百分排名
    public int ADDVAL_PARTINDEX;//贡献分量排名
    public int VAL_INDEXCHG;
    private String ITEMNAME;//成员名称
    private String ALERT_SCOPE;//正常波动范围
    private String ALERTSTATE;//状态
    private String REMARK;

    /**
     * dimid also names the column that holds the member code; a null code stays null.
     */
    public DimItemData(Map itemMap, String dimid) {
        this.ITEMCODE = itemMap.get(dimid) != null ? itemMap.get(dimid).toString() : (String) itemMap.get(dimid);//维度成员编码
        this.VAL = getDouble(itemMap.get("val"));//成员的实时数据
        this.PVAL = getDouble(itemMap.get("pval"));//成员的历史数据
        this.ADDVAL = MathUtil.subtract(this.VAL, this.PVAL);//成员的环比数据
        // With no previous value, the rate is set to 9999 instead of being divided. For example,
        // PVAL 0 and VAL 5 give DRATE 9999 and ISNEW "add", PVAL 100 and VAL 0 give ISNEW "del",
        // and both zero stays "normal" with DRATE 9999.
        if (this.PVAL == 0) this.DRATE = 9999;
        else
            this.DRATE = MathUtil.divide(this.ADDVAL, this.PVAL);//成员的增长率
        if (this.PVAL == 0 && this.VAL != 0) {
            this.ISNEW = "add";
        } else if (this.PVAL != 0 && this.VAL == 0) {//历史周期不等于0，当前周期等于0，维度成员在本周期内终止
            this.ISNEW = "del";
        }
    }

    /**
     * Only the five listed names are written; any other name, including a rank field not listed,
     * is ignored.
     */
    public void setFieldVal(String fieldName, Integer val) {

        // Names are compared with ==, so a match needs the same string instance, such as the
        // literal constants DimInfo passes.
        if (fieldName == "ADDVAL_PARTINDEX") {
            this.ADDVAL_PARTINDEX = val;
        } else if (fieldName == "PVAL_INDEX") {
            this.PVAL_INDEX = val;
        } else if (fieldName == "VAL_INDEX") {
            this.VAL_INDEX = val;
        } else if (fieldName == "DRATE_INDEX") {
            this.DRATE_INDEX = val;
        } else if (fieldName == "VAL_INDEXCHG") {
            this.VAL_INDEXCHG = val;
        }
    }

    /**
     * Returns -1 for any name it does not list, so sorting on such a name leaves every member
     * equal.
     */
    public double getFieldVal(String fieldName) {
        if (fieldName == "DRATE") {
            return this.DRATE;
        } else if (fieldName == "VAL") {
            return this.VAL;
        } else if (fieldName == "PVAL") {
            return this.PVAL;
        } else if (fieldName == "ADDVAL") {
            return this.ADDVAL;
        } else if (fieldName == "ADDVAL_PARTRATE") {
            return this.ADDVAL_PARTRATE;
        }

        return -1;
    }

    /**
     * The same conversion as DimInfo.getDouble: null gives 0, and a failed parse or cast gives
     * -999 after printing the trace.
     */
    protected static double getDouble(Object val) {
        try {
            if (val == null) {
                return 0;
            } else if (val instanceof BigDecimal) {
                return ((BigDecimal) val).doubleValue();
            } else if (val instanceof Integer) {
                return ((Integer) val).doubleValue();
            } else if (val instanceof Float) {
                return ((Float) val).doubleValue();
            } else if (val instanceof String) {
                String valStr = (String) val;
                if (valStr.indexOf(".") < 0)
                    return Long.parseLong(valStr);
                else
                    return Double.parseDouble(valStr);
            } else if (val instanceof Long)
                return Double.valueOf(val.toString());
            else {
                return (Double) val;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -999;
        }
    }


}
