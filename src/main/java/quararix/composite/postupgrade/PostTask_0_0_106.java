/*
 * Replaces one marker string with another in chosen text columns of a fixed chain of
 * knowledge-base tables, running the whole chain twice with two spellings of the marker. Each
 * doUpXxx method passes a column list and table name to changeFieldMethod and goes on to the next
 * table only if that call returned true. The first false ends the chain. changeFieldMethod reads
 * the candidate rows into memory and rewrites them with one batched UPDATE keyed on the first
 * column's original value. The marker fields are shared state, so the chain must finish before
 * doUpgrade reassigns them.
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
import quararix.repository.UpgradeHelper;

/**
 * Post-upgrade task that replaces the text QUARARIX_MPP with QUARARIX_CACHE in listed columns of
 * each knowledge-base table, one table at a time.
 */
public class PostTask_0_0_106 extends BasePostTask
{
    private static final Logger LOG = Logger.getLogger(PostTask_0_0_106.class);
	/**
	 * Text searched for by LIKE and by String.replace in changeFieldMethod. doUpgrade reassigns
	 * it, so every table in a pass uses whichever value is set when the pass starts.
	 */
	private String QUARARIX_MPP = "QuararixMpp";
    private String QUARARIX_CACHE = "QuararixCache";
    /**
     * JDBC type code compared with ResultSetMetaData.getColumnType to choose between Clob reads
     * and binds and String reads and binds.
     */
    private int CLOB = Types.CLOB;

    @Override
    // 覆盖 doUpgrade 方法，返回值为是否升级成功
    public boolean doUpgrade()
    {
		// The first pass rewrites the mixed-case "QuararixMpp" to "QuararixCache". String.replace is
		// case-sensitive, so upper-case "QUARARIX_MPP" is only handled by the second pass below.
		// The two fields keep their upper-case values after this.
		boolean bool = doUpBasicfield();
		// The upper-case pass runs only when the whole mixed-case chain succeeded. A failure in
		// the first pass returns false without trying the second.
		if (bool) {
			QUARARIX_MPP = "QUARARIX_MPP";
            QUARARIX_CACHE = "QUARARIX_CACHE";
			return doUpBasicfield();
		}
		return bool;
    }

