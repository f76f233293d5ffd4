/*
 * Resets c_resname for nine resource-tree rows, each chosen by c_resid, in one JDBC batch. Most
 * pairs set the name equal to the id, but the AP_WARNING_STYLE_SETTTING row gets
 * WARNING_STYLE_SETTTING instead. Other tasks log the error and return false. Here an SQLException
 * is wrapped in QuararixException with CommonErrorCode.SQL_ERROR, so the caller sees an exception
 * rather than a false result.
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
public class UpgradeTask_0_0_2 extends UpgradeTask
{  

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {
        PreparedStatement prep = null;
        try
        {
            // Each entry is {new c_resname, c_resid to match}.
            String[][] replaces = {
                {"BUSINESS_THEMES", "BUSINESS_THEMES"},
                {"TRANSFORMRULES", "TRANSFORMRULES"},
                {"AP_WARNING_STYLE_SETTTING", "WARNING_STYLE_SETTTING"},
                {"DATAFORMATS", "DATAFORMATS"},
                {"MAPAREA_MANAGE", "MAPAREA_MANAGE"},
                {"USER_PROPERTIES", "USER_PROPERTIES"},
                {"TASKS", "TASKS"},
                {"SCHEDULES", "SCHEDULES"},
                {"PUBLIC_PAGES", "PUBLIC_PAGES"}
            };
            // A single prepared statement is rebound for every pair and queued with addBatch, not
            // executed one by one.
            prep = conn.prepareStatement("update t_restree set c_resname=? where c_resid=?");
            for(String[] replace: replaces)
            {
                prep.setString(1, replace[0]);
                prep.setString(2, replace[1]);
                prep.addBatch();
            }
            // All nine updates are sent together. An id with no row simply updates nothing.
            prep.executeBatch();
        }        
        catch (SQLException e)
        {
            // In this step an SQL failure is thrown as QuararixException instead of returning
            // false.
            throw new QuararixException (CommonErrorCode.SQL_ERROR, e);
        }
        finally
        {
            closeDBObject(null, prep);
        }
        return true;
    }

    @Override
    public String getNewVersion()
    {
        return "0.0.3";
    }
}
