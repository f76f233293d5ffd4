/*
 * Rewrites two repository tables, t_dataset_extract_mark and then t_tablelink, replacing the MPP
 * marker with the cache marker. doUpgrade runs that pass twice: first with
 * QuararixMpp/QuararixCache, then, only if the first pass succeeded, with the upper-case
 * QUARARIX_MPP/QUARARIX_CACHE after it swaps the shared fields. changeFieldMethod builds a SELECT
 * over the given columns, computes replaced values in memory and writes them back with a batched
 * UPDATE keyed on the first column's original value. Each call opens and closes its own pooled
 * connection.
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
 * 将数据集抽取标识和逻辑表中引用的SmartbiMpp替换为SmartbiCache
 *
 */
public class PostTask_0_0_113 extends BasePostTask {
	private static final Logger LOG = Logger.getLogger(PostTask_0_0_113.class);
	/**
	 * These fields are not final because doUpgrade swaps them for the second pass, and
	 * changeFieldMethod reads whichever pair is current.
	 */
	private String QUARARIX_MPP = "QuararixMpp";
	private String QUARARIX_CACHE = "QuararixCache";
	/**
	 * Compared with each column's JDBC type to choose between CLOB and string reads and bindings.
	 */
	private int CLOB = Types.CLOB;

	@Override
	public boolean doUpgrade() {
		// A false from either table stops the run and is returned. The marker fields stay upper
		// case afterwards, so a second call on the same instance would use that pair for both
		// passes.
		boolean bool = doUpDatasetExtractMark();
		if (bool) {
			QUARARIX_MPP = "QUARARIX_MPP";
			QUARARIX_CACHE = "QUARARIX_CACHE";
			return doUpDatasetExtractMark();
		}
		return bool;
	}

	/**
	 * 替换数据集抽取标识中c_id和c_dest_ds_id字段的内容，成功后继续处理逻辑表
	 *
	 * @Title: doUpDatasetExtractMark
	 * @return: 是否成功
	 */
	public boolean doUpDatasetExtractMark() {
		String[] parameters = { "c_id", "c_dest_ds_id" };
		String tableName = "t_dataset_extract_mark";
		boolean bool = changeFieldMethod(parameters, tableName);
		// t_tablelink is processed only after the extract-mark table updated without an exception.
		if (bool) {
			return doUpTablelink();
		}
		return bool;
	}

	/**
	 * 替换逻辑表中c_tablelinkid和c_expression字段的内容
	 *
	 * @Title: doUpTablelink
	 * @return: 是否成功
	 */
	public boolean doUpTablelink() {
		String[] parameters = { "c_tablelinkid", "c_expression" };
		String tableName = "t_tablelink";
		return changeFieldMethod(parameters, tableName);
	}