	/*
		逐个表进行升级,并且这里如果升级失败，就不往下升了，这样就能根据升级完成的表查看未升级的表。
	 */
	public boolean doUpBasicfield() {
		// The first listed column is both rewritten and used in the UPDATE's WHERE clause, so it
		// must identify a row. The same rule holds for every list below.
		String[] parameters = new String[]{"c_bfieldid","c_btableid"};
		String tableName = "t_basicfield";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpBasicproc();
		}
		return bool;
	}

	public boolean doUpBasicproc() {
		String[] parameters = new String[]{"c_procid","c_datasrcid"};
		String tableName = "t_basicproc";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpBasicprocfield();
		}
		return bool;
	}

	public boolean doUpBasicprocfield() {
		String[] parameters = new String[]{"c_procfieldid","c_procid"};
		String tableName = "t_basicprocfield";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpBasicprocparam();
		}
		return bool;
	}

	public boolean doUpBasicprocparam() {
		String[] parameters = new String[]{"c_procparamid","c_procid"};
		String tableName = "t_basicprocparam";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpBasictable();
		}
		return bool;
	}

	public boolean doUpBasictable() {
		String[] parameters = new String[]{"c_btableid","c_datasrcid"};
		String tableName = "t_basictable";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpBizattr();
		}
		return bool;
	}

	public boolean doUpBizattr() {
		// Text columns such as c_expression are rewritten in place. A marker inside a larger value
		// is replaced wherever it occurs.
		String[] parameters = new String[]{"c_attrid","c_themeid","c_objectid","c_datasrcid","c_expression"};
		String tableName = "t_bizattr";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpBizobject();
		}
		return bool;
	}

	public boolean doUpBizobject() {
		String[] parameters = new String[]{"c_objectid","c_themeid","c_datasrcid"};
		String tableName = "t_bizobject";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpBiztheme();
		}
		return bool;
	}

	public boolean doUpBiztheme() {
		String[] parameters = new String[]{"c_themeid","c_datasrcid","c_themedefine"};
		String tableName = "t_biztheme";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpBizview();
		}
		return bool;
	}

	public boolean doUpBizview() {
		String[] parameters = new String[]{"c_viewid","c_datasrcid","c_viewdefine"};
		String tableName = "t_bizview";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpCalcfield();
		}
		return bool;
	}

	public boolean doUpCalcfield() {
		String[] parameters = new String[]{"c_fieldid","c_datasrcid","c_fieldexp"};
		String tableName = "t_calcfield";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpDIC();
		}
		return bool;
	}

	public boolean doUpDIC() {
		// Tables that don't exist in this knowledge base make changeFieldMethod return true, so
		// the chain continues past them.
		String[] parameters = new String[]{"c_id","c_config"};
		String tableName = "t_daq_import_config";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpDatasource();
		}
		return bool;
	}

	public boolean doUpDatasource() {
		String[] parameters = new String[]{"c_datasrcid","c_datasrcname","c_datasrcdesc","c_datasrcalias"};
		String tableName = "t_datasource";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpCombinedquery();
		}
		return bool;
	}

	public boolean doUpCombinedquery() {
		String[] parameters = new String[]{"c_id","c_content"};
		String tableName = "t_ext_combinedquery";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpExtInsight();
		}
		return bool;
	}

	public boolean doUpExtInsight() {
		String[] parameters = new String[]{"c_id","c_content","c_bizview"};
		String tableName = "t_ext_insight";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpOfflineParams();
		}
		return bool;
	}

	public boolean doUpOfflineParams() {
		String[] parameters = new String[]{"c_id","c_paramid","c_values"};
		String tableName = "t_offline_params";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpParameter();
		}
		return bool;
	}

	public boolean doUpParameter() {
		String[] parameters = new String[]{"c_paramid","c_datasrcid","c_standby","c_default","c_root"};
		String tableName = "t_parameter";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpResourcepack();
		}
		return bool;
	}

	public boolean doUpResourcepack() {
		String[] parameters = new String[]{"c_id","c_matcher"};
		String tableName = "t_resourcepack";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpRestree();
		}
		return bool;
	}

	public boolean doUpRestree() {
		String[] parameters = new String[]{"c_resid","c_pid","c_resname","c_restype","c_resalias","c_resdesc"};
	    String tableName = "t_restree";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpReport();
		}
		return bool;
	}

	public boolean doUpReport() {
		String[] parameters = new String[]{"c_reportid","c_content"};
		String tableName = "t_report";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpSsreport();
		}
		return bool;
	}

	public boolean doUpSsreport() {
		String[] parameters = new String[]{"c_id","c_define"};
		String tableName = "t_ssreport";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpTablelink();
		}
		return bool;
	}

	public boolean doUpTablelink() {
		String[] parameters = new String[]{"c_tablelinkid","c_srctableid","c_srcfieldid","c_desttableid","c_destfieldid"};
	    String tableName = "t_tablelink";
		boolean bool = changeFieldMethod(parameters,tableName);
		if (bool) {
			return doUpTablelinkview();
		}
		return bool;
	}

	public boolean doUpTablelinkview() {
		String[] parameters = new String[]{"c_viewid","c_datasrcid","c_viewdefine","c_tablelist"};
		String tableName = "t_tablelinkview";
		// Last table in the chain. Its result becomes the result of the whole pass.
		return changeFieldMethod(parameters,tableName);
	}

	/*
	changeFieldMethod传入需要更改的表的字段和表名，就能把所有表的字段都改完而不必分别搞一个表的变化
	第一个字段作为update的where条件
	 */
	public boolean changeFieldMethod(String[] parameters,String tableName){
		Connection conn = null;
		boolean isAuto = true;
		PreparedStatement pstmt = null;
		PreparedStatement pst = null;
		String bstabSql = "";
		// Config is loaded again for each table. Only the database type is used, to decide whether
		// the query gets a WHERE clause.
		ConfigDataBean configDataBean = BIConfigService.getInstance().loadConfig(null);
		// 知识库的数据库类型
		String dbType = configDataBean.getDbType();
	    try {
            conn = ConnectionPool.getInstance().getConnection("DS.SYSTEM知识库");

			boolean isExists = false;
			// An SQLException from the existence check is swallowed and leaves isExists false, so
			// the table is skipped and counted as a success.
			try {
				isExists = UpgradeHelper.isTableExists(conn, tableName);
			}catch (SQLException e){
			}
			if (!isExists) {
				return true;
			}

			String parameter = "",condition = "",updateParm ="",updateFirstParm ="";
			List<String[]> parmList = new ArrayList<String[]>();
		    // 字段个数
		    int i = 0;
					// For {"c_id","c_config"} this builds parameter "c_id, c_config ", condition
					// "c_id like '%M%' or c_config like '%M%' ", updateParm "c_id=?, c_config =? "
					// and updateFirstParm "c_id =? ", where M is the marker, and leaves i at 2.
					for (String string : parameters){
						i++;
						if (i == parameters.length) {
							if (i == 1){
								updateFirstParm = string + " =? ";
							}
							parameter += string + " ";
							condition += string + " like '%"+QUARARIX_MPP+"%' ";
							updateParm += string + " =? ";
						}else{
							if (i == 1){
								updateFirstParm = string + " =? ";
							}
							parameter += string + ", ";
							condition += string + " like '%"+QUARARIX_MPP+"%' or ";
							updateParm += string + "=?, ";
						}
					}

				bstabSql = "select "+parameter+" from "+ tableName;

			// 这些数据库不带where条件查询全表，更新时分批提交
			boolean noWhereQuery = true;
			// On the four listed database types every row is read with no filter. Rows without the
			// marker are then written back with unchanged values, and the batch is committed in
			// chunks.
			if (!dbType.equals("GBASE8T") && !dbType.equals("GBASE8S_V84") && !dbType.equals("KINGBASE") && !dbType.equals("KINGBASE_V8")) {
				// In LIKE an underscore matches any single character. Rows picked up that way but
				// lacking the exact marker keep their values after replace and are written back as
				// they were.
				bstabSql += " where " + condition;
				noWhereQuery = false;
			}

			pstmt = conn.prepareStatement(bstabSql);
			ResultSet bsSet = pstmt.executeQuery();
			// 记录CLOB类型字段对应的参数位置
			Set<Integer> isClob = new HashSet<Integer>();
	        while(bsSet.next()){
	        	// 存储查询出来的用于更新的条件数据
	        	String[] result = new String[i+1];
	        	for (int j = 0; j < i; j++) {
					ResultSetMetaData metaData = bsSet.getMetaData();
					int columnType = metaData.getColumnType(j+1);

					// 第一个字段参与where条件，需要同时保留原值
					if (j == 0) {
						// 判断主键的数据类型是不是CLOB
						if (CLOB == columnType){
							// 老数据库中bsSet.getClob(j+1)可能是null的，所以需要判断防止空指针
							if (bsSet.getClob(j+1) != null){
								// The whole CLOB is read as one string. The length is cast to int
								// before getSubString.
								result[j] = bsSet.getClob(j+1).getSubString(1,(int)bsSet.getClob(j+1).length());
								result[j+1] = bsSet.getClob(j+1).getSubString(1,(int)bsSet.getClob(j+1).length()).replace(QUARARIX_MPP,QUARARIX_CACHE);
							}else {
								result[j] = bsSet.getString(j+1);
								result[j+1] = bsSet.getString(j+1);
							}
							// Index sets are shared across all rows and name slots of result,
							// which double as UPDATE parameter positions. The only exception is
							// slot 0, which is bound at position i+1.
							isClob.add(j);
							isClob.add(j+1);
						}else {
							String parm = bsSet.getString(j+1);
							result[j] = parm;
							// SQL NULL stays null instead of being passed to replace.
							if (bsSet.getString(j+1) != null) {
								result[j+1] = parm.replace(QUARARIX_MPP,QUARARIX_CACHE);
							}else {
								result[j+1] = parm;
							}
						}
					// 不参与where条件的字段
					}else if (CLOB == columnType){
						if (bsSet.getClob(j+1) != null){
							result[j+1] = bsSet.getClob(j+1).getSubString(1,(int)bsSet.getClob(j+1).length()).replace(QUARARIX_MPP,QUARARIX_CACHE);
						}else {
							result[j+1] = bsSet.getString(j+1);
						}
						isClob.add(j+1);
					}else {
						String parm = bsSet.getString(j+1);
						if (bsSet.getString(j+1) != null) {
							result[j+1] = parm.replace(QUARARIX_MPP,QUARARIX_CACHE);
						}else {
							result[j+1] = parm;
						}
					}
	        	}
	        	parmList.add(result);
			}
			// The original auto-commit mode is kept so it can be restored after the commit and
			// handed to rollbackUncommitted in finally.
			isAuto = conn.getAutoCommit();
	        	conn.setAutoCommit(false);
			if (parmList.size() > 0){
				// For the example this is "UPDATE t SET c_id=?, c_config =? where c_id =? ":
				// positions 1 to i take the new values and position i+1 takes the old key.
				pst = conn.prepareStatement("UPDATE "+tableName+" SET "+updateParm+" where "+updateFirstParm);
            	for (int h = 0;h<parmList.size();h++){
					conn.setAutoCommit(false);
        			String[] strings = parmList.get(h);
        			// Slot j binds to parameter j, as a SerialClob for CLOB slots or as a String
        			// otherwise. A null CLOB value is bound through setClob with null.
        			for (int j = 1; j < strings.length; j++){
						if (isClob.contains(j)) {
							if (strings[j] != null){
								pst.setClob(j,new SerialClob(strings[j].toCharArray()));
							}else {
								Clob clob = null;
								pst.setClob(j, clob);
							}
						}else{
							pst.setString(j,strings[j]);
						}
					}
					if (isClob.contains(0)) {
						if (strings[0] != null){
							// strings.length equals i+1, the WHERE placeholder. The old key is
							// bound in the same CLOB or String form it was read in.
							pst.setClob(strings.length,new SerialClob(strings[0].toCharArray()));
						}else {
							Clob clob = null;
							pst.setClob(strings.length, clob);
						}
					}else{
						pst.setString(strings.length,strings[0]);
					}
					pst.addBatch();
					if(noWhereQuery) {
						// h counts from 0, so the first commit at h=1000 carries 1001 rows. With
						// 2500 rows the commits are 1001, 1000 and then 499 at the final
						// executeBatch.
						if (h > 0 && h % 1000 == 0) {
							pst.executeBatch();
							conn.commit();
							LOG.info("update table " + tableName + ", " + h + " rows commited.");
						}
					}
				}
                // Flushes the remaining rows. When a WHERE clause was used this is the only
                // execute and commit, so the table is written in one transaction.
                pst.executeBatch();
                conn.commit();
            	conn.setAutoCommit(isAuto);
			}
	        // True even when no row matched. In that case auto-commit was already set to false and
	        // is not restored here.
	        return true;
    	} 
	    catch (Exception e) 
	    {
	        // Any failure is logged and returns false, which stops the chain at this table so
	        // later tables stay untouched.
	        LOG.error("PostTask module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
	        return false;
	    }
		finally {
			try {
				if(pst != null){
					pst.close();
				}
				if(pstmt != null){
					pstmt.close();
				}
				if(conn != null){
					// Runs before close on success and failure alike, and receives the auto-commit
					// mode saved before the update.
					rollbackUncommitted(conn, isAuto);
					conn.close();
				}
			} catch (SQLException e) {
				// Close errors are only printed and don't change the method's result.
				e.printStackTrace();
			}
		}
    }

    @Override
    public String getNewVersion() 
    {
        // Version reported as the target of this task, and used in the failure log message.
        return "0.0.107";
    }
}
