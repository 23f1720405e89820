/*
 * Copies HBase region and column-family metadata, read from the meta table named by the helper,
 * into a relational target table through JdbcTemplate. Each migrate method can first empty the
 * target, learns its columns from an empty query, builds a positional insert from them, and writes
 * rows in batches of 100 plus a final partial batch. Insert columns follow the target's metadata
 * order while values are added in a fixed order, so the target's column order must match the
 * argument order. Both return a map holding a result code ("200" on success, 201 to 204 by
 * exception type), a message and two counts.
 */
package com.jalnovia.dacp.me.collection.hbase;

import com.jalnovia.dacp.jdbc.JdbcTemplate;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HRegionInfo;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.exceptions.DeserializationException;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.JdbcUtils;

public class HbaseMigration {
	private static Logger LOG = LoggerFactory.getLogger(HbaseMigration.class);


	/**
	 * Writes one target row per meta-table row, that is per region, with nine values in this
	 * order: table name, server, region name, server start time, open sequence number, start key,
	 * end key, encoded name, region creation time. Only MasterNotRunningException,
	 * ZooKeeperConnectionException and other IOExceptions become result codes. Any other exception
	 * leaves the method.
	 */
	public HashMap<String,Object> migrateTableInfoSql(String host_address, final String host_port, final String migInTabname, final String targetDs,final boolean isTruncateMigInTabname){
		JdbcTemplate targJt = new JdbcTemplate(targetDs);
		int successCount = 0;
		int sourceCount = 0;
		String resultMessage = "";
		String resultCode = "";
		HashMap<String,Object> map = new HashMap<String,Object>();
		final HbaseConnectHelper  hbaseConnHelper = new HbaseConnectHelper(host_address,host_port);
		 try {
			 // The delete runs before HBase is contacted, so a later failure still leaves the
			 // target table emptied.
			 if(isTruncateMigInTabname) {
				 targJt.update("delete from "+migInTabname);
			 }
			 HTable table = new HTable(hbaseConnHelper.getConfiguration(), hbaseConnHelper.getHBASE_META_TABLE());
			 Scan scan = new Scan();
			 ResultScanner results = table.getScanner(scan);
			 // An empty column filter keeps every target column, and the insert is built over all
			 // of them.
			 Map<String, Integer> targetColumnsMap = getTargetColumnsMap(targJt, migInTabname, "");
			 String sql = spliceInsertSql(targetColumnsMap, migInTabname);
			 List<Object[]> batchArgs = new ArrayList<Object[]>(100);
			 // sourceCount and successCount both rise once per row here, so after a full run they
			 // are equal.
			 for (Result result : results) {
				 // Any field whose qualifier is absent from the row stays an empty string and is
				 // stored as an empty byte array.
				 String table_name = ""; //属于哪张表
				 String server = "";		   //  执行该表的server	   
				 String regionname = "";	     //  表名+系统时间水印
				 String serverstartcode = "";	  //  系统时间水印
				 String seqnumDuringOpen = ""; 
				 String startkey = "";			 //  开始RowKey范围
				 String endkey = ""; 			 //  结束RowKey范围
				 String encode = ""; 			 //  Region编码名
				 String regionId = "";           //  创建时间
				 List<Object> args = new ArrayList<Object>();
				 sourceCount += 1;
					 for(Cell rowKV:result.rawCells()){  
						  String qualifier = new String( CellUtil.cloneQualifier(rowKV),"UTF-8");
						    HRegionInfo info=null;
						 		if(qualifier != null&&qualifier.equals("regioninfo")){
						 			try {
										info = HRegionInfo.parseFrom(CellUtil.cloneValue(rowKV));
									} catch (DeserializationException e) {
										e.printStackTrace();
									}
										// The region id is read as epoch milliseconds and
										// formatted in the JVM's default time zone.
										long dd=info.getRegionId();
										SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										regionId = formatter.format(new Date(dd));
										table_name = new String(info.getTableName(),"UTF-8");
										startkey = new String(info.getStartKey(),"UTF-8");
										endkey = new String(info.getEndKey(),"UTF-8");
										encode = info.getEncodedName();
										// The region name comes from the meta row key, not from
										// the parsed HRegionInfo.
										regionname = new String(rowKV.getRow(),"UTF-8");
								}else if(qualifier != null&&qualifier.equals("server")){
									server = new String(CellUtil.cloneValue(rowKV),"UTF-8");
								} else if (qualifier != null && qualifier.equals("seqnumDuringOpen")) {
									// Bytes.toLong reads the first eight bytes as a big-endian
									// long.
									long ret = Bytes.toLong(CellUtil.cloneValue(rowKV));
									seqnumDuringOpen = String.valueOf(ret); 
								}else if(qualifier != null &&qualifier.equals("serverstartcode")){
										long  ret = Bytes.toLong(CellUtil.cloneValue(rowKV));
										SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										serverstartcode= formatter.format(new Date(ret));	   
							}
						 }
					 // String.getBytes uses the platform default charset, and every value is bound
					 // as a byte array rather than as text.
					 args.add(table_name.getBytes());
					 args.add(server.getBytes());
					 args.add(regionname.getBytes());
					 args.add(serverstartcode.getBytes());
					 args.add(seqnumDuringOpen.getBytes());
					 args.add(startkey.getBytes());
					 args.add(endkey.getBytes());
					 args.add(encode.getBytes());
					 args.add(regionId.getBytes());
					 batchArgs.add(args.toArray());
					 successCount++;
					 // Example with 250 regions: batches are sent at 100 and at 200, and the last
					 // 50 are sent after the loop.
					 if (successCount % 100 == 0) {
						 targJt.batchUpdate(sql, batchArgs);
						 batchArgs.clear();
					 }	
			 }
			 // Sends whatever the loop left after its last full batch of 100.
			 if (batchArgs.size() > 0) targJt.batchUpdate(sql, batchArgs);
			 resultMessage = "表信息采集成功，成功插入表中的记录为："+successCount+"行";
			 resultCode = "200";
		} catch(MasterNotRunningException e){
			 e.printStackTrace();
			 resultMessage = "采集表信息失败,失败原因为："+ e.getMessage();
			 resultCode = "201";
		}catch (ZooKeeperConnectionException e) {
			 e.printStackTrace();
			 resultMessage = "采集表信息失败,失败原因为："+ e.getMessage();
			 resultCode = "202";
		} catch (IOException e) {
			e.printStackTrace();
			resultMessage = "采集表信息失败,失败原因为："+ e.getMessage();
			resultCode = "203";
		}
		 map.put("resultCode", resultCode);
		 map.put("resultMessage", resultMessage);
		 map.put("successCount", successCount);
		 map.put("sourceCount", sourceCount);
		 return map;
	}
	/**
	 * Writes one target row for each column family of each distinct table found in the meta table.
	 * Each row has thirteen values in the order they are added below. Deserialization failures are
	 * caught here as code "204". In the region method above they are only printed.
	 */
	public HashMap<String,Object> migrateColumnsInfoSql(String host_address, final String host_port, final String migInTabname
			,final String targetDs,final boolean isTruncateMigInTabname) {
		JdbcTemplate targJt = new JdbcTemplate(targetDs);
		int successCount = 0;
		String resultMessage = "";
		String resultCode = "";
		int sourceCount = 0;
		HashMap<String,Object> map = new HashMap<String, Object>();
		final HbaseConnectHelper  hbaseConnHelper = new HbaseConnectHelper(host_address,host_port);
		 try {
			 if(isTruncateMigInTabname) {
				 targJt.update("delete from "+migInTabname);
			 }
		 HTable table = new HTable(hbaseConnHelper.getConfiguration(), hbaseConnHelper.getHBASE_META_TABLE());
		 Scan scan = new Scan();
		 ResultScanner results = table.getScanner(scan);
		 Map<String, Integer> targetColumnsMap = getTargetColumnsMap(targJt, migInTabname, "");
		 String sql = spliceInsertSql(targetColumnsMap, migInTabname);
		 List<Object[]> batchArgs = new ArrayList<Object[]>(100);
		 // The meta table holds one row per region, so a table with several regions would
		 // otherwise have its families written several times.
		 Set<String> collectedTables = new HashSet<String>();
		 for (Result result : results) {
			 String table_name = "";
			 for(Cell rowKV:result.rawCells()){
				 String qualifier = new String( CellUtil.cloneQualifier(rowKV),"UTF-8");
				 HRegionInfo info = null;
					 if(qualifier != null&&qualifier.equals("regioninfo")){
						 info = HRegionInfo.parseFrom(CellUtil.cloneValue(rowKV));
						 table_name = new String(info.getTableName(),"UTF-8");
						 // Set.add returns false for a table already seen, so its remaining
						 // regions add no rows.
						 if (!collectedTables.add(table_name)) {
							 continue;
						 }
						 // A new HBaseAdmin is created for each distinct table, and its descriptor
						 // supplies the column families.
						 HBaseAdmin admin = new HBaseAdmin(hbaseConnHelper.getConfiguration());
						 HTableDescriptor tableDescriptor = admin.getTableDescriptor(Bytes.toBytes(table_name));
						 admin.getTableDescriptor(Bytes.toBytes(table_name));
						 admin.getTableRegions(Bytes.toBytes(table_name));
						 HColumnDescriptor [] columnFamilies = tableDescriptor.getColumnFamilies();
					 	 for(HColumnDescriptor d:columnFamilies){
					 		// Here sourceCount counts column families, not meta rows, so on
					 		// success it equals successCount.
					 		sourceCount = sourceCount + 1;
					 		 List<Object> args = new ArrayList<Object>();
					 		 args.add(table_name.getBytes());
					 		 args.add(d.getNameAsString().getBytes());
					 		 args.add(d.getBloomFilterType().name().getBytes());
					 		 args.add(d.getDataBlockEncodingOnDisk().name().getBytes());
					 		 // Numeric and boolean settings become strings before encoding. For
					 		 // example, a max-versions value of 3 is stored as the bytes of "3".
					 		 args.add((d.getMaxVersions()+"").getBytes());
					 		 args.add((d.isInMemory()+"").getBytes());
					 		 args.add(String.valueOf(d.getKeepDeletedCells()).getBytes());
					 		 args.add(d.getDataBlockEncoding().name().getBytes());
					 		 args.add(d.getCompression().getName().getBytes());
					 		 args.add((d.getTimeToLive()+"").getBytes());
					 		 args.add((d.getMinVersions()+"").getBytes());
					 		 args.add((d.isBlockCacheEnabled()+"").getBytes());
					 		 args.add((d.getBlocksize()+"").getBytes());
							 batchArgs.add(args.toArray());
							 successCount ++;
							 // This uses the same batching as the region method: a flush at every
							 // 100th row, and the remainder is sent after the scan.
							 if (successCount % 100 == 0) {
								 targJt.batchUpdate(sql, batchArgs);
								 batchArgs.clear();
							 }
					 	 }
					 }
				 }
			 }
		 if (batchArgs.size() > 0) targJt.batchUpdate(sql, batchArgs);
		 resultMessage = "列族信息采集成功，成功插入表中的记录为："+successCount+"行";
		 resultCode = "200";
		} catch(MasterNotRunningException e){
			 e.printStackTrace();
			 resultCode = "201";
			 resultMessage = "列族信息采集失败，失败原因为"+e.getMessage();
		}catch (ZooKeeperConnectionException e) {
			 e.printStackTrace();
			 resultCode = "202";
			 resultMessage = "列族信息采集失败，失败原因为"+e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			resultCode = "203";
			 resultMessage = "列族信息采集失败，失败原因为"+e.getMessage();
		} catch (DeserializationException e) {
			e.printStackTrace();
			resultCode = "204";
			 resultMessage = "列族信息采集失败，失败原因为"+e.getMessage();
		}
		 map.put("resultCode", resultCode);
		 map.put("resultMessage", resultMessage);
		 map.put("successCount", successCount);
		 map.put("sourceCount", sourceCount);
		return map;
	}
	
	
    /**
     * Walks the result set's columns in source order and keeps the value of each column whose
     * lowercased name is a key of the target map. Arguments therefore follow source order, not
     * target-map order. A String headed for a BLOB target column is turned into bytes with the
     * default charset.
     */
    private List<Object> genInsertArguments(ResultSet rs, Map<String, Integer> targetColumnsMap) throws SQLException {
        List<Object> args = new ArrayList<Object>();
        ResultSetMetaData rsmd = rs.getMetaData();
        for (int i = 0; i < rsmd.getColumnCount(); i++) {
            String columnName = rsmd.getColumnName(i + 1).toLowerCase();
            if (targetColumnsMap.containsKey(columnName)) {  
                Object obj = JdbcUtils.getResultSetValue(rs, i + 1);
                if (Types.BLOB == targetColumnsMap.get(columnName)) {
                    if (obj instanceof String) {
                        obj = ((String) obj).getBytes();
                    }
                }

                args.add(obj);
            }
        }
        return args;
    }
    
