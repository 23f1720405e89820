/*
 * Reads table, column and view metadata from a source database and stores it in a target metadata
 * store through targetJdbcTemplate; subclasses supply the source readers. start drives one run:
 * initConfig builds both templates and sets sourceDatabaseName, which every later query uses as
 * the dbname key, and the version row is reset and re-created. After the three reads, each staging
 * table (tableall_cj, columnall_cj, dag_clt_views) has its rows for that dbname flagged
 * islatest='no' before this run's rows go in with 'yes'. Staged rows are then merged into
 * tablefile, column_val and tableview, and the version row is marked complete.
 */
package com.jalnovia.dacp.me.collection.reldb;

import com.jalnovia.dacp.me.base.common.DateHelper;
import com.jalnovia.dacp.me.base.common.StringHelper;
import com.jalnovia.dacp.me.collection.reldb.model.CollectionConfig;
import com.jalnovia.dacp.me.collection.reldb.model.Column;
import com.jalnovia.dacp.me.collection.reldb.model.ColumnValcj;
import com.jalnovia.dacp.me.collection.reldb.model.ColumnValcjWrap;
import com.jalnovia.dacp.me.collection.reldb.model.DagCltViews;
import com.jalnovia.dacp.me.collection.reldb.model.DagCltViewsWrap;
import com.jalnovia.dacp.me.collection.reldb.model.Table;
import com.jalnovia.dacp.me.collection.reldb.model.TableAllcj;
import com.jalnovia.dacp.me.collection.reldb.model.TableAllcjWrap;
import com.jalnovia.dacp.me.collection.reldb.model.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The protected fields are assigned by initConfig at the start of each start call and read by
 * every later step.
 */
public abstract class CollectionService {
    public static Logger log = LoggerFactory.getLogger(CollectionService.class);
    protected JdbcTemplate sourceJdbcTemplate;
    protected JdbcTemplate targetJdbcTemplate;
    protected String sourceDatabaseName;
    protected String condition;

