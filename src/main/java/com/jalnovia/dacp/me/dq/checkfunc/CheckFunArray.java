/*
 * Static checks that compare two sets of string members, or per-member change ratios between two
 * periods, and report maps with "result" ("ok" or "error") and "remark". ArrayCompare finds the
 * elements missing in each direction and judges them by the operator. The CompareArray overloads
 * accept lists or ';'-separated strings, and ArrayDimCheck builds its two lists from rows by time
 * field. ArrayDimRate and ArraySumRate pivot rows through buildPivoteData and makeDimRowData into
 * member → {period → summed value, "rate"}, filling the rate with addCalCol. ArraySumRate also
 * adds a "sum" row through addSumRow and checks each member's rate against the total rate. Field
 * names are lowercased, so row maps must use lowercase keys.
 */
package com.jalnovia.dacp.me.dq.checkfunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//注意两个切面数组另一个方向的维度和指标必须唯一，否则会报错误
public class CheckFunArray {

    public static Map CompareArray(List array1, String optype, List array2) {
        return ArrayCompare(array1,optype,array2);
    }

    /**
     * Both strings are split on ';' before comparing.
     */
    public static Map CompareArray(String arryDef, String optype, String array2) {
        return ArrayCompare(getArrayList(arryDef),optype,getArrayList(array2));
    }

    public static Map CompareArray(List array1, String optype, String array2) {
        return ArrayCompare(array1,optype,getArrayList(array2));
    }
    public static Map CompareArray(String array1, String optype, List array2) {
        return ArrayCompare(getArrayList(array1),optype,array2);
    }

    //数组比较，可以指定三种比较操作 =\>\<
    public static Map ArrayCompare(List<String> array1, String optype, List<String> array2) {
        // Each list is comma-terminated: notInArray1 holds elements of array2 that are absent from
        // array1, and notInArray2 the reverse; equality uses equals, so a repeated missing element
        // is listed once per occurrence.
        String notInArray1 = "";
        String notInArray2 = "";
        for(int i = 0; i < array1.size(); i++) {
            String s = array1.get(i);
            if(array2.indexOf(s) == -1){
                notInArray2+=s+",";
            }
        }
        for(int i = 0; i < array2.size(); i++) {
            String s = array2.get(i);
            if(array1.indexOf(s) == -1){
                notInArray1+=s+",";
            }
        }
        String result = "ok";
        String remark = "";
        // Example: array1 [a,b] and array2 [b,c] give notInArray2 "a," and notInArray1 "c,". "="
        // then fails, ">" fails because c is missing from array1, and "<" fails because a is
        // missing from array2. Any other operator always returns ok.
        if(optype.equals("=") && (!notInArray2.equals("") || !notInArray1.equals("")) ) {
            result = "error";
            remark = "存在差异元素:"+foramtStr(notInArray1,36) +foramtStr(notInArray2,36);
        }else if(optype.equals(">") && !notInArray1.equals("") ) {
            result = "error";
            remark = "存在差异元素:"+foramtStr(notInArray1,36);
        }else if(optype.equals("<") && !notInArray2.equals("")) {
            result = "error";
            remark = "存在差异元素:"+foramtStr(notInArray2,36);
        }

        return makeResultMap(result,remark);
    }

    //判断两个周期下维度成员的集合是否满足比较关系
    //data 数据对象
    //timefield 时间字段，
    //checkDate 待检测的数据
    //otherCheckDate 要比较的周期数据（可能是与上月比较、与上年比较）
    //property 用于规则校验相运算的维度字段
    //optype 比较操作符
    public static Map ArrayDimCheck(List data, String timefield, String checkDate, String otherCheckDate, String property, String optype) {
        // Lowercased so the fields match lowercase row keys.
        timefield = timefield.toLowerCase()+"";
        property = property.toLowerCase();
        // Null or empty data is reported as an error rather than as two equal empty sets.
        if(data==null || data.size()==0) {
            return makeResultMap("error","数组为空");
        }
        ArrayList<String> array = new ArrayList<String>();
        ArrayList<String> otherArray = new ArrayList<String>();
        for(int i=0; i<data.size();i++)
        {
            Map row = (Map)data.get(i);
            //把checkDate的数据转入array中
            if(row.get(timefield).toString().equals(checkDate)) {
                // The time value is compared as a string; a row lands in both lists only when
                // checkDate equals otherCheckDate.
                array.add(row.get(property).toString());
            }
            //把otherCheckDate的数据转入otherArray中
            if(row.get(timefield).toString().equals(otherCheckDate)) {
                otherArray.add(row.get(property).toString());
            }
        }
        // The checked period's members are array1, so ">" requires them to include every member of
        // the other period.
        return ArrayCompare(array, optype, otherArray);
    }

