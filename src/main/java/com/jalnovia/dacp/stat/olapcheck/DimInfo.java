/*
 * Computes change statistics for one dimension of an analysis and, when no filter is given, stores
 * them. proceDim copies the overall totals from the owning OlapInfo and runs the given SQL,
 * turning each row into a DimItemData member. It tallies new, vanished, growing and shrinking
 * members, then ranks the members on several fields with DimItemSort and writes each rank back
 * into the member. The last ranking, by ADDVAL, leaves the list in that order, and its first and
 * last members supply the leading growth and decline figures. Results go to
 * MINDER_OLAPDIM_CHKINFO, plus one row per member in MINDER_OLAPDIM_CHKDETAIL.
 */
package com.jalnovia.dacp.stat.olapcheck;

import com.jalnovia.dacp.jdbc.JdbcTemplate;
import com.jalnovia.dacp.util.JsonHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 维度信息
 */
public class DimInfo {
    public String dimid;
    public String dimname;
    public String dimtype;
    public String fktab;
    public int memberNum;
    public int sampleMemberNum;
    public int opsampleMemberNum;
    public double val;
    public double pval;
    public double addval;
    public double drate;
    public double mrate;
    /**
     * The owning analysis: proceDim reads its totals, and both saves read olapCode, taskid and
     * ptaskid from it.
     */
    private OlapInfo olapInfo;
    public int AddMemberNum = 0;
    public double AddMember_Val = 0;
    public double AddMember_ValRate = 0;
    public int DelMemberNum = 0;
    public double DelMember_Val = 0;
    public double DelMember_ValRate = 0;
    public int IncreaseMemberNum;
    public double Increase_SumVal = 0;
    public String firstIncrease_Code = "";//扩张值最大,为正增长
    public double firstIncrease_Rate = -9999;//扩张速率
    public double firstIncrease_ValScope;//扩张值
    public double firstIncrease_ValRate;//扩张值占比
    public int firstIncrease_RateIndex;//扩张速率占比排名
    public double firstIncrease_RatePos;//扩张正排名占比
    public int DeclineMemberNum;
    public double Decline_SumVal = 0;
    public String firstDecline_Code = "";
    /**
     * This 999, like the -9999 on firstIncrease_Rate, is the value kept and saved when proceDim
     * finds no member for that side.
     */
    public double firstDecline_Rate = 999;//萎缩速率
    public double firstDecline_ValScope;//萎缩值
    public double firstDecline_ValRate;//萎缩值占比
    public int firstDecline_RateIndex;//萎缩速率占比排名
    public double firstDecline_RatePos;//萎缩速率排名占比
    private String dimsql = "";
    /**
     * Filled by proceDim in query row order, then reordered in place by each ranking pass.
     */
    public List<DimItemData> dimItemList = new ArrayList<DimItemData>(); // 维度成员列表
    private static Logger logger = LoggerFactory.getLogger(OlapInfo.class);

    public DimInfo(String dimid, OlapInfo olapInfo) {
        this.olapInfo = olapInfo;
        this.dimid = dimid;
    }

