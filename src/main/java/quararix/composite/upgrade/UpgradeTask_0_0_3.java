/*
 * Renames resources of type FILTERS whose c_resname equals the getProperty("Filter") text to the
 * fixed name Filter. An SQLException is wrapped in QuararixException with
 * CommonErrorCode.SQL_ERROR instead of returning false.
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
 * 该类名称为升级过程中的类名称，其构成必须满足格式
 * UpgradeTask_x_y_z
 * x：版本号中的主版本号
 * y：版本号中的次版本号
 * z：版本号中的补丁版本号
 * 
 */
public class UpgradeTask_0_0_3 extends UpgradeTask
{  

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {
        try
        {
            // Matching on name plus type updates every FILTERS row carrying that text rather than
            // a single id, and zero matches is not an error.
            PreparedStatement prep = conn.prepareStatement("update t_restree set c_resname=? where c_resname=? and c_restype=?");
            prep.setString(1, "Filter");
            prep.setString(2, getProperty("Filter"));
            prep.setString(3, "FILTERS");
            prep.executeUpdate();
            prep.close();
        }        
        catch (SQLException e)
        {
            throw new QuararixException (CommonErrorCode.SQL_ERROR, e);
        }
        return true;
    }

    @Override
    public String getNewVersion()
    {
        // "0.0.4" is one patch above the 0_0_3 in the class name.
        return "0.0.4";
    }
}
