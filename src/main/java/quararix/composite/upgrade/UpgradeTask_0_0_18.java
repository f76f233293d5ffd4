/*
 * Rewrites one function-list row, CUSTOM_COMMONSETTINGS_AP_WARNING_STYLE_SETTTING. Its name, alias
 * and description all get the getProperty("Alarmformat") text, and its parent id becomes
 * CREATENEW. A failure to prepare or run the update is logged and returns false, and the statement
 * is passed to closeDBObject in finally on both paths.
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
public class UpgradeTask_0_0_18 extends UpgradeTask
{  
    private final static Logger LOG = Logger.getLogger(UpgradeTask_0_0_18.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {
        PreparedStatement prep = null;
        String sql = "update t_funclist set c_funcname = ?, c_funcalias = ?, c_funcdesc = ?, c_pfuncid = ? where c_funcid = ?";
        try
        {
            LOG.debug(sql);
            prep = conn.prepareStatement(sql);

            // The property is read once and bound to three parameters, so name, alias and
            // description always hold the same text.
            String alarmFormat = getProperty("Alarmformat");
            prep.setString(1, alarmFormat);
            prep.setString(2, alarmFormat);
            prep.setString(3, alarmFormat);
            prep.setString(4, "CREATENEW");
            // A missing row is not an error: executeUpdate affects zero rows and the method
            // returns true.
            prep.setString(5, "CUSTOM_COMMONSETTINGS_AP_WARNING_STYLE_SETTTING");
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
        return "0.0.19";
    }
}