    /**
     * Joins the map keys with commas in iteration order and then drops the trailing comma. For an
     * empty map, deleteCharAt(-1) throws StringIndexOutOfBoundsException.
     */
    private String spliceInsertSqlColumns(Map<String, Integer> targetColumnsMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : targetColumnsMap.entrySet()) {
            sb.append(entry.getKey()).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Example: keys a, b, c and table T give "insert into T(a,b,c) values (?,?,?)". The
     * placeholders come from the same entry set, so their count always equals the column count.
     */
    private String spliceInsertSql(Map<String, Integer> targetColumnsMap, String migInTabname) {
        StringBuilder insertSql = new StringBuilder("insert into ");

        insertSql.append(migInTabname).append("(").append(this.spliceInsertSqlColumns(targetColumnsMap)).append(") values (");

        for (@SuppressWarnings("unused") Map.Entry<String, Integer> entry : targetColumnsMap.entrySet()) {
            insertSql.append("?,");
        }
        insertSql.deleteCharAt(insertSql.length() - 1);
        insertSql.append(")");
        return insertSql.toString();
    }
    
    /**
     * Lowercases source column names. LinkedHashSet keeps their order and drops names that repeat
     * once lowercased.
     */
    private Set<String> genSourceColumnNamesSet(ResultSetMetaData rsmd) throws SQLException {
        Set<String> sourceColumnNamesSet = new LinkedHashSet<String>();
        for (int i = 0; i < rsmd.getColumnCount(); i++) {
            sourceColumnNamesSet.add(rsmd.getColumnName(i + 1).toLowerCase());
        }
        return sourceColumnNamesSet;
    }

    /**
     * The "where 1=2" condition returns no rows but still yields the target table's column
     * metadata. The map goes from lowercased column name to its java.sql.Types code. LinkedHashMap
     * keeps the table's column order, which becomes the insert column order.
     */
    private Map<String, Integer> getTargetColumnsMap(JdbcTemplate targJt, String migInTabname, final String migInColumns) {
        return (Map<String, Integer>) targJt.query("select * from " + migInTabname + " where 1=2", new ResultSetExtractor() {
            @Override
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                Set<String> migInColumnsSet = new HashSet<String>();
                // The filter is a comma-separated list. Blank entries are skipped and the rest are
                // trimmed and lowercased so they match the lowercased metadata names.
                if (null != migInColumns && migInColumns.length() > 0) {
                    String[] migInColumnsArr = migInColumns.split(",");
                    for (int i = 0; i < migInColumnsArr.length; i++) {
                        if (migInColumnsArr[i].trim().length() > 0)
                            migInColumnsSet.add(migInColumnsArr[i].trim().toLowerCase());
                    }
                }
                ResultSetMetaData rsmd = rs.getMetaData();
                Map<String, Integer> tagColumnsMap = new LinkedHashMap<String, Integer>();
                for (int i = 0; i < rsmd.getColumnCount(); i++) {
                    String key = rsmd.getColumnName(i + 1).toLowerCase();
                    // An empty filter keeps every column. Otherwise only listed columns are kept,
                    // in table order rather than list order.
                    if (migInColumnsSet.size() == 0 || migInColumnsSet.contains(key)) {
                        tagColumnsMap.put(key, rsmd.getColumnType(i + 1));
                    }
                }
                return tagColumnsMap;
            }
        });
    }
}
