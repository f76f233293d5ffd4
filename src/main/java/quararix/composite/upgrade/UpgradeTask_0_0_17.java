/*
 * Renames one resource-tree row during an upgrade. The row whose c_resid is
 * AP_WARNING_STYLE_SETTTING gets the c_resname WARNING_STYLE_SETTTING and an alias read through
 * getProperty("Alarmsettings"). An SQLException is logged and reported as false rather than
 * thrown. getNewVersion gives the version reached on success, one patch above the one in the class
 * name.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * 该类名称为升级过程中的类名称，其构成必须满足格式
 * UpgradeTask_x_y_z
 * x：版本号中的主版本号
 * y：版本号中的次版本号
 * z：版本号中的补丁版本号
 * 
 */
public class UpgradeTask_0_0_17 extends UpgradeTask
{  
    private final static Logger LOG = Logger.getLogger(UpgradeTask_0_0_17.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {
        // prep starts as null so the finally block can pass it to closeDBObject even when
        // prepareStatement itself fails.
        PreparedStatement prep = null;
        String sql = "update t_restree set c_resname = ?, c_resalias = ? where c_resid = ?";
        try
        {
            LOG.debug(sql);
            prep = conn.prepareStatement(sql);
            prep.setString(1, "WARNING_STYLE_SETTTING");
            prep.setString(2, getProperty("Alarmsettings"));
            prep.setString(3, "AP_WARNING_STYLE_SETTTING");
            // If no row has this c_resid, the update changes nothing and the method still returns
            // true.
            prep.executeUpdate();
        }
        catch (SQLException e)
        {
            LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        }
        finally
        {
            this.closeDBObject(null, prep);
        }

        return true;
    }

    @Override
    public String getNewVersion()
    {
        // "0.0.18" is one patch above the 0_0_17 in the class name.
        return "0.0.18";
    }
}
