/*
 * Adds data-masking support in four steps. It creates t_mask_rule and t_mask_rule_field when
 * UpgradeHelper.isTableExists reports them absent, and registers three operation-log types for
 * creating, updating and deleting masking rules. It then inserts a MASKINGRULE node under
 * ADVANCED_SECURITY in the resource tree. Table DDL comes from UpgradeHelper.getCreateSQL for the
 * given DBType, and the log types are queued through insertOperationLogType. A single prep
 * variable is reused for each step and set to null after each close, and any Exception, not only
 * SQLException, is logged and returns false.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.log4j.Logger;

import quararix.freequery.util.OperationType;
import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeTask_0_0_24 extends UpgradeTask {
    private final static Logger log = Logger.getLogger(UpgradeTask_0_0_24.class);

    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        PreparedStatement prep = null;
        try {
            // 创建mask表
            boolean tableExists = UpgradeHelper.isTableExists(conn, "t_mask_rule");
            if (!tableExists) {
                // Column names and ValueTypes pair by position, e.g. c_disabled with INTEGER and
                // c_content with ASCII. The last array names c_rule_id as the key column.
                String createSQL = UpgradeHelper.getCreateSQL(type, "t_mask_rule", new String[] { "c_rule_id", "c_name", "c_content", "c_scope", "c_disabled", "c_apply", "c_extended", "c_alias","c_desc" },
                        new ValueType[] { ValueType.STRING, ValueType.STRING, ValueType.ASCII, ValueType.ASCII, ValueType.INTEGER, ValueType.INTEGER, ValueType.ASCII, ValueType.STRING, ValueType.STRING },
                        new boolean[] { false, true, true, true, true, true, true, true, true, true, true, true }, new String[] { "c_rule_id" });
                prep = conn.prepareStatement(createSQL);
                prep.executeUpdate();
                // Closing and nulling here lets prep be reused for the next statement without the
                // finally block closing one that is already closed.
                prep.close();
                prep = null;
            }

            //创建maskfield表
            tableExists = UpgradeHelper.isTableExists(conn, "t_mask_rule_field");
            if (!tableExists) {
                // Same pairing as above over six columns, with c_source as INTEGER and c_id as the
                // key column.
                String createSQL = UpgradeHelper.getCreateSQL(type, "t_mask_rule_field", new String[] { "c_id", "c_field_alias", "c_field_id", "c_source", "c_rule_id", "c_content" }, new ValueType[] {
                        ValueType.STRING, ValueType.STRING, ValueType.STRING, ValueType.INTEGER, ValueType.STRING, ValueType.ASCII }, new boolean[] { false, true, true, true, true, true }, new String[] { "c_id" });
                prep = conn.prepareStatement(createSQL);
                prep.executeUpdate();
                prep.close();
                prep = null;
            }

            // 新增日志类型
            prep = conn.prepareStatement("insert into t_operationlog_type(c_id, c_name, c_alias, c_desc, c_pid, c_write_log, c_order) values(?, ?, ?, ?, ?, ?, ?)");
            // All three types pass a null pid, so c_pid is stored as SQL NULL, and each passes
            // write-log 1 and order 1.
            insertOperationLogType(prep, "ADVANCED_SECURITY_MASKINGRULE_CREATE", OperationType.ADVANCED_SECURITY_MASKINGRULE_CREATE.getMsg(), null, 1, 1);
            insertOperationLogType(prep, "ADVANCED_SECURITY_MASKINGRULE_UPDATE", OperationType.ADVANCED_SECURITY_MASKINGRULE_UPDATE.getMsg(), null, 1, 1);
            insertOperationLogType(prep, "ADVANCED_SECURITY_MASKINGRULE_DELETE", OperationType.ADVANCED_SECURITY_MASKINGRULE_DELETE.getMsg(), null, 1, 1);
            // The three rows queued by insertOperationLogType are sent here in one batch.
            prep.executeBatch();
            prep.close();
            prep = null;

            // The resource node is placed under ADVANCED_SECURITY with type MASKINGRULES and order
            // 18. getProperty("MaskingRule") supplies its name, alias and description.
            prep = conn.prepareStatement("insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc,c_created,c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            prep.setString(1, "MASKINGRULE");
            prep.setString(2, getProperty("MaskingRule"));
            prep.setString(3, getProperty("MaskingRule"));
            prep.setString(4, "ADVANCED_SECURITY");
            prep.setString(5, "MASKINGRULES");
            prep.setInt(6, 18);
            // The permission XML marks the node as inherited with role ADMINS.
            prep.setString(7, "<Permissions inherited=\"true\" role=\"ADMINS\" />");
            prep.setString(8, getProperty("MaskingRule"));
            // c_created and c_lastmodified each read System.currentTimeMillis() separately, so the
            // two stamps can differ by a millisecond.
            prep.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
            prep.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
            prep.executeUpdate();
            return true;

        } catch (Exception e) {
            log.error("Upgrade module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        } finally {
            closeDBObject(null, prep);
        }
    }

    /**
     * Binds one operation-log type row and queues it with addBatch without executing it, so the
     * caller must call executeBatch afterwards. The one name is written to name, alias and
     * description alike. A null pid is bound through setNull with an explicit VARCHAR type.
     */
    private void insertOperationLogType(PreparedStatement ps, String id, String name, String pid, int writelog, int order) throws SQLException {
        ps.setString(1, id);
        ps.setString(2, name);
        ps.setString(3, name);
        ps.setString(4, name);
        if (pid == null)
            ps.setNull(5, Types.VARCHAR);
        else
            ps.setString(5, pid);
        ps.setInt(6, writelog);
        ps.setInt(7, order);
        ps.addBatch();
    }

    public String getNewVersion() {
        // "0.0.25" is one patch above the 0_0_24 in the class name.
        return "0.0.25";
    }

    
}
