/*
 * Runs the same load, replace and batched write-back as the 0.0.114 task, but on t_filter only. It
 * first replaces the mixed-case marker, then the upper-case one after doUpgrade reassigns both
 * marker fields. changeFieldMethod selects c_filterid and c_filterexp and keeps c_filterid's
 * original value as the row key. It writes every loaded row in one batch and commits once.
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
 * Replaces QUARARIX_PRESTO with QUARARIX_UNIONDB in c_filterid and c_filterexp of t_filter, and moves the
 * stored version to 0.0.116.
 */
public class PostTask_0_0_115 extends BasePostTask {
	
	private static final Logger LOG = Logger.getLogger(PostTask_0_0_115.class);
	
	/**
	 * First-pass search text; doUpgrade replaces it and the next field with the upper-case pair
	 * before the second pass.
	 */
	private String QUARARIX_PRESTO = "Presto";
	private String QUARARIX_UNIONDB = "QuararixUnionDB";
	
	/**
	 * Compared with each column's JDBC type to choose Clob or String handling.
	 */
	private int CLOB = Types.CLOB;

	@Override
	public String getNewVersion() {
		return "0.0.116";
	}
	@Override
	public boolean doUpgrade() {
		boolean ok = doUpTablelink();
		// The upper-case pass runs only after the first pass returns true, and its result becomes
		// the method's result.
		if(ok){
			QUARARIX_PRESTO = "QUARARIX_PRESTO";
			QUARARIX_UNIONDB = "QUARARIX_UNIONDB";
			return doUpTablelink();
		}
		return ok;
	}
	
	public boolean doUpTablelink(){
		String[] parameters = {"c_filterid", "c_filterexp"};
		String tableName = "t_filter";
		return changeFieldMethod(parameters, tableName);
	}
	
	/**
	 * Returns true after the commit, or when no row matched; any exception is printed, logged and
	 * turned into false. The first listed column must identify rows, because the UPDATE matches on
	 * its pre-replacement value.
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
				// For {"c_filterid","c_filterexp"} this builds the select list "c_filterid,
				// c_filterexp ", the SET list "c_filterid=?, c_filterexp =? " and the key
				// "c_filterid =? ", leaving i = 2.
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
				// On these four types every t_filter row is loaded into parmList and sent in a
				// single batch, with no intermediate commit.
				if(!dbType.equals("GBASE8T") && !dbType.equals("GBASE8S_V84") && !dbType.equals("KINGBASE") && !dbType.equals("KINGBASE_V8")){
					bstabSql += " where " + condition;
				}
				pstmt = conn.prepareStatement(bstabSql);
				ResultSet bsSet = pstmt.executeQuery();
				Set<Integer> isClob = new HashSet<Integer>();
				//查询 
				while(bsSet.next()){
					// Three slots for two columns: the original key, the rewritten key and the
					// rewritten expression. "Presto_1" becomes slots "Presto_1" and
					// "QuararixUnionDB_1".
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
								// Slots are marked as CLOB even when the value is null, so null is
								// later bound through setClob.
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
				// The saved flag is restored after the commit, and it is also passed to
				// rollbackUncommitted in the finally block.
				isAuto = conn.getAutoCommit();
				conn.setAutoCommit(false);
				if(parmList.size() > 0){
					// Placeholders 1..2 take the rewritten values, and placeholder 3 (row.length)
					// takes the original key.
					pst = conn.prepareStatement("UPDATE " + tableName + " SET " + updateParm + " where " + updateFirstParm);
					for(int h =0;h < parmList.size();h++){
						conn.setAutoCommit(false);
						String[] row = parmList.get(h);
						// 更新
						for(int j =1;j<row.length;j++){ 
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
					}
					// All of this table's changes commit together; an exception before this point
					// leaves them uncommitted when the finally block runs.
					pst.executeBatch();
					conn.commit();
					conn.setAutoCommit(isAuto);
				}
				return true;
			}catch (Exception ex) {
				ex.printStackTrace();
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
						// Statements close before the connection. A close error is only printed
						// and does not change the returned value.
						rollbackUncommitted(conn, isAuto);
						conn.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
	}
}
