/*
 * Refreshes dimension metadata and data for each DIM_ID/VIEW_NAME pair returned by a
 * caller-supplied query. Start fetches the pairs with getForMapList and builds each pair's column
 * lists from column_val with getColumnFeild. Depending on the subtype, it then writes those lists
 * into DIM_TABLE with updateDIMTables, copies the view's rows into DIMENSION through
 * updateDIMENSION and saveDIMENSION, or does both. The five-slot array from getColumnFeild is the
 * shared contract, since its slots line up with the params both update methods read. Metadata is
 * read and written on defaultDB, while view rows are read from DWDB.
 */
package com.jalnovia.dacp.me.meta.parser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates the column configuration of the DIM_TABLE table and collects
 * the corresponding dimension data into the DIMENSION table.
 */
public class DimtabGather {
    public static final Logger log = org.slf4j.LoggerFactory
            .getLogger(DimtabGather.class);

    /**
     * Has no ORDER BY, so the order of COLNAMES is whatever order the database returns. That order
     * also decides which column later serves as the row id.
     */
    public static String _columnSql = "select COLNAME,COLCNNAME,DATATYPE,LENGTH from column_val where DATANAME = ?";

    /**
     * <p/>
     * 方法名称: public static String[] getColumnFeild</>
     * 方法描述: 检索Column表读出COLNAME和COLCNNAME，并生成对应的IMPFIELDS。
     * @param params 0 DIM_ID 1 DATANAME
     * @return 0 DIM_ID 1 DATANAME 2 COLNAMES 3 COLCNNAMES 4 IMPFIELDS
     * @throws Exception 数据库异常
     */
    public static String[] getColumnFeild(String[] params) throws Exception {
        String[] result = null;
        // Only a two-element {DIM_ID, DATANAME} array is accepted; any other length returns null
        // without touching the database.
        if (params.length != 2) {
            log.debug("检索column表的条件约束错误!");
            return result;
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rst = null;

        try {
            conn = MainParser.getConnection("defaultDB");
            pstmt = conn.prepareStatement(_columnSql);
            pstmt.setString(1, params[1]);
            rst = pstmt.executeQuery();

            // Five slots: the two inputs are copied into 0 and 1, and slots 2 to 4 get COLNAMES,
            // COLCNNAMES and IMPFIELDS after the scan.
            result = new String[params.length + 3];
            for (int i = 0; i < params.length; i++) {
                result[i] = params[i];
            }
            String COLNAMES = "";
            String COLCNNAMES = "";
            String IMPFIELDS = "";

            while (rst.next()) {
                COLNAMES += rst.getString("COLNAME") + ",";

                // A null, blank or literal "null" COLCNNAME falls back to COLNAME, so both lists
                // keep the same count and order; rows (CUST_ID, 客户编号) and (AREA, null) give
                // COLNAMES "CUST_ID,AREA" and COLCNNAMES "客户编号,AREA".
                String fieldsname = rst.getString("COLCNNAME");
                if (fieldsname == null || fieldsname.trim().equals("")
                        || fieldsname.trim().equals("null")) {
                    fieldsname = rst.getString("COLNAME");
                }
                COLCNNAMES += fieldsname + ",";
            }

            // Drops the trailing comma; with no rows both strings stay empty and IMPFIELDS stays
            // empty too.
            if (COLNAMES.endsWith(",")) {
                COLNAMES = COLNAMES.substring(0, COLNAMES.length() - 1);
            }
            if (COLCNNAMES.endsWith(",")) {
                COLCNNAMES = COLCNNAMES.substring(0, COLCNNAMES.length() - 1);
            }

            // 取有多少个Column
            if (!COLNAMES.equals("")) {
                String temp[] = COLNAMES.split(",");
                int count_i = temp.length;
                // One ATTRn per column, capped at eight to match ATTR1..ATTR8 in DIMENSION; two
                // columns give "ATTR1,ATTR2", twelve give "ATTR1" through "ATTR8".
                if (count_i > 8) {
                    count_i = 8;
                }
                for (int i = 0; i < count_i; i++) {
                    IMPFIELDS += "ATTR" + (i + 1) + ",";
                }
                if (IMPFIELDS.endsWith(",")) {
                    IMPFIELDS = IMPFIELDS.substring(0, IMPFIELDS.length() - 1);
                }
            }
            result[params.length] = COLNAMES;
            result[params.length + 1] = COLCNNAMES;
            result[params.length + 2] = IMPFIELDS;
        } catch (SQLException e) {
            // A query failure returns null rather than a partly filled array.
            return null;
        } finally {
            if (rst != null) {
                rst.close();
            }

            if (pstmt != null) {
                pstmt.close();
            }
        }

        if (rst != null) {
            rst.close();
        }

        if (pstmt != null) {
            pstmt.close();
        }

        return result;
    }

    /**
     * <p/>
     * 方法名称: public static boolean saveDIMENSION</>
     * 方法描述: 保存维度数据
     * @param list 传入维度类List<String[]>
     * @throws Exception 数据库异常
     */
    public static boolean saveDIMENSION(List<String[]> list) throws Exception {
        boolean result = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rst = null;

        try {

            conn = MainParser.getConnection("defaultDB");
            // Each entry must hold at least ten strings, bound in order to DIM_ROWID, DIM_ID and
            // ATTR1 to ATTR8.
            pstmt = conn
                    .prepareStatement("insert into DIMENSION(DIM_ROWID,DIM_ID,ATTR1,ATTR2,ATTR3,ATTR4,ATTR5,ATTR6,ATTR7,ATTR8) VALUES(?,?,?,?,?,?,?,?,?,?)");

            for (int i = 0; i < list.size(); i++) {
                String[] temp = list.get(i);
                pstmt.setString(1, temp[0]);
                pstmt.setString(2, temp[1]);
                pstmt.setString(3, temp[2]);
                pstmt.setString(4, temp[3]);
                pstmt.setString(5, temp[4]);
                pstmt.setString(6, temp[5]);
                pstmt.setString(7, temp[6]);
                pstmt.setString(8, temp[7]);
                pstmt.setString(9, temp[8]);
                pstmt.setString(10, temp[9]);
                pstmt.addBatch();
            }

            // All rows go out in one batch; true is returned only if it runs without SQLException,
            // otherwise the trace is printed and false returned.
            pstmt.executeBatch();

            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            result = false;
        } finally {

            if (pstmt != null) {
                pstmt.close();
            }
        }

        return result;

    }

    /**
     * <p/>
     * 方法名称: public static boolean updateDIMENSION</>
     * 方法描述: 更新维度
     * @param params 0 DIM_ID 1 viewname 2 列名列表
     * @throws Exception 数据库异常
     */
    public static boolean updateDIMENSION(String[] params, String dataSource)
            throws Exception {
        boolean result = false;

        // params[1] is the view name and params[2] the comma-separated column list (COLNAMES from
        // getColumnFeild), joined directly into the select text.
        String sql = "select " + params[2] + " from " + params[1];
        System.out.println("sql:" + sql);
        String[] strs = params[2].split(",");
        // The first listed column supplies DIM_ROWID for every row.
        String rowid = strs[0];

        Connection conn = null;

        PreparedStatement pstmt = null;
        ResultSet rst = null;
        List list = new ArrayList();
        try {
            conn = MainParser.getConnection(dataSource);
            pstmt = conn.prepareStatement(sql);
            rst = pstmt.executeQuery();

            while (rst.next()) {
                String[] temp = new String[10];
                temp[0] = rst.getString(rowid);
                temp[1] = params[0];

                // Slots left over stay "", columns past the eighth are dropped, and the first
                // column is also copied into ATTR1. Columns "CUST_ID,AREA" give {CUST_ID value,
                // DIM_ID, CUST_ID value, AREA value, "", "", "", "", "", ""}.
                for (int i = 0; i < 8; i++) {
                    temp[i + 2] = "";
                }

                for (int i = 0; i < strs.length && i < 8; i++) {
                    temp[i + 2] = rst.getString(strs[i]);
                }

                list.add(temp);
            }

            // An empty view returns false and inserts nothing.
            if (list.size() == 0) {
                return result;
            }
            result = saveDIMENSION(list);

        } catch (Exception e) {
             e.printStackTrace();
             result = false;
        } finally {
            if (rst != null) {
                rst.close();
            }

            if (pstmt != null) {
                pstmt.close();
            }
        }
        return result;
    }

    /**
     * <p/>
     * 方法名称: public static boolean updateDIMTables</>
     * 方法描述: 当原来配置文件的属性发生变化 更新增加或减少配置文件列
     * @param params 0 DIM_ID 1 viewname 2 EXPFIELDS 3 FIELLDNAMES 4 IMPFIELDS
     * @return 成功与否
     * @throws Exception 数据库异常
     */
    public static boolean updateDIMTables(String[] params) throws Exception {

        boolean result = false;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rst = null;

        try {
            conn = MainParser.getConnection("defaultDB");
            // Stores the getColumnFeild slots: COLNAMES into EXPFIELDS, COLCNNAMES into
            // FIELLDNAMES and IMPFIELDS into IMPFIELDS, for the row matching DIM_ID and VIEW_NAME.
            pstmt = conn
                    .prepareStatement("update DIM_TABLE set EXPFIELDS=?,FIELLDNAMES=?,IMPFIELDS=? where DIM_ID= ? and VIEW_NAME= ?");

            pstmt.setString(1, params[2]);
            pstmt.setString(2, params[3]);
            pstmt.setString(3, params[4]);
            pstmt.setString(4, params[0]);
            pstmt.setString(5, params[1]);
            result = pstmt.execute();

            // Overwrites the execute() result, so true means only that the statement ran without
            // throwing, whether or not any row matched; any exception leaves false.
            result = true;

        } catch (Exception e) {
        } finally {
            if (rst != null) {
                rst.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }

        return result;
    }

    /**
     * <p/>
     * 方法名称: public static List<String[]> getForMapList</>
     * 方法描述: 解析出DIMID和viewname 返回List
     * @param sql
     * @return List<String[]> 0 DIM_ID 1 viewname
     * @throws Exception 数据库异常
     */
    public static List<String[]> getForMapList(String sql) throws Exception {

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rst = null;
        List list = new ArrayList();
        // A null or blank query returns an empty list.
        if (sql == null || sql.trim().equals("")) {
            log.debug("解析sql出错,传入的sql为空或 :" + sql);
            return list;
        }
        try {

            conn = MainParser.getConnection("defaultDB");
            pstmt = conn.prepareStatement(sql);
            rst = pstmt.executeQuery();

            // The caller's SQL must expose DIM_ID and VIEW_NAME columns; each row becomes the
            // two-element pair that getColumnFeild accepts.
            while (rst.next()) {
                String[] temp = new String[2];
                temp[0] = rst.getString("DIM_ID");
                temp[1] = rst.getString("VIEW_NAME");
                list.add(temp);

            }

        } catch (SQLException e) {
            // On SQLException the pairs read so far are returned.
            log.debug("发生错误 :" + e.getMessage());
        } finally {
            if (rst != null) {
                rst.close();
            }

            if (pstmt != null) {
                pstmt.close();
            }
        }

        return list;
    }

    /**
     * <p/>
     * 方法名称: public String Start</>
     * 方法描述: 开始维度表处理.
     * @param subtype 处理类型
     * @param objdefSql 查询DIM_ID和VIEW_NAME的sql
     * @return String
     */
    public static String Start(String subtype, String objdefSql) {
        try {
            System.out.println("开始维度表处理:subtype=" + subtype + ",objdefSql="
                    + objdefSql);
            List list = getForMapList(objdefSql);
            // -获取Column表
            for (int i = 0; i < list.size(); i++) {
                String[] temp = (String[]) list.get(i);
                // DIM_ID->temp[0]
                // DATANAME-> temp[1]
                String[] LgetColumnFeild = getColumnFeild(temp);
                boolean updateresult = false;
                // dimupcfg (对dim_table做结构配置处理)
                if ((subtype.equalsIgnoreCase("dimupcfg"))
                        || (subtype.equalsIgnoreCase("dimupall"))) {
                    updateresult = updateDIMTables(LgetColumnFeild);
                    if (updateresult) {
                        System.out.println("DIM_TABLE表更新成功!");
                    }
                }
                // (dimupdata (采集dim数据))
                if ((subtype.equalsIgnoreCase("dimupdata"))
                        || (subtype.equalsIgnoreCase("dimupall"))) {
                    // View rows come from the DWDB source and are inserted into DIMENSION on
                    // defaultDB.
                    updateresult = updateDIMENSION(LgetColumnFeild, "DWDB");
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining pairs; "0" is returned either way.
            e.printStackTrace();
        }
        return "0";
    }

    public static void main(String[] args) {
    }
}
