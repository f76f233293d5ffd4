/*
 * Sets c_resname on six t_restree rows, with one executeUpdate per pair rather than a batch. The
 * statement is closed in finally whether or not an update fails.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import quararix.QuararixException;
import quararix.repository.UpgradeTask;
import quararix.util.CommonErrorCode;
import quararix.util.DBType;

public class UpgradeTask_New extends UpgradeTask {
    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        PreparedStatement prep = null;
        try {
            // Each pair is {new c_resname, c_resid}. Most pairs write a name equal to the id,
            // while PublicSettings is written into the row whose id is ADVANCED_SECURITY.
            String[][] replaces = new String[][] {
                    { "SCHEDULETASK", "SCHEDULETASK" },
                    { "DEFAULT_TREENODE", "DEFAULT_TREENODE" },
                    { "RESOURCE_PACKS", "RESOURCE_PACKS" },
                    { "PublicSettings", "ADVANCED_SECURITY" },
                    { "DATASOURCES", "DATASOURCES" },
                    { "PARAMS", "PARAMS" },
            };

            prep = conn.prepareStatement("update t_restree set c_resname=? where c_resid=?");

            for (String[] replace : replaces) {
                prep.setString(1, replace[0]);
                prep.setString(2, replace[1]);
                prep.executeUpdate();
            }
        } catch (SQLException e) {
            // Unlike the versioned tasks, a SQL failure here is thrown as a QuararixException
            // instead of returning false.
            throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
        } finally {
            closeDBObject(null, prep);
        }


        // Reached only when all six updates ran. An id with no row updates nothing and still
        // counts as success.
        return true;
    }


    @Override
    public String getNewVersion() {
        return "0.0.1";
    }
}
