/*
 * Deletes the CREATENEW_ROWPERMISSION function entry, first its role links in t_role_func and then
 * its t_funclist row. On SQLException it logs the module and target version and returns false.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_9 extends UpgradeTask {

    private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_9.class);

    /**
     * The 0.0.8 task already lists this id. Where that task removed it, both deletes match no rows
     * and this upgrade still returns true.
     */
    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        try {
            deleteFunctions(conn);
            return true;
        } catch (SQLException e) {
            logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        }
    }

    @Override
    public String getNewVersion() {
        // Target version for this task, also used in the failure message in doUpgrade.
        return "0.0.10";
    }

    private void deleteFunctions(Connection conn) throws SQLException {
        String[] funcIds = new String[] {
                "CREATENEW_ROWPERMISSION",
        };

        PreparedStatement prep = null;
        PreparedStatement prep2 = null;
        String sql = null;
        String sql2 = null;

        try {
            sql = "delete from t_role_func where c_funcid=?";
            sql2 = "delete from t_funclist where c_funcid=?";
            prep = conn.prepareStatement(sql);
            prep2 = conn.prepareStatement(sql2);

            for (String funcId : funcIds) {
                prep.setString(1, funcId);
                prep.addBatch();
                prep2.setString(1, funcId);
                prep2.addBatch();
            }
            // Role links go first, so no t_role_func row keeps pointing at a removed function id.
            prep.executeBatch();
            prep2.executeBatch();
        } finally {
            closeDBObject(null, prep);
            closeDBObject(null, prep2);
        }
    }
}
