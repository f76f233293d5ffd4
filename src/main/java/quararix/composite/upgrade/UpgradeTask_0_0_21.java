/*
 * Renames the CUSTOM_PAGE_SCREENSHOT function using the getProperty("Pagethumbnailupload") text.
 * It then removes two functions, BROWSE_INSIGHT_GOTOQUERY and
 * BROWSE_COMBINEDQUERY_CONDITIONUPDATA, from both the role-function and the function-list tables.
 * One plain Statement runs all five SQL strings in order. The first SQLException stops the
 * remaining steps, is logged and yields false.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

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
public class UpgradeTask_0_0_21 extends UpgradeTask
{  
    private final static Logger LOG = Logger.getLogger(UpgradeTask_0_0_21.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {               
        Statement stmt = null;
        // sql is rebuilt before each step and reused by the same Statement.
        String sql = null;
        try
        {
            String name = getProperty("Pagethumbnailupload"); //页面截图
            // 转义单引号，避免拼接SQL出错
            if (name != null) {
                name = name.replace("'", "''");
            }
            //更新页面截图功能的名称
            sql = "update t_funclist set c_funcalias='" + name + "',c_funcname='" + name + "',c_funcdesc='" + name + "'" +
                    " where c_funcid='CUSTOM_PAGE_SCREENSHOT'";
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
            //删除定位业务查询
            sql = "delete from t_role_func where c_funcid='BROWSE_INSIGHT_GOTOQUERY'";
            stmt.executeUpdate(sql);
            
            sql = "delete from t_funclist where c_funcid='BROWSE_INSIGHT_GOTOQUERY'";
            stmt.executeUpdate(sql);
            //删除联合查询的条件更新功能
            sql = "delete from t_role_func where c_funcid='BROWSE_COMBINEDQUERY_CONDITIONUPDATA'";
            stmt.executeUpdate(sql);
            
            sql = "delete from t_funclist where c_funcid='BROWSE_COMBINEDQUERY_CONDITIONUPDATA'";
            stmt.executeUpdate(sql);
            
            // Returning from inside try still runs finally, so the statement is closed on success
            // too.
            return true;
        }
        catch (SQLException e)
        {
            LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        }
        finally
        {
            this.closeDBObject(null, stmt);
        }
    }

    @Override
    public String getNewVersion()
    {
        return "0.0.22";
    }
}
