/*
 * Runs two batched rename passes over t_restree. The first sets c_resname by c_resid for eight
 * ids. The second matches rows by old name and resource type and covers both getProperty texts and
 * fixed English labels, so rows named either way get one fixed name. An SQLException in either
 * pass is wrapped in QuararixException with CommonErrorCode.SQL_ERROR.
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
public class UpgradeTask_0_0_4 extends UpgradeTask
{  

    @Override
    public boolean doUpgrade(Connection conn, DBType type)
    {
        try
        {
            // Each entry is {new c_resname, c_resid}. For example, the row with id
            // AP_WARNING_STYLE_SETTTING is named WARNING_STYLE_SETTTING, and the row with id
            // MACRO_LIBRARIES is named UTILITY_MACRO.
            String[][] replaces = {
                {"DATATYPE_REF_PARAM", "DATATYPE_REF_PARAM"},
                {"WARNING_STYLE_SETTTING", "AP_WARNING_STYLE_SETTTING"},
                {"UTILITY_MACRO", "MACRO_LIBRARIES"},
                {"SCHEDULE_MANAGE", "SCHEDULEMANAGE"},
                {"ROW_PERMISSION", "ROW_PERMISSION"},
                {"OPTIONS", "OPTIONS"},
                {"SECURITY_MANAGER", "SECURITY_MANAGER"},
                {"FUNCTIONS", "FUNCTIONS"}
            };
            PreparedStatement prep = conn.prepareStatement("update t_restree set c_resname=? where c_resid=?");
            for(String[] replace: replaces)
            {
                prep.setString(1, replace[0]);
                prep.setString(2, replace[1]);
                prep.addBatch();
            }
            // All eight id-based updates are sent as one batch before the second statement is
            // prepared.
            prep.executeBatch();
            prep.close();

            // Each entry is {new name, old name, resource type}. New names repeat so that every
            // old spelling is covered. For example, CUSTOM_NAMED_SET matches the property text,
            // the same text with one trailing space, and the label Custom Named Set.
            String[][] replaces2 = {
                    {"TABLE_RELATIONSHIP_VIEW", getProperty("Tablerelationshipviews"), "LINK_VIEWS"},
                    {"CALCULATED_FIELD", getProperty("Calculatedfields"), "CALC_FIELDS"},
                    {"CUSTOM_MEMBERS", getProperty("CustomMember"), "CUBECUSTOMMEMBERS"},
                    {"CUSTOM_MEMBERS", "Custom Members", "CUBECUSTOMMEMBERS"},
                    {"TEMPORARY_TABLE_SPACE", getProperty("Temporarytablespace"), "TEMPTABLEWORKSPACE"},
                    {"CUSTOM_NAMED_SET", getProperty("Customnamedsets"), "CUBENAMEDSETS"},
                    {"CUSTOM_NAMED_SET", getProperty("Customnamedsets") + " ", "CUBENAMEDSETS"},
                    {"CUSTOM_NAMED_SET", "Custom Named Set", "CUBENAMEDSETS"},
                    {"DIMENSION", getProperty("Dimension"), "DIMENSIONS"},
                    {"MEASURE_VALUE", getProperty("Measure"), "MEASURES"},
                    {"DIMENSION", "Dimension", "DIMENSIONS"},
                    {"MEASURE_VALUE", "Measure value", "MEASURES"}
            };
            
            // The second statement matches by name and type, not id, so a single entry can rename
            // many rows or none.
            prep = conn.prepareStatement("update t_restree set c_resname=? where c_resname=? and c_restype=?");
            for(String[] replace: replaces2)
            {
                prep.setString(1, replace[0]);
                prep.setString(2, replace[1]);
                prep.setString(3, replace[2]);
                prep.addBatch();
            }
            
            // All twelve name-based updates run in one batch, and an entry whose old name matches
            // no row updates nothing.
            prep.executeBatch();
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
        // "0.0.5" is one patch above the 0_0_4 in the class name.
        return "0.0.5";
    }
}