	/**
	 * 将表中指定字段的内容做替换，第一个字段作为更新条件
	 *
	 * @Title: changeFieldMethod
	 * @return: 是否成功
	 */
	public boolean changeFieldMethod(String[] parameters, String tableName) {
		Connection conn = null; // 创建用于连接数据库的Connection对象
		boolean isAuto = true;
		PreparedStatement pstmt = null; // 用于执行查询语句的PreparedStatement对象
		PreparedStatement pst = null; // 用于执行更新语句的PreparedStatement对象
		String bstabSql = ""; // 要执行的SQL语句
		// The configured repository database type decides whether the SELECT may carry the LIKE
		// filter.
		ConfigDataBean configDataBean = BIConfigService.getInstance().loadConfig(null);
		String dbType = configDataBean.getDbType();
		try {
			// 获得连接
			conn = ConnectionPool.getInstance().getConnection("DS.SYSTEM知识库");

			String parameter = "";
			String condition = "";
			String updateParm = "";
			String updateFirstParm = "";
			List<String[]> parmList = new ArrayList<String[]>();
			int i = 0;
			// For {"c_id","c_dest_ds_id"} this builds "c_id, c_dest_ds_id ", the filter "c_id like
			// '%QuararixMpp%' or c_dest_ds_id like '%QuararixMpp%' ", the SET list "c_id=?,
			// c_dest_ds_id =? " and the key "c_id =? ". Afterwards i equals the column count.
			for (String string : parameters) {
				i++;
				if (i == parameters.length) {
					if (i == 1) {
						updateFirstParm = string + " =? ";
					}
					parameter += string + " ";
					condition += string + " like '%" + QUARARIX_MPP + "%' ";
					updateParm += string + " =? ";
				} else {
					if (i == 1) {
						updateFirstParm = string + " =? ";
					}
					parameter += string + ", ";
					condition += string + " like '%" + QUARARIX_MPP + "%' or ";
					updateParm += string + "=?, ";
				}
			}
			bstabSql = "select " + parameter + " from " + tableName;
			boolean noWhereQuery = true;
			// For the four listed types every row is read and written back, including rows without
			// the marker, and the update loop below commits in chunks.
			if (!dbType.equals("GBASE8T") && !dbType.equals("GBASE8S_V84") && !dbType.equals("KINGBASE") && !dbType.equals("KINGBASE_V8")) {
				bstabSql += " where " + condition;
				noWhereQuery = false;
			}

			pstmt = conn.prepareStatement(bstabSql);
			ResultSet bsSet = pstmt.executeQuery();// 执行sql语句，获得结果集
			Set<Integer> isClob = new HashSet<Integer>();
			while (bsSet.next()) {
				// Index 0 keeps the first column's original value for the WHERE clause, and
				// indexes 1..i hold the new column values. A row ("QuararixMpp.x",
				// "DS.QuararixMpp") becomes ["QuararixMpp.x", "QuararixCache.x",
				// "DS.QuararixCache"].
				String[] result = new String[i + 1];
				for (int j = 0; j < i; j++) {
					ResultSetMetaData metaData = bsSet.getMetaData();
					int columnType = metaData.getColumnType(j + 1);
					if (j == 0) {
						if (CLOB == columnType) {
							if (bsSet.getClob(j + 1) != null) {
								// A CLOB is read whole with getSubString from position 1, since
								// JDBC CLOB positions start at 1.
								result[j] = bsSet.getClob(j + 1).getSubString(1, (int) bsSet.getClob(j + 1).length());
								result[j + 1] = bsSet.getClob(j + 1).getSubString(1, (int) bsSet.getClob(j + 1).length()).replace(QUARARIX_MPP, QUARARIX_CACHE);
							} else {
								result[j] = bsSet.getString(j + 1);
								result[j + 1] = bsSet.getString(j + 1);
							}
							// isClob holds indexes into result, not column numbers. For the first
							// column that means both the original key slot and the new-value slot.
							isClob.add(j);
							isClob.add(j + 1);
						} else {
							String parm = bsSet.getString(j + 1);
							result[j] = parm;
							// A null value passes through unchanged, so the update writes null
							// back.
							if (bsSet.getString(j + 1) != null) {
								result[j + 1] = parm.replace(QUARARIX_MPP, QUARARIX_CACHE);
							} else {
								result[j + 1] = parm;
							}
						}
					} else {
						if (CLOB == columnType) {
							if (bsSet.getClob(j + 1) != null) {
								result[j + 1] = bsSet.getClob(j + 1).getSubString(1, (int) bsSet.getClob(j + 1).length()).replace(QUARARIX_MPP, QUARARIX_CACHE);
							} else {
								result[j + 1] = bsSet.getString(j + 1);
							}
							isClob.add(j + 1);
						} else {
							String parm = bsSet.getString(j + 1);
							if (bsSet.getString(j + 1) != null) {
								result[j + 1] = parm.replace(QUARARIX_MPP, QUARARIX_CACHE);
							} else {
								result[j + 1] = parm;
							}
						}
					}
				}
				parmList.add(result);
			}

			// The earlier auto-commit setting is restored after a non-empty update, and in finally
			// otherwise, where the connection is closed either way.
			isAuto = conn.getAutoCommit();
			conn.setAutoCommit(false);
			// 更新操作
			if (parmList.size() > 0) {
				// SET values bind at positions 1..i and the WHERE key at i+1, which is
				// strings.length. With two columns the key binds at position 3.
				pst = conn.prepareStatement("UPDATE " + tableName + " SET " + updateParm + " where " + updateFirstParm);
				for (int h = 0; h < parmList.size(); h++) {
					conn.setAutoCommit(false);

					String[] strings = parmList.get(h);
					// Starting at 1 skips the original key, so result index j binds to parameter
					// j.
					for (int j = 1; j < strings.length; j++) {
						if (isClob.contains(j)) {
							if (strings[j] != null) {
								pst.setClob(j, new SerialClob(strings[j].toCharArray()));
							} else {
								Clob clob = null;
								pst.setClob(j, clob);
							}
						} else {
							pst.setString(j, strings[j]);
						}
					}
					if (isClob.contains(0)) { // 最后一个参数为where条件中的原id，需要单独处理
						if (strings[0] != null) {
							pst.setClob(strings.length, new SerialClob(strings[0].toCharArray()));
						} else {
							Clob clob = null;
							pst.setClob(strings.length, clob);
						}
					} else {
						pst.setString(strings.length, strings[0]);
					}
					pst.addBatch();
					if (noWhereQuery) { // 处理full query
						// In the full-scan mode, work is committed every 1000 rows. The first
						// commit at h = 1000 covers rows 0 to 1000. The batch and commit after the loop write and commit
						// whatever is left.
						if (h > 0 && h % 1000 == 0) {
							pst.executeBatch();
							conn.commit();
							LOG.info("update table " + tableName + ", " + h + " rows commited.");
						}
					}
				}
				// Sends and commits whatever was queued after the last chunk commit, or every row
				// when the filtered query was used.
				pst.executeBatch();
				conn.commit();
				conn.setAutoCommit(isAuto);
			}

			// Also reached when no row matched; in that case no UPDATE is prepared and the
			// auto-commit setting is left for the finally block.
			return true;
		} catch (Exception e) {
			LOG.error("PostTask module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
				if (conn != null) {
					// If the failure happened before the auto-commit setting was read, isAuto
					// still holds its initial true.
					rollbackUncommitted(conn, isAuto);
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public String getNewVersion() {
		// Names the version that follows this task's class number.
		return "0.0.114";
	}

}
