/*
 * Rewrites text in two configuration tables. It loads the matching rows, replaces one marker
 * string with another in Java, and writes each row back with a batched UPDATE keyed on the row's
 * original first-column value. doUpgrade makes two passes, first with the mixed-case pair and then
 * with the upper-case pair, by reassigning the two marker fields between passes. Each pass handles
 * t_dataset_extract_mark and then t_tablelink, stopping at the first failure. changeFieldMethod
 * reads the marker fields at call time, so the order of those assignments matters.
 */
package quararix.composite.postupgrade;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.serial.SerialClob;

import org.apache.log4j.Logger;

import quararix.config.BIConfigService;
import quararix.config.ConfigDataBean;
import quararix.connectionpool.ConnectionPool;

/**
 * Replaces QUARARIX_PRESTO with QUARARIX_UNIONDB inside the listed columns of t_dataset_extract_mark and
 * t_tablelink, and moves the stored version to 0.0.115.
 */
public class PostTask_0_0_114 extends BasePostTask {
	
	private static final Logger LOG = Logger.getLogger(PostTask_0_0_114.class);
	
	/**
	 * Search text for the first pass; doUpgrade overwrites this field and the next one before the
	 * second pass, so a repeat call on the same instance only uses the upper-case pair.
	 */
	private String QUARARIX_PRESTO = "Presto";
	private String QUARARIX_UNIONDB = "QuararixUnionDB";
	
	/**
	 * Holds java.sql.Types.CLOB; each selected column's JDBC type is compared with it to decide
	 * whether the value is read and bound as a Clob rather than a String.
	 */
	private int CLOB = Types.CLOB;

	@Override
	public String getNewVersion() {
		return "0.0.115";
	}
	@Override
	public boolean doUpgrade() {
		// Any failing table in either pass makes this return false, but tables handled earlier
		// stay changed, because each changeFieldMethod call commits on its own connection.
		boolean ok = doUpDatasetExtractMark();
		if(ok){
			QUARARIX_PRESTO = "QUARARIX_PRESTO";
			QUARARIX_UNIONDB = "QUARARIX_UNIONDB";
			return doUpDatasetExtractMark();
		}
		return ok;
	}
	
	public boolean doUpDatasetExtractMark(){
		String[] parameters = {"c_id", "c_dest_ds_id"};
		String tableName = "t_dataset_extract_mark";
		// The t_tablelink rewrite runs only if this table succeeded, so the result is the first
		// failure or the t_tablelink result.
		boolean ok = changeFieldMethod(parameters, tableName);
		if(ok){
			return doUpTablelink();
		}
		return ok;
	}
	
	public boolean doUpTablelink(){
		String[] parameters = {"c_tablelinkid", "c_expression"};
		String tableName = "t_tablelink";
		return changeFieldMethod(parameters, tableName);
	}
	
