/*
 * Rewrites the Java query class names stored in t_javaquerydefine. Each c_classname starting with
 * "bof." is replaced by the same name with the prefix "quararix.". It scans every row with one
 * Statement and runs a fresh PreparedStatement update, keyed by the old class name, for each
 * matching row. An SQLException prints its stack trace and returns false. The finally block closes
 * the scan statement only if the success path has not already closed it.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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
public class UpgradeTask_0_0_5 extends UpgradeTask
{  

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {
        Statement stat = null;
        try
        {
            String sql = "select c_classname from t_javaquerydefine";
            stat = conn.createStatement();
            ResultSet rs = stat.executeQuery(sql);
            while(rs.next()){
                String className = rs.getString(1);
                // substring(0,4) needs a name of at least four characters. A shorter or null name
                // throws a runtime exception, which the SQLException handler does not catch.
                String prefix = className.substring(0,4);
                String rest = className.substring(4);
                String newClassName = "";
                // For example, bof.a.B becomes quararix.a.B. Other names are left unchanged.
                if(prefix.equals("bof.")){
                    newClassName = "quararix." + rest;
                    // Updating by the old name changes every row that holds that class name, not
                    // only the row just read.
                    PreparedStatement prep = conn.prepareStatement("update t_javaquerydefine set c_classname = ? where c_classname = ?");
                    prep.setString(1, newClassName);
                    prep.setString(2, className);
                    prep.executeUpdate();
                    prep.close();
                }
            }
            
            rs.close();
            rs = null;
            
            stat.close();
            // Nulling stat after closing it makes the finally block skip a second close on the
            // success path.
            stat = null;
            
            return true;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        finally{
            if(stat != null){
                try{stat.close();}catch(Exception ex){}
            }
        }
    }

    @Override
    public String getNewVersion()
    {
        // "0.0.6" is one patch above the 0_0_5 in the class name.
        return "0.0.6";
    }
}
