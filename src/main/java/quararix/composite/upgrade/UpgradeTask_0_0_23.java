/*
 * Restores the BROWSE_INSIGHT_GOTOQUERY function, which the 0.0.21 task deletes. It creates the
 * function with the getProperty("Positioningbusinessquery") text only when hasFunction reports it
 * absent. An SQLException from either inherited helper is logged through SLF4J and returns false.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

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
public class UpgradeTask_0_0_23 extends UpgradeTask
{  
    private final static Logger LOG = LoggerFactory.getLogger(UpgradeTask_0_0_23.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {               
        
        try
        {
            //定位业务查询功能
            String funcId = "BROWSE_INSIGHT_GOTOQUERY";
            // Because creation depends on this check, a run where the function already exists
            // makes no change and still returns true.
            if(!hasFunction(conn, funcId)){
                createFunction(conn, funcId, getProperty("Positioningbusinessquery"));
            }
            
            return true;
        }
        catch (SQLException e)
        {
            LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        }
        
    }

    @Override
    public String getNewVersion()
    {
        // "0.0.24" is one patch above the 0_0_23 in the class name.
        return "0.0.24";
    }
}