    /**
     * Adds a value to the member's cell for a date, so repeated rows are summed: rows of 3 and 4
     * for member a on checkDate leave 7.0.
     */
    private static void makeDimRowData(Map dimMemberMap, String dimMemberName, String checkDate, double checkDateVal) {
        Map dimrowMap = (Map)dimMemberMap.get(dimMemberName);
        if(dimrowMap==null) {
            dimrowMap = new HashMap();
            dimrowMap.put(checkDate, checkDateVal);
            dimMemberMap.put(dimMemberName, dimrowMap);
        }else {
            // The cast holds because this method only stores double values, which are boxed as
            // Double.
            Double oldval = (Double)dimrowMap.get(checkDate);
            if(oldval==null){
                dimrowMap.put(checkDate,checkDateVal);
            }else {
                dimrowMap.put(checkDate,oldval+checkDateVal);
            }
        }
    }

    //数据透视
    //注意两个切面数组另一个方向的维度和指标必须唯一，否则会报错误
    private static Map<String, Map<String, Double>> buildPivoteData(List data, String timefield, String checkDate, String checkOtherDate, String propertyName, String zbfield) {
        //DimMemberMap表示交叉表的行列
        Map<String, Map<String, Double>> dimMemberMap = new HashMap();
        //DimMemberMap 构成
        //   |   checkDate  checkOtherDate ratio
        // a |   3          4       (checkDate - checkOtherDate)/checkOtherDate
        // b
        for(int i=0; i<data.size(); i++) {
            // Rows whose time value matches neither date are skipped.
            Map row = (Map)data.get(i);
            //如果时间字段是checkDate或者checkOtherDate
            if(checkDate.equals(row.get(timefield).toString()) || checkOtherDate.equals(row.get(timefield).toString())) {
                //取得该行记录的维度成员名称
                String dimMemberName = row.get(propertyName).toString();
                //处理待检测的那部分数据
                if(checkDate.equals(row.get(timefield).toString())) {
                    // The measure is parsed as float and then widened to double.
                    double checkDateVal = Float.parseFloat(row.get(zbfield).toString());
                    makeDimRowData(dimMemberMap,dimMemberName,checkDate,checkDateVal);
                }
                //处理另一部分数据
                if(checkOtherDate.equals(row.get(timefield).toString())) {
                    double opdateVal = Float.parseFloat(row.get(zbfield).toString());
                    makeDimRowData(dimMemberMap,dimMemberName,checkOtherDate,opdateVal);
                }
            }
        }
        return dimMemberMap;
    }

    //添加计算列(比率)
    private static void addCalCol(Map<String, Map<String, Double>> dimMemberMap, String checkDate, String opDate) {
        //计算出每个维度的比率
        Iterator dimIt = dimMemberMap.keySet().iterator();
        while(dimIt.hasNext())
        {
            String dimMember = (String)dimIt.next();
            Map dimRowData = dimMemberMap.get(dimMember);
            //取该维度的待校验值
            Double checkDateVal = (Double)dimRowData.get(checkDate);
            Double opDateVal = (Double)dimRowData.get(opDate);
            // A member present in only one period gets no "rate" entry.
            if(checkDateVal==null || opDateVal==null) continue;
            //计算该维度的比率
            double rate = 0;
            // A zero base gives a rate of 0 instead of a division by zero; otherwise 3 against 4
            // gives (3-4)/4 = -0.25.
            if(opDateVal == 0) {
                rate = 0;
            }else {
                rate = (checkDateVal -opDateVal) / opDateVal;
            }
            dimRowData.put("rate", rate);
        }
    }

    //添加汇总行，汇总校验集体结果
    private static void addSumRow(Map<String, Map<String, Double>> dimMemberMap, String checkDate, String opDate) {
        //计算合计行
        Map<String, Double> sumRowData = new HashMap();
        // The totals include members present in only one period: with a at 3 and 4, and b at 6
        // only on checkDate, v1 is 9, v2 is 4 and the rate is (9-4)/4 = 1.25.
        double v1 = 0;
        double v2 = 0;
        double rate = 0;
        Iterator dimIt = dimMemberMap.keySet().iterator();
        while(dimIt.hasNext())
        {
            String dimMember = (String)dimIt.next();
            Map dimRowData = dimMemberMap.get(dimMember);
            //取该维度的待校验值
            Double checkDateVal = (Double)dimRowData.get(checkDate);
            Double opDateVal = (Double)dimRowData.get(opDate);
            if(checkDateVal!=null) {
                v1+=checkDateVal;
            }
            if(opDateVal!=null) {
                v2+=opDateVal;
            }
        }
        if(v2!=0) {
            rate = (v1 - v2)/v2;
        }
        sumRowData.put(checkDate, v1);
        sumRowData.put(opDate, v2);
        sumRowData.put("rate", rate);
        // The total row is stored as a member named "sum", so later loops over the map visit it
        // too.
        dimMemberMap.put("sum", sumRowData);
    }