    /**
     * Call once per DimInfo: the counters and dimItemList start from their field values and are
     * only added to, so a second call would count every member again.
     */
    public void proceDim(String dimsql, String dbname, String where) {
        // The dimension takes the overall totals, so every share computed below is measured
        // against the whole analysis, not against this dimension alone.
        this.val = olapInfo.val;
        this.pval = olapInfo.pval;
        this.addval = olapInfo.addval;
        this.drate = olapInfo.drate;
        this.mrate = olapInfo.mrate;
        // dbname picks the JdbcTemplate for the source query, while both saves use
        // JdbcTemplate("").
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dbname);
        List dimData = jdbcTemplate.queryForList(dimsql); // 执行dimsql，查询某个维度，返回的dimlist的每条记录是该维度下的一个维度成员(Map形式)
        this.memberNum = dimData.size();
        for (int i = 0; i < dimData.size(); i++) {
            Map itemMap = (Map) dimData.get(i);
            DimItemData itemData = new DimItemData(itemMap, dimid);
            dimItemList.add(itemData);

            itemData.ADDVAL_PARTRATE = MathUtil.divide(itemData.ADDVAL, addval);//总指标贡献
            itemData.OP_SUMRATE = MathUtil.divide(itemData.DRATE, drate);


            // A ratio of exactly zero counts as opposite direction, so each member lands in
            // exactly one of the two counts.
            if (itemData.OP_SUMRATE > 0) {//成员增长率与总指标增长率同向
                sampleMemberNum = sampleMemberNum + 1;
            } else {
                opsampleMemberNum = opsampleMemberNum + 1;
            }

            // New members add their current VAL and vanished ones add their previous PVAL, because
            // a vanished member's VAL is 0.
            if (itemData.ISNEW == "add") {
                AddMemberNum++;
                AddMember_Val = MathUtil.add(AddMember_Val, itemData.VAL);
            } else if (itemData.ISNEW == "del") {
                DelMemberNum++;
                DelMember_Val = MathUtil.add(DelMember_Val, itemData.PVAL);
            }
            // Members with DRATE exactly 0 count as increasing. So do members with PVAL 0, whose
            // DRATE is 9999, including those where both values are 0.
            if (itemData.DRATE >= 0) {
                IncreaseMemberNum++;
                Increase_SumVal = MathUtil.add(Increase_SumVal, itemData.ADDVAL);
            } else if (itemData.DRATE < 0) {
                DeclineMemberNum++;
                Decline_SumVal = MathUtil.add(Decline_SumVal, itemData.ADDVAL);
            }
        }
        AddMember_ValRate = MathUtil.divide(AddMember_Val, val);//新增成员值占本期总值
        DelMember_ValRate = MathUtil.divide(DelMember_Val, pval);//消失成员值占上期总值
        if (dimItemList.isEmpty()) {//两期都没有数据时维度无成员，无排名可取
            return;
        }
        // Ranks follow list position, so tied values get different consecutive ranks, in the order
        // the previous sort left them (Collections.sort is stable). For example, VALs 7, 5, 5 get
        // VAL_INDEX 1, 2, 3.
        sortItemData("VAL", "VAL_INDEX");//按维度成员的值排名
        sortItemData("PVAL", "PVAL_INDEX");//按维度成员的历史值排名
        sortItemData("DRATE", "DRATE_INDEX");//维度成员的增长率排名
        for (int i = 0; i < dimItemList.size(); i++) {
            DimItemData itemData = dimItemList.get(i);
            // A positive result means the member now ranks lower by value than it did before; for
            // example, VAL_INDEX 4 with PVAL_INDEX 1 gives 3.
            itemData.VAL_INDEXCHG = itemData.VAL_INDEX - itemData.PVAL_INDEX;//维度成员的值与历史值的排名变化
            if (itemData.DRATE >= 0) {//维度成员的贡献值，与增值总和求百分比
                // Replaces the share of the overall addval set in the first loop with a share of
                // the same-sign subtotal: growers are measured against Increase_SumVal and
                // decliners against Decline_SumVal.
                itemData.ADDVAL_PARTRATE = MathUtil.divide(itemData.ADDVAL, Increase_SumVal);
            } else {
                itemData.ADDVAL_PARTRATE = MathUtil.divide(itemData.ADDVAL, Decline_SumVal);
            }
        }
        // This sort must stay last. The code below takes the first and last entries as the largest
        // and smallest ADDVAL, and saveDimItemtoDb writes the members in this order.
        sortItemData("ADDVAL", "ADDVAL_PARTINDEX");//维度成员的贡献值排名
        //根据排序后结果，获取维度综合信息
        DimItemData item = dimItemList.get(0); //排名第一的成员
        // If the member with the largest ADDVAL has a negative DRATE, no grower is reported, and
        // the code stays "" and the rate -9999.
        if (item.DRATE < 0) {//维度成员全部为负增长
            firstIncrease_RateIndex = -1;
        } else {
            firstIncrease_Code = item.ITEMCODE;
            firstIncrease_ValRate = item.ADDVAL_PARTRATE;
            firstIncrease_ValScope = item.ADDVAL;
            firstIncrease_Rate = item.DRATE;
            // The rank is 1 plus each member with a strictly higher DRATE. For example, DRATEs
            // 0.5, 0.2 and -0.1, with the top contributor at 0.2, give index 2; equal rates share
            // the better rank.
            int index = 1;
            for (int i = 0; i < dimItemList.size(); i++) {
                DimItemData item2 = dimItemList.get(i);
                if (item2.DRATE > item.DRATE) {
                    index++;
                }
            }
            firstIncrease_RateIndex = index;
            // Position relative to the number of members with DRATE >= 0.
            firstIncrease_RatePos = MathUtil.divide(index + 0.0, IncreaseMemberNum + 0.0);
        }