    /**
     * Order matters: resetVersion runs before initCollectStatus so the new version row is the only
     * one left with islatest='yes'. initCollectStatus runs before any save because it puts on cfg
     * the collect number and time that every staged row records. All three source reads finish
     * before anything is written to staging. Any exception is printed and rethrown, so the version
     * row keeps the status it was created with.
     */
    public void start(CollectionConfig cfg) throws Exception {
        try {
            log.info("---初始化数据源---");
            initConfig(cfg);
            // 重置版本最新标志
            resetVersion(sourceDatabaseName);
            // 初始化采集版本
            initCollectStatus(cfg);

            log.info("---采集表信息---");
            List<Table> tables = getSourceTables(cfg);
            log.info("---采集字段信息---");
            List<Column> columns = getSourceColumns(cfg);
            log.info("---采集视图信息---");
            List<View> views = getSourceViews(cfg);
            log.info("---存表信息---");
            // Earlier rows for this dbname are flagged before inserting, so only this run's rows
            // carry islatest='yes'; reversing the order would flag the new rows too.
            resetTabs(sourceDatabaseName);
            saveTables(cfg, tables);

            log.info("---存字段信息---");
            resetCols(sourceDatabaseName);
            saveColumns(cfg, columns);

            log.info("---存视图信息---");
            resetViews(sourceDatabaseName);
            saveViews(cfg, views);
            // 判断当前数据源是否第一次采集
            if (isFirstCollect(sourceDatabaseName)
                    || "y".equalsIgnoreCase(cfg.getIsMergeCollect())) {
                // 将明细表信息合并到标准表
                log.info("---合并操作---");
                // Runs when tablefile has no row for this dbname yet, or when cfg asks for a merge
                // with 'y' in any letter case; mergetTab itself skips model tables already in
                // tablefile.
                mergetTab(sourceDatabaseName, cfg.getCollectNo());
            }
            if (isFirstCollectInView(sourceDatabaseName)
                    || "y".equalsIgnoreCase(cfg.getIsMergeCollect())) {
                // 将明细表信息合并到标准表
                log.info("---合并操作---");
                // Same rule for views, tested against tableview, so the table and view merges are
                // decided independently.
                mergetView(sourceDatabaseName, cfg.getCollectNo());
            }
            log.info("---执行完毕---");
            // 将版本信息修改
            cfg.setCollectStatus("complete");
            // Matched by the collect number, which initCollectStatus used as the version row's
            // xmlid.
            updateCollectStatus(cfg);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    /**
     * Each connection needs all four settings to pass StringHelper.check. When one fails, only an
     * error is logged, that template field is not assigned, and the run goes on.
     */
    private void initConfig(CollectionConfig cfg) throws Exception {
        try {
            String sourDriverClass = cfg.getSourDriverClass();
            String sourUrl = cfg.getSourUrl();
            String sourUsername = cfg.getSourUsername();
            String sourPassword = cfg.getSourPassword();

            if (StringHelper.check(sourDriverClass)
                    && StringHelper.check(sourUrl)
                    && StringHelper.check(sourUsername)
                    && StringHelper.check(sourPassword)) {
                DataSource sourDs = DataSourceHelper.getInstance()
                        .getDataSource(sourDriverClass, sourUrl, sourUsername,
                                sourPassword);
                this.sourceJdbcTemplate =  new JdbcTemplate(sourDs);
            } else {
                log.error("数据源未正确配置");
            }
            
            if (cfg.isUseMetaDataBase()) {// 是否采集数据到本系统元数据
                // The tar* settings are ignored here; the target is a project JdbcTemplate
                // subclass built with no arguments.
                this.targetJdbcTemplate = new com.jalnovia.dacp.jdbc.JdbcTemplate();
            } else {
                String driverClass = cfg.getTarDriverClass();
                String url = cfg.getTarUrl();
                String username = cfg.getTarUsername();
                String password = cfg.getTarPassword();

                if (StringHelper.check(driverClass) && StringHelper.check(url)
                        && StringHelper.check(username)
                        && StringHelper.check(password)) {
                    DataSource targetDs = DataSourceHelper.getInstance()
                            .getDataSource(driverClass, url, username, password);
                    targetJdbcTemplate = new JdbcTemplate(targetDs);
                } else {
                    log.error("目标源未正确配置");
                }
            }

            // Set last; it becomes the dbname value in every reset, insert and merge query of the
            // run.
            sourceDatabaseName = cfg.getSourceDatabaseName();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * start calls these three in this order, after the version row is written and before any
     * staging table is touched.
     */
    protected abstract List<Table> getSourceTables(CollectionConfig cfg)
            throws Exception;

    protected abstract List<Column> getSourceColumns(CollectionConfig cfg)
            throws Exception;

    protected abstract List<View> getSourceViews(CollectionConfig cfg)
            throws Exception;

    /**
     * Inserts one tableall_cj row per table in batches, with 14 values in the SQL's column order.
     * xmlid comes from getXmlid, and modeltab from StringHelper.getModelTabName applied to the
     * table name.
     */
    private void saveTables(CollectionConfig cfg, List<Table> tabs)
            throws Exception {
        try {
            String sql = "insert into tableall_cj(xmlid,dbname,schema_name,modeltab,dataname,"
                    + "datatype,rownum_val,eff_date,state_date,collectno,collecttime,islatest,data_size,DATACNNAME) "
                    + "values (?,?,?,?,? ,?,?,?,?,? ,?,?,?,?)";

            List<Object[]> params = new ArrayList<Object[]>();
            for (int i = 0; i < tabs.size(); i++) {
                Table tab = tabs.get(i);
                List param = new ArrayList();
                String xmlid = getXmlid(tab.getName(), tab.getSchema(),
                        sourceDatabaseName);
                param.add(xmlid);
                param.add(sourceDatabaseName);
                param.add(tab.getSchema());
                param.add(StringHelper.getModelTabName(tab.getName()));
                param.add(tab.getName());
                param.add(tab.getTabletype());
                param.add(tab.getRows());
                param.add(tab.getCreateTime());
                param.add(tab.getUpdateTime());
                param.add(cfg.getCollectNo());
                param.add(cfg.getCollectTime());
                param.add("yes");
                param.add(tab.getDataSize());
                param.add(tab.getCnname());
                params.add(param.toArray());

                // Flushes when i is a nonzero multiple of 50. For 120 tables, the first batch
                // holds indexes 0 to 50 (51 rows), the second 51 to 100 (50 rows), and the last 19
                // go in the flush after the loop.
                if (i != 0 && i % 50 == 0) {
                    targetJdbcTemplate.batchUpdate(sql, params);
                    params.clear();
                }
            }
            // Sends the partial last batch, including whole lists shorter than 51; an empty list
            // sends nothing.
            if (!params.isEmpty()) {
                targetJdbcTemplate.batchUpdate(sql, params);
                params.clear();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Same batching as saveTables. The xmlid is built from the owning table, so every column
     * shares its table's xmlid, which links columnall_cj rows to tableall_cj rows. Only the
     * collect number is stored, not the collect time.
     */
    private void saveColumns(CollectionConfig cfg, List<Column> cols)
            throws Exception {
        try {
            String sql = "insert into columnall_cj(xmlid,dbname,schema_name,modeltab,dataname,colname,"
                    + "datatype,col_length,default_value,colcnname,col_seq,isnullable,collectno,islatest)"
                    + "values(?,?,?,?,?, ?,?,?,?,? ,?,?,?,?)";

            List<Object[]> params = new ArrayList<Object[]>();
            for (int i = 0; i < cols.size(); i++) {
                Column col = cols.get(i);
                List param = new ArrayList();

                String xmlid = getXmlid(col.getTablename(), col.getSchema(),
                        sourceDatabaseName);
                param.add(xmlid);
                param.add(sourceDatabaseName);
                param.add(col.getSchema());
                param.add(StringHelper.getModelTabName(col.getTablename()));
                param.add(col.getTablename());
                param.add(col.getColname());
                param.add(col.getDataType());
                param.add(col.getLength());
                param.add(col.getDefaultValue());
                param.add(col.getColcnname());
                param.add(col.getOrder());
                param.add(col.getIsNull());
                param.add(cfg.getCollectNo());
                param.add("yes");
                params.add(param.toArray());

                if (i != 0 && i % 50 == 0) {
                    targetJdbcTemplate.batchUpdate(sql, params);
                    params.clear();
                }
            }
            if (!params.isEmpty()) {
                targetJdbcTemplate.batchUpdate(sql, params);
                params.clear();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    /**
     * Unlike tables and columns, each view gets a fresh dashless random UUID as xmlid, so the same
     * view gets a new key every run; mergetView later copies that key into tableview.
     */
    private void saveViews(CollectionConfig cfg, List<View> views)
            throws Exception {
        try {
            String sql = "insert into dag_clt_views(clt_no,clt_time,table_catalog,table_schema,"
                    + "table_name,view_definition,check_option,is_updatable,definer,security_type,"
                    + "character_set_client,collation_connection,islatest,dbname,xmlid) "
                    + "values (?,?,?,?,? ,?,?,?,?,? ,?,?,?,?,?)";

            List<Object[]> params = new ArrayList<Object[]>();
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                List param = new ArrayList();
                String xmlid = UUID.randomUUID().toString()
                        .replaceAll("-", "");
                param.add(cfg.getCollectNo());
                param.add(cfg.getCollectTime());
                param.add(view.getTableCatalog());
                param.add(view.getTableSchema());
                param.add(view.getTableName());
                param.add(view.getViewDefinition());
                param.add(view.getCheckOption());
                param.add(view.getIsUpdatable());
                param.add(view.getDefiner());
                param.add(view.getSecurityType());
                param.add(view.getCharacterSetClient());
                param.add(view.getCollationConnection());
                param.add("yes");
                param.add(sourceDatabaseName);
                param.add(xmlid);
                params.add(param.toArray());

                if (i != 0 && i % 50 == 0) {
                    targetJdbcTemplate.batchUpdate(sql, params);
                    params.clear();
                }
            }
            if (!params.isEmpty()) {
                targetJdbcTemplate.batchUpdate(sql, params);
                params.clear();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    /**
     * True when tablefile holds no row for dbname, that is, no table merge has been stored for
     * that database yet.
     */
    public boolean isFirstCollect(String dbname) {
        boolean flag = false;
        String sql = "select count(1) from tablefile where dbname = ?";
        int n = targetJdbcTemplate.queryForObject(sql, int.class, dbname);
        if (n == 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Same test against tableview, used to decide the view merge.
     */
    public boolean isFirstCollectInView(String dbname) {
        boolean flag = false;
        String sql = "select count(1) from tableview where dbname = ?";
        int n = targetJdbcTemplate.queryForObject(sql, int.class, dbname);
        if (n == 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Reads this collect's tableall_cj rows for dbname and keeps those whose DATANAME equals the
     * largest DATANAME of some MODELTAB/DBNAME/SCHEMA_NAME group. It drops those whose MODELTAB
     * already appears as a DATANAME in tablefile. Each kept table has its columnall_cj rows
     * fetched and is written by insertTab. Example: staged tables T_A_1 and T_A_2 with the same
     * model table and schema give only T_A_2 merged, with its own columns.
     */
    public void mergetTab(String dbname, String bacthno) throws Exception {
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select XMLID,DBNAME,MODELTAB,DATANAME,DATACNNAME,SCHEMA_NAME,"
                    + "EFF_DATE,ROWNUM_VAL from tableall_cj ");
            sql.append(" WHERE dbname=? " + "and collectno=? ");
            sql.append(" and DATANAME IN(" + "select max(dataname) "
                    + "from tableall_cj WHERE DBNAME = ? "
                    + "and collectno=? "
                    + "group by MODELTAB,DBNAME,SCHEMA_NAME) ");
            sql.append(" AND MODELTAB not IN (select dataname from tablefile WHERE dbname=? )");
            String sqlcol = "select XMLID,DATANAME,MODELTAB,DBNAME,SCHEMA_NAME,colname,"
                    + "colcnname,DATATYPE,col_length,isnullable,col_seq,default_value FROM columnall_cj "
                    + "where DBNAME=? and DATANAME = ? and SCHEMA_NAME=? and collectno=? ";

            // The five placeholders bind in order of appearance: dbname and batch number for the
            // outer filter, again for the subquery, then dbname for the tablefile exclusion.
            List<TableAllcj> tabs = targetJdbcTemplate.query(sql.toString(),
                    new Object[] { dbname, bacthno, dbname, bacthno, dbname },
                    new TableAllcjWrap());
            for (int i = 0; i < tabs.size(); i++) {
                TableAllcj tab = tabs.get(i);
                List param = new ArrayList();
                param.add(tab.getDbname());
                param.add(tab.getDataname());
                param.add(tab.getSchema_name());
                param.add(bacthno);
                // One column query per kept table, matched on name, schema and batch number, so
                // columns staged by earlier runs are not mixed in.
                List<ColumnValcj> cols = targetJdbcTemplate.query(
                        sqlcol.toString(), param.toArray(),
                        new ColumnValcjWrap());
                this.insertTab(tab, cols);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            log.info("合并到tablefile异常");
            throw ex;
        }

    }

    /**
     * Works like mergetTab for views. It takes this collect's dag_clt_views rows for dbname and
     * skips names already present as view_name in tableview for the same database. Each remaining
     * view is inserted through insertView.
     */
    public void mergetView(String dbname, String bacthno) throws Exception {
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT XMLID,DBNAME,TABLE_NAME,TABLE_SCHEMA,VIEW_DEFINITION FROM dag_clt_views ");
            sql.append(" WHERE dbname=? " + "AND clt_no=? ");
            sql.append(" AND TABLE_NAME IN(" + "SELECT MAX(table_name) "
                    + "FROM dag_clt_views WHERE DBNAME = ? "
                    + "AND clt_no=? "
                    + "GROUP BY TABLE_NAME,DBNAME,TABLE_SCHEMA) ");
            sql.append(" AND TABLE_NAME NOT IN (SELECT view_name FROM tableview WHERE dbname=?)");

            List<DagCltViews> views = targetJdbcTemplate.query(sql.toString(),
                    new Object[] { dbname, bacthno, dbname, bacthno, dbname },
                    new DagCltViewsWrap());
            for (int i = 0; i < views.size(); i++) {
                DagCltViews view = views.get(i);

                this.insertView(view);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            log.info("合并到tableview异常");
            throw ex;
        }

    }

    /**
     * Copies one staged view into tableview, reusing its staged xmlid, with DATATYPE fixed to 'V'
     * and an empty TABNAME.
     */
    public void insertView(DagCltViews view) throws Exception {
        try {

            final StringBuffer in_view = new StringBuffer();
            List param = new ArrayList();
            in_view.append("INSERT INTO tableview(XMLID,DBNAME,VIEW_NAME,SCHEMA_NAME,"
                    + "VIEW_SQL,DATATYPE,TABNAME)");
            in_view.append(" VALUES(?,?,?,?,?, ?,?)");

            param.add(view.getXmlid());
            param.add(view.getDbname());
            param.add(view.getTableName());
            param.add(view.getTableSchema());
            param.add(view.getViewDefinition());
            param.add("V");
            param.add("");
            targetJdbcTemplate.update(in_view.toString(), param.toArray());
            param.clear();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    /**
     * Writes one tablefile row under a new dashless UUID, then one column_val row per column under
     * the same UUID, so the UUID links a table to its columns. DATANAME holds the upper-cased
     * model table name, which mergetTab's exclusion later compares against. fieldnum is the column
     * count, and EFF_DATE is reused as state_date. Each row is a separate update.
     */
    public void insertTab(TableAllcj tab, List<ColumnValcj> cols)
            throws Exception {
        try {

            final StringBuffer in_tab = new StringBuffer();
            final StringBuffer in_col = new StringBuffer();
            List param = new ArrayList();
            List paramcol = new ArrayList();
            in_tab.append("INSERT INTO tablefile(XMLID,DATANAME,DATACNNAME,SCHEMA_NAME,"
                    + "DATATYPE,DBNAME,ROWNUM_VAL,EFF_DATE,CREATER,fieldnum,state_date,topiccode)");
            in_tab.append(" VALUES(?,?,?,? ,?,?,?,?, ?,?,?,?)");

            in_col.append("INSERT INTO column_val(xmlid,dataname,colname,colcnname,datatype,"
                    + "length,isnullable,col_seq,default_value)");
            in_col.append(" VALUES(?,?,?,? ,?,?,?,?, ?)");
            // 获取UUID

            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            // 录入tablefile
            param.add(uuid);
            param.add(tab.getModeltab().toUpperCase());
            param.add(tab.getDatacnname());
            param.add(tab.getSchema_name());
            param.add("");
            param.add(tab.getDbname());
            param.add(tab.getRownum_val());
            param.add(tab.getEff_date());
            param.add("sys");
            param.add(cols.size());
            param.add(tab.getEff_date());
            param.add("");
            targetJdbcTemplate.update(in_tab.toString(), param.toArray());

            // 录入column_val
            for (int i = 0; i < cols.size(); i++) {
                ColumnValcj col = cols.get(i);
                // paramcol is reused across iterations and cleared after each update, so every
                // insert gets exactly nine values.
                paramcol.add(uuid);
                paramcol.add(col.getModeltab().toUpperCase());
                paramcol.add(col.getColname());
                paramcol.add(col.getColcnname());
                paramcol.add(col.getDatatype());
                paramcol.add(col.getCol_length());
                paramcol.add(col.getIsnullable());
                paramcol.add(col.getCol_seq());
                paramcol.add(col.getDefault_value());
                targetJdbcTemplate
                        .update(in_col.toString(), paramcol.toArray());
                paramcol.clear();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    /**
     * 生成xmlid
     * 
     * @param dataname
     * @param schemaname
     * @param dbname
     */
    public String getXmlid(String dataname, String schemaname, String dbname) {
        // Joins the parts with '-': ("salesdb", "public", "orders") gives "salesdb-public-orders",
        // while a null or empty schema gives "salesdb-orders". The result depends only on these
        // names, so a table keeps the same xmlid across runs.
        String xmlid = dbname;
        if (!"".equals(schemaname) && schemaname != null)// schemaName关联不一定有值
            xmlid += "-" + schemaname;
        xmlid += "-" + dataname;
        return xmlid;
    }

    /**
     * 重置tableall_cj采集信息的最新状态
     */
    public void resetTabs(String dbname) {
        // Covers every staged table row of the database from all earlier collect numbers, not only
        // the previous run.
        String sql = "update tableall_cj set islatest='no' "
                + "where dbname=?";
        targetJdbcTemplate.update(sql, dbname);
    }

    /**
     * 重置columnall_cj采集信息的最新状态
     */
    public void resetCols(String dbname) {
        String sql = "update columnall_cj set islatest='no' "
                + "where dbname=?";
        targetJdbcTemplate.update(sql, dbname);
    }

    /**
     * 重置数据库dag_clt_views标准库信息的最新状态
     */
    public void resetViews(String dbname) {
        String sql = "update dag_clt_views set islatest='no' "
                + "where dbname=?";
        targetJdbcTemplate.update(sql, dbname);
    }

    /**
     * 重置版本信息
     */
    public void resetVersion(String dbname) {

        // 版本表dag_clt_version islatest为"yes"改为"no"
        String cltsql = "update dag_clt_version set islatest='no' where dbname=? ";

        // Touches all earlier version rows for this database, whatever their collect status.
        targetJdbcTemplate.update(cltsql, dbname);

    }

    /**
     * Creates this run's collect number (unless the caller set one) and start time on cfg, then records the run in
     * dag_clt_version with analysisstatus 'waiting'.
     */
    private void initCollectStatus(CollectionConfig cfg) throws Exception {
        try {

            // The caller's collect number is kept when StringHelper.check accepts it; otherwise a
            // dashless random UUID is used. Both values are written back to cfg for the save and
            // merge steps.
            String bacthno = StringHelper.check(cfg.getCollectNo()) ? cfg.getCollectNo()
                    : UUID.randomUUID().toString().replace("-", "");
            // The same string is later stored in tableall_cj.collecttime and
            // dag_clt_views.clt_time.
            String collecttime = DateHelper.dateToString(new Date(),
                    "yyyy-MM-dd HH:mm:ss");
            cfg.setCollectNo(bacthno);
            cfg.setCollectTime(collecttime);

            // 采集版本信息保存到目标库
            String sql = "insert INTO dag_clt_version("
                    + "xmlid,dbname,operatetime,opertor,collectstatus,analysisstatus,islatest"
                    + ")" + "VALUES(?,?,?,?,?," + "?,?)";
            List param = new ArrayList();
            param.add(cfg.getCollectNo());
            param.add(cfg.getSourceDatabaseName());
            param.add(cfg.getCollectTime());
            param.add(cfg.getOperator());
            // Stores whatever status cfg holds now; start replaces it with 'complete' only after
            // every step succeeds.
            param.add(cfg.getCollectStatus());
            param.add("waiting");
            param.add("yes");
            targetJdbcTemplate.update(sql, param.toArray());

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Updates only the version row whose xmlid is the collect number, leaving islatest and
     * analysisstatus as they are.
     */
    private void updateCollectStatus(CollectionConfig cfg) throws Exception {
        try {

            String sql = "update dag_clt_version set collectstatus=? "
                    + " where xmlid=? ";
            List param = new ArrayList();
            param.add(cfg.getCollectStatus());
            param.add(cfg.getCollectNo());
            targetJdbcTemplate.update(sql, param.toArray());

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

}