    //注意两个切面数组另一个方向的维度和指标必须唯一，否则会报错误
    //校验维度成员下的指标（比率）是否满足min<= val <= max
    //maxmin是用于与运算对应的checkDate,otherdate的比值范围
    //checkDate rate=b2/b1-1 maxmin 是比率的上下阀
    public static Map ArrayDimRate(List data, String timefield, String checkDate, String checkOtherDate,
                                   String propertyName, String zbfield, double minval, double maxval) {
        if(data==null || data.size()==0) {
            return makeResultMap("error","数组为空");
        }
        timefield = timefield.toLowerCase();
        propertyName = propertyName.toLowerCase();
        zbfield = zbfield.toLowerCase();
        //数据透视
        Map<String, Map<String, Double>> dimMemberMap = buildPivoteData
                (data, timefield, checkDate, checkOtherDate, propertyName, zbfield);
        //添加计算列(比率)
        addCalCol(dimMemberMap, checkDate, checkOtherDate);
        //校验集体结果
        String result = "ok";
        String remark = "";
        // Members without a rate are gathered in checkDateRemark; this value does not reach the
        // returned map.
        String checkDateRemark = "";
        String opDateRemark = "";
        Iterator dimIt = dimMemberMap.keySet().iterator();
        while(dimIt.hasNext())
        {
            String dimMember = (String)dimIt.next();
            Map<String, Double> dimRowData = dimMemberMap.get(dimMember);
            //取该维度的待校验值
            Double rate = dimRowData.get("rate");
            // Members missing from either period are not checked.
            if(rate==null)
            {
                checkDateRemark+=(dimMember+",");
                continue;
            }
            //比率不在[minval,maxval]内则报错
            if(rate<minval || rate>maxval) {
                // Bounds are inclusive: with minval -0.1 and maxval 0.1, a rate of -0.25 for
                // member a fails and adds "prop[a]=-0.25,", where prop is the lowercased property
                // name.
                result = "error";
                remark += propertyName+"["+dimMember+"]="+rate+",";
            }
        }
        if(!remark.equals("")) {
            // The allowed range is appended once, after all failing members.
            remark +=" not in["+minval+","+maxval+"]";
        }
        return makeResultMap(result,remark);
    }

    //注意两个切面数组另一个方向的维度和指标必须唯一，否则会报错误
    //maxmin是各维度比率与汇总比率之差的允许范围
    public static Map ArraySumRate(List data, String timefield, String checkDate, String checkOtherDate,
                                   String propertyName, String zbfield, double minval, double maxval) {
        if(data==null || data.size()==0) {
            return makeResultMap("error","数组为空");
        }
        timefield = timefield.toLowerCase();
        propertyName = propertyName.toLowerCase();
        zbfield = zbfield.toLowerCase();
        //数据透视
        Map<String, Map<String, Double>> dimMemberMap = buildPivoteData
                (data, timefield, checkDate, checkOtherDate, propertyName, zbfield);
        //添加计算列(比率)
        addCalCol(dimMemberMap, checkDate, checkOtherDate);
        //添加汇总行(汇总校验集体结果)
        addSumRow(dimMemberMap, checkDate, checkOtherDate);
        //校验集体结果
        String result = "ok";
        String remark = "";
        // The total rate comes from the "sum" row, whose own scope in the loop below is 0.
        double sumRate = dimMemberMap.get("sum").get("rate");
        Iterator dimIt = dimMemberMap.keySet().iterator();
        while(dimIt.hasNext())
        {
            String dimMember = (String)dimIt.next();
            Map<String, Double> dimRowData = dimMemberMap.get(dimMember);
            //取该维度的待校验值
            Double rate = dimRowData.get("rate");
            if(rate==null)
            {
                continue;
            }
            //如果与汇总比率之差不在maxmin之间，报错误
            double scope = rate - sumRate;
            // Example: with sumRate 0.25 and member rate -0.25, scope is -0.5; a minval of -0.2
            // fails, and "a(-50%)," is added, since the percentage is truncated to an int.
            if(scope < minval || scope > maxval) {
                result = "error";
                remark += dimMember+"("+(int)(scope*100)+"%),";
            }
        }
        if(!remark.equals("")) {
            // The bounds are also shown as truncated whole percentages, followed by the total rate
            // and the failing members.
            remark ="(sum-merber)in["+(int)(minval*100)+"%,"+(int)(maxval*100)+"%],sumrate="+sumRate +",errmember:"+remark;
        }
        return makeResultMap(result,remark);
    }

    /**
     * Splits on ';' without trimming; an empty string yields one empty element.
     */
    private static ArrayList getArrayList(String inStr) {
        String[] str = inStr.split(";");
        ArrayList<String> result = new ArrayList<String>();
        for(int i=0;i<str.length;i++) {
            result.add(str[i]);
        }
        return result;
    }

    private static String foramtStr(String inStr,int maxLength) {
        if(inStr.length() < maxLength) return inStr;
        // Text shorter than maxLength is returned unchanged; longer text is cut and "..." is
        // appended.
        return inStr.substring(1,maxLength)+"...";
    }

    /**
     * A new map is built on each call, so callers do not share result maps.
     */
    protected static Map<String, String> makeResultMap(String result, String remark) {
        Map<String, String>resultMap = new HashMap<String, String>();
        resultMap.put("result", result);
        resultMap.put("remark", remark);
        return resultMap;
    }
}