        item = dimItemList.get(dimItemList.size() - 1); //排名最后的成员
        // A DRATE of exactly 0 takes the decline branch here, although the tally above counted it
        // as increasing.
        if (item.DRATE > 0) {//维度成员全部为正增长
            firstDecline_RateIndex = -1;
        } else {
            firstDecline_Code = item.ITEMCODE;
            firstDecline_ValRate = item.ADDVAL_PARTRATE;
            firstDecline_ValScope = item.ADDVAL;
            firstDecline_Rate = item.DRATE;
            // The mirror of the growth rank: 1 plus each member with a strictly lower DRATE, so
            // the steepest decline ranks 1.
            int index = 1;
            for (int i = 0; i < dimItemList.size(); i++) {
                DimItemData item2 = dimItemList.get(i);
                if (item2.DRATE < item.DRATE) {
                    index++;
                }
            }
            firstDecline_RateIndex = index;
            firstDecline_RatePos = MathUtil.divide(index + 0.0, DeclineMemberNum + 0.0);
        }
        // Only an unfiltered run is stored; with a where clause the figures stay in memory on this
        // object.
        if ((where == null) || (where.equals(""))) {
            saveDimInfotoDb();//无where条件时，即为全量指标分析时，保存维度数据到数据表
            saveDimItemtoDb();//保存维度下每个成员的数据到数据表
        }
    }

    /**
     * Sorts in descending order on sortField and prints each member's value and position, without
     * storing a rank.
     */
    private void sortItemData(String sortField) {
        Comparator comp = new DimItemSort(sortField);
        Collections.sort(dimItemList, comp);
        for (int i = 0; i < dimItemList.size(); i++) {
            DimItemData item = dimItemList.get(i);
            System.out.println(item.ITEMCODE + "," + item.getFieldVal(sortField) + ",排名:" + (i + 1));
        }
    }

    //对维度下成员数据进行排序，并增加相应的排名变量
    private void sortItemData(String sortField, String outfield) {
        Comparator comp = new DimItemSort(sortField);
        Collections.sort(dimItemList, comp);
        for (int i = 0; i < dimItemList.size(); i++) {
            DimItemData item = dimItemList.get(i);
            // Stores the 1-based position into the field named by outfield; setFieldVal ignores
            // any name it does not list.
            item.setFieldVal(outfield, i + 1);
            System.out.println(item.ITEMCODE + "," + sortField + "," + item.getFieldVal(sortField) + ",排名:" + (i + 1) + "," + item.getFieldVal(outfield));
        }
        // Each ranking pass also prints this whole DimInfo as JSON to standard output.
        JsonHelper jsonHelper = JsonHelper.getInstance();
        System.out.println(jsonHelper.write(this));
    }

    /**
     * Writes one summary row per dimension: OPTIME receives olapInfo.taskid and COMPARETIME
     * receives olapInfo.ptaskid. A failure is logged and printed but not rethrown, so proceDim
     * carries on to the member rows.
     */
    private void saveDimInfotoDb() {
        JdbcTemplate jdbcTemplate = new JdbcTemplate("");
        String sql = "insert into MINDER_OLAPDIM_CHKINFO(" +
                "OLAPCODE,OPTIME,DIMCODE,MEMBERNUM,SAMPLEMEMBERNUM,OPSAMPLEMEMBERNUM," +
                "ADDMEMBERNUM,ADDMEMBER_VAL,ADDMEMBER_VALRATE,DELMEMBERNUM,DELMEMBER_VAL,DELMEMBER_VALRATE," +
                "INCREASEMEMBERNUM,INCREASE_SUMVAL," +
                "FIRSTINCREASE_CODE,FIRSTINCREASE_RATE,FIRSTINCREASE_VALSCOPE,FIRSTINCREASE_VALRATE,FIRSTINCREASE_RATEINDEX,FIRSTINCREASE_RATEPOS," +
                "DECLINEMEMBERNUM,DECLINE_SUMVAL," +
                "FIRSTDECLINE_CODE,FIRSTDECLINE_RATE,FIRSTDECLINE_VALSCOPE,FIRSTDECLINE_VALRATE,FIRSTDECLINE_RATEINDEX,FIRSTDECLINE_RATEPOS,COMPARETIME" +
                ") values(" +
                "?,?,?,?,?,?," +
                "?,?,?,?,?,?," +
                "?,?," +
                "?,?,?,?,?,?," +
                "?,?," +
                "?,?,?,?,?,?,?" +
                ")";
        try {
            jdbcTemplate.update(sql, new Object[]{
                            olapInfo.olapCode, olapInfo.taskid, this.dimid, this.memberNum, this.sampleMemberNum, this.opsampleMemberNum,
                            this.AddMemberNum, this.AddMember_Val, this.AddMember_ValRate, this.DelMemberNum, this.DelMember_Val, this.DelMember_ValRate,
                            this.IncreaseMemberNum, this.Increase_SumVal,
                            this.firstIncrease_Code, this.firstIncrease_Rate, this.firstIncrease_ValScope, this.firstIncrease_ValRate, this.firstIncrease_RateIndex, this.firstIncrease_RatePos,
                            this.DeclineMemberNum, this.Decline_SumVal,
                            this.firstDecline_Code, this.firstDecline_Rate, this.firstDecline_ValScope, this.firstDecline_ValRate, this.firstDecline_RateIndex, this.firstDecline_RatePos,
                            this.olapInfo.ptaskid
                    }
            );
        } catch (Exception sqlex) {
            logger.info("保存维度信息时出错:信息:" + sqlex.toString() + "sql:" + sql);
            sqlex.printStackTrace();
        }
    }

    /**
     * Runs one insert per member, each in its own try, so a failing row is logged and the
     * remaining members are still written.
     */
    private void saveDimItemtoDb() {
        JdbcTemplate jdbcTemplate = new JdbcTemplate("");
        String sql = "insert into MINDER_OLAPDIM_CHKDETAIL(" +
                "OLAPCODE,OPTIME,DIMCODE,ITEMCODE,VAL,PVAL,DRATE,ADDVAL,ADDVAL_PARTRATE,ADDVAL_PARTINDEX,VAL_PARTRATE,VAL_PARTINDEX,VAL_PARTINDEXCHG,ISNEW,OP_SUMRATE,DRATE_INDEX,ITEMNAME,COMPARETIME" +
                ") values(" +
                "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                ")";
        for (int i = 0; i < this.dimItemList.size(); i++) {
            DimItemData item = this.dimItemList.get(i);
            try {
                // VAL_PARTRATE is computed here as the member's share of the current overall
                // total. VAL_PARTINDEX and VAL_PARTINDEXCHG take VAL_INDEX and VAL_INDEXCHG, and
                // ITEMNAME receives ITEMCODE.
                jdbcTemplate.update(sql, new Object[]{
                                olapInfo.olapCode, olapInfo.taskid, this.dimid, item.ITEMCODE, item.VAL, item.PVAL, item.DRATE, item.ADDVAL, item.ADDVAL_PARTRATE, item.ADDVAL_PARTINDEX,
                                MathUtil.divide(item.VAL, val), item.VAL_INDEX, item.VAL_INDEXCHG, item.ISNEW, item.OP_SUMRATE, item.DRATE_INDEX, item.ITEMCODE, olapInfo.ptaskid
                        }
                );
            } catch (Exception sqlex) {
                logger.info("保存维度成员信息时出错:信息:" + sqlex.toString() + "sql:" + sql);
                sqlex.printStackTrace();
            }
        }
    }

    /**
     * Turns a column value into a double. Null becomes 0; a string without "." is parsed as a
     * long, and otherwise as a double; any type not listed is cast to Double. A failed parse or
     * cast prints the trace and returns -999, so "12" gives 12.0, "1.5" gives 1.5 and "abc" gives
     * -999.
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
