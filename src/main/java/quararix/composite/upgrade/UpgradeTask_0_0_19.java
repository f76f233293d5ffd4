/*
 * Moves data sources whose driver type is QUARARIX_MPP or CLICK_HOUSE onto the driver class
 * quararix.jdbc.CHDriver. It first reads every matching id and URL into memory, then updates each
 * row. The type is set to CLICK_HOUSE and ":clickhouse:" in the URL is replaced by
 * ":quararix:ch:". An SQLException at any step is logged and returns false, and both statements
 * are closed in finally.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.StringUtil;

/**
 * 该类名称为升级过程中的类名称，其构成必须满足格式
 * UpgradeTask_x_y_z
 * x：版本号中的主版本号
 * y：版本号中的次版本号
 * z：版本号中的补丁版本号
 * 
 */
public class UpgradeTask_0_0_19 extends UpgradeTask
{  
    private final static Logger LOG = Logger.getLogger(UpgradeTask_0_0_19.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {
        PreparedStatement selectPrep = null;
        PreparedStatement updatePrep = null;
        ResultSet rs = null;
        String selectSql = "select c_datasrcid,c_url from t_datasource where c_drivertype='QUARARIX_MPP' or c_drivertype='CLICK_HOUSE'";
        String updateSql = "update t_datasource set c_drivertype = ?, c_driver = ?, c_url = ? where c_datasrcid = ?";
        try
        {            
            selectPrep = conn.prepareStatement(selectSql);
            // The update statement is prepared once and rebound for each row in the loop below.
            updatePrep = conn.prepareStatement(updateSql);
            rs = selectPrep.executeQuery();
            // All rows are collected into dsList first, so the update loop does not run while the
            // select's result set is still being read over the same table.
            List<String[]> dsList = new ArrayList<>();
            while(rs.next()){
                String dsId = rs.getString(1);
                String url = rs.getString(2);
                dsList.add(new String[]{dsId,url});
            }
            for(String[] info : dsList){
                String url = StringUtil.replace(info[1], ":clickhouse:", ":quararix:ch:");
                // Rows that were QUARARIX_MPP and rows already marked CLICK_HOUSE end up with the
                // same type and driver class.
                updatePrep.setString(1, "CLICK_HOUSE");
                updatePrep.setString(2, "quararix.jdbc.CHDriver");
                updatePrep.setString(3, url);
                updatePrep.setString(4, info[0]);
                updatePrep.execute();
            }
        }
        catch (SQLException e)
        {
            LOG.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        }
        finally
        {
            // The result set is handed over together with the select statement that produced it.
            this.closeDBObject(rs, selectPrep);
            this.closeDBObject(null, updatePrep);
        }

        return true;
    }

    @Override
    public String getNewVersion()
    {
        return "0.0.20";
    }
}