	/**
	 * Returns true once the select and the batched writes commit, including when no row matched;
	 * any exception is logged and yields false. parameters needs at least one column, and its
	 * first entry must identify rows, since the UPDATE matches on that column's value as it was
	 * before the replacement.
	 */
	public boolean changeFieldMethod(String[] parameters,String tableName){
		Connection conn = null;
		boolean isAuto = true;
		PreparedStatement pstmt = null;
		PreparedStatement pst = null;
		String bstabSql = "";
		ConfigDataBean configDataBean = BIConfigService.getInstance().loadConfig(null);
		String dbType = configDataBean.getDbType();
			try {
				conn = ConnectionPool.getInstance().getConnection("DS.SYSTEM知识库");
				String parameter = "";
				String condition = "";
				String updateParm = "";
				String updateFirstParm = "";
				List<String[]> parmList = new ArrayList<String[]>();
				int i = 0;
				// For {"c_id","c_dest_ds_id"} this builds parameter "c_id, c_dest_ds_id ",
				// condition "c_id like '%Presto%' or c_dest_ds_id like '%Presto%' " and updateParm
				// "c_id=?, c_dest_ds_id =? ". updateFirstParm holds the first column, and i ends
				// as the column count.
				for (String column : parameters) {
					++i;
					if( i == parameters.length){
						if(i == 1){
							updateFirstParm = column + " =? ";
						}
						parameter += column + " ";
						condition += column + " like '%" + QUARARIX_PRESTO +"%' ";
						updateParm += column + " =? ";
					}else{
						if(i == 1){
							updateFirstParm = column + " =? ";
						}
						parameter += column + ", ";
						condition += column + " like '%"+ QUARARIX_PRESTO +"%' or ";
						updateParm += column + "=?, ";
					}

				}
				bstabSql =  "select "  + parameter + " from " + tableName ;
				boolean noWhereQuery = true;
				// These four database types get no WHERE filter, so every row is read and written
				// back; rows without the marker are rewritten unchanged.
				if(!dbType.equals("GBASE8T") && !dbType.equals("GBASE8S_V84") && !dbType.equals("KINGBASE") && !dbType.equals("KINGBASE_V8")){
					bstabSql += " where " + condition;
					noWhereQuery = false;
				}
				pstmt = conn.prepareStatement(bstabSql);
				ResultSet bsSet = pstmt.executeQuery();
				Set<Integer> isClob = new HashSet<Integer>();
				//查询 
				while(bsSet.next()){
					// Slot 0 keeps the first column's original value for the WHERE clause, and
					// slot k+1 holds column k after replacement. A key "Presto_a" and text "x
					// Presto" give ["Presto_a", "QuararixUnionDB_a", "x QuararixUnionDB"].
					String [] result = new String[i+1];
					for(int j=0 ;j<i;j++){
						ResultSetMetaData metaData = bsSet.getMetaData();
						int columnType = metaData.getColumnType(j+1);
						if(j == 0){
							if(CLOB == columnType){
								if(bsSet.getClob(j+1)!=null){
									result[j] = bsSet.getClob(j+1).getSubString(1, (int)bsSet.getClob(j+1).length());
									result[j+1] = bsSet.getClob(j+1).getSubString(1, (int)bsSet.getClob(j+1).length()).replace(QUARARIX_PRESTO, QUARARIX_UNIONDB);
								}else{
									result[j] = bsSet.getString(j+1);
									result[j+1] = bsSet.getString(j+1);
								}
								// isClob records array slots, not column numbers. A CLOB first
								// column marks both slot 0 and slot 1, even when its value is
								// null.
								isClob.add(j);
								isClob.add(j+1);
							}else{
								String parm = bsSet.getString(j+1);
								result[j] = parm;
								if(bsSet.getString(j+1)!=null){
									result[j+1] =  parm.replace(QUARARIX_PRESTO, QUARARIX_UNIONDB);
								}else{
									result[j+1] = parm;
								}
							}
						}else{
							if(CLOB == columnType){
								if(bsSet.getClob(j+1)!=null){
									result[j+1] = bsSet.getClob(j+1).getSubString(1, (int)bsSet.getClob(j+1).length()).replace(QUARARIX_PRESTO, QUARARIX_UNIONDB);
								}else{
									result[j+1] = bsSet.getString(j+1);
								}
								isClob.add(j+1);
							}else{
								String parm = bsSet.getString(j+1);
								if(bsSet.getString(j+1)!=null){
									result[j+1] =  parm.replace(QUARARIX_PRESTO, QUARARIX_UNIONDB);
								}else{
									result[j+1] = parm;
								}
							}
						}
					}
					parmList.add(result);
				}
				// Saves the connection's auto-commit setting before turning it off, so the batches
				// commit explicitly and the setting can be restored afterwards.
				isAuto = conn.getAutoCommit();
				conn.setAutoCommit(false);
				if(parmList.size() > 0){
					// Placeholders 1..n take the rewritten slots 1..n, and placeholder n+1, which
					// equals row.length, takes the original key from slot 0.
					pst = conn.prepareStatement("UPDATE " + tableName + " SET " + updateParm + " where " + updateFirstParm);
					for(int h =0;h < parmList.size();h++){
						conn.setAutoCommit(false);
						String[] row = parmList.get(h);
						// 更新
						for(int j =1;j<row.length;j++){ 
							// The parameter index equals the array slot, so the same isClob set
							// decides between Clob and String binding; a null value is bound as a
							// null Clob.
							if(isClob.contains(j)){
								if(row[j] != null){
									pst.setClob(j, new SerialClob(row[j].toCharArray()));
								}else{
									java.sql.Clob clob = null;
									pst.setClob(j, clob);
								}
							}else{
								pst.setString(j, row[j]);
							}
						}
						// 先查出来的那个主键
						if(isClob.contains(0)){
							if(row[0] != null){
								pst.setClob(row.length, new SerialClob(row[0].toCharArray()));
							}else{
								java.sql.Clob clob = null;
								pst.setClob(row.length, clob);
							}
						}else{
							pst.setString(row.length, row[0]);
						}
						pst.addBatch();
						// Only the unfiltered select commits partway. At h = 1000, 2000 and so on,
						// the rows batched so far are executed and committed, and the executeBatch
						// below sends the rest.
						if(noWhereQuery){
					        if ((h > 0) && (h % 1000 == 0)){
					        	pst.executeBatch();
					            conn.commit();
					            LOG.info("update table "+tableName+", "+h+" rows commited.");
					        }
						}
					}
					pst.executeBatch();
					conn.commit();
					// Reached only when at least one row was loaded.
					conn.setAutoCommit(isAuto);
				}
				return true;
			}catch (Exception ex) {
				LOG.error("PostTask module '"+this.getClass().getPackage().getName()+"' to "+getNewVersion()+" fail.", ex);
				return false;
			}finally{
				try {
					if(pst != null){
						pst.close();
					}
					if(pstmt != null){
						pstmt.close();
					}
					if(conn != null){
						// The saved auto-commit flag goes to rollbackUncommitted before closing. A
						// close error is printed and does not change the value already returned.
						rollbackUncommitted(conn, isAuto);
						conn.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
	}
}
