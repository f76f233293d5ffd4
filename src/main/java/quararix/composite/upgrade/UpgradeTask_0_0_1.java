/*
 * Runs one prepared update on t_restree that renames resources by id, using a list of {new name,
 * resource id} pairs. The list currently holds one pair, so exactly one update runs. The method
 * returns true only after every update succeeds.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import quararix.QuararixException;
import quararix.repository.UpgradeTask;
import quararix.util.CommonErrorCode;
import quararix.util.DBType;

/**
 * 升级“融合智能”模块
 * 
 * 0.0.1 -> 0.0.2
 * 
 *
 */
public class UpgradeTask_0_0_1 extends UpgradeTask {

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		PreparedStatement prep = null;
		try {
			// In each row, element 0 binds to c_resname and element 1 to c_resid.
			String[][] replaces = { { "PARAMS", "PARAMS" } };
			prep = conn.prepareStatement("update t_restree set c_resname=? where c_resid=?");
			for (String[] replace : replaces) {
				prep.setString(1, replace[0]);
				prep.setString(2, replace[1]);
				prep.executeUpdate();
			}
			return true;
		} catch (SQLException e) {
			// Unlike later tasks, an SQL failure is thrown as QuararixException instead of
			// returning false.
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		} finally {
			// Runs on both the success path and the throw path; the caller's connection is passed
			// as null here, so it stays open.
			closeDBObject(null, prep);
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.2";
	}

}
