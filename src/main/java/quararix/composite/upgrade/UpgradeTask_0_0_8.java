/*
 * Restructures the function menu in t_funclist in five fixed steps that share one Connection. It
 * inserts three grouping entries, rewrites the labels of four others, moves existing entries under
 * new or different parents, removes four entries along with their role links, and then assigns
 * display order. The steps written here bind c_funcid into prepared statements and close them in
 * finally blocks. An SQLException in any step skips the remaining steps, and doUpgrade reports
 * failure instead of throwing.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

public class UpgradeTask_0_0_8 extends UpgradeTask {

    private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_8.class);

    /**
     * The three new entries must exist before moveFunctions points children at them and before
     * sortFunctions numbers them. An update that names a missing c_funcid changes no rows and
     * raises no error, so a wrong order would fail silently. Returns true only when all five steps
     * finish; on SQLException it logs and returns false.
     */
    @Override
    public boolean doUpgrade(Connection conn, DBType type) {
        try {
            insertFunctions(conn);
            renameFunctions(conn);
            moveFunctions(conn);
            deleteFunctions(conn);
            sortFunctions(conn);
            return true;
        } catch (SQLException e) {
            // The message names the package and the target version from getNewVersion, so the log
            // shows which module stopped at which version.
            logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        }
    }

    /**
     * Target version for this task, also used in the failure message in doUpgrade.
     */
    @Override
    public String getNewVersion() {
        return "0.0.9";
    }

    /**
     * Each row pairs a new c_funcid with a label concatenated from getProperty lookups, and
     * createFunctions receives the whole table in one call.
     */
    private void insertFunctions(Connection conn) throws SQLException {
        String[][] funcs = new String[][] {
                {"MANAGE_CREATEREPORT", getProperty("CreateNew") + getProperty("Analysis")},
                {"MANAGE_CREATEVIEW", getProperty("CreateNew") + getProperty("Query")},
                {"MANAGE_SCHEDULETASK", getProperty("Scheduledtasks")},
        };

        createFunctions(conn, funcs);
    }

    /**
     * Rewrites the label of four existing entries. The same text goes into both c_funcalias and
     * c_funcname, so the two columns agree for these ids afterwards.
     */
    private void renameFunctions(Connection conn) throws SQLException {
        String[][] funcs = new String[][] {
                {"BROWSE", getProperty("BrowseReport")},
                {"CREATENEW", getProperty("Newpublicresources")},
                {"CREATENEW_DATASOURCE", getProperty("CreateNew") + getProperty("Datasource")},
                {"CUSTOM_CATALOGPUBLISH", getProperty("Newpublicationtopics")},
        };

        PreparedStatement prep = null;
        String sql = null;

        try {
            sql = "update t_funclist set c_funcalias=?,c_funcname=? where c_funcid=?";
            prep = conn.prepareStatement(sql);

            for (String[] func : funcs) {
                String id = func[0];
                String alias = func[1];
                prep.setString(1, alias);
                prep.setString(2, alias);
                prep.setString(3, id);
                prep.addBatch();
            }
            // All four updates are sent in one batch, and an id with no matching row simply
            // updates nothing.
            prep.executeBatch();
        } finally {
            // Runs on both success and failure, so the statement is not left open when
            // executeBatch throws.
            closeDBObject(null, prep);
        }
    }

    /**
     * Each pair is {child c_funcid, new parent c_funcid}, and only c_pfuncid changes, so moved
     * entries keep their labels. CREATENEW_BUSINESSTHEME goes under CREATENEW_DATASOURCE, which
     * itself moves under MANAGE, so it ends two levels below MANAGE.
     */
    private void moveFunctions(Connection conn) throws SQLException {
        String[][] funcs = new String[][] {
                {"CREATENEW_BUSINESSTHEME", "CREATENEW_DATASOURCE"},
                {"CREATENEW", "MANAGE"},
                {"CREATENEW_DATASOURCE", "MANAGE"},
                {"CUSTOM_CATALOGPUBLISH", "MANAGE"},
                {"CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT", "MANAGE_CREATEREPORT"},
                {"CUSTOM_DISPLAYCUSTOM_DASHBOARD", "MANAGE_CREATEREPORT"},
                {"CUSTOM_DISPLAYCUSTOM_DASHBOARMAP", "MANAGE_CREATEREPORT"},
                {"CUSTOM_DISPLAYCUSTOM_SPREADSHEET", "MANAGE_CREATEREPORT"},
                {"CUSTOM_DISPLAYCUSTOM_OFFICEREPORT", "MANAGE_CREATEREPORT"},
                {"CUSTOM_DISPLAYCUSTOM_ANALYSISREPORT", "MANAGE_CREATEREPORT"},
                {"CUSTOM_PORTALMANAGER", "MANAGE_CREATEREPORT"},
                {"CUSTOM_DISPLAYCUSTOM_WEBLINK", "MANAGE_CREATEREPORT"},
                {"CUSTOM_DISPLAYCUSTOM_FILERESOURCE", "MANAGE_CREATEREPORT"},
                {"CUSTOM_DAQ_CREATE", "MANAGE_CREATEREPORT"},
                {"CUSTOM_DEFINEDATASET_VISUALQUERY", "MANAGE_CREATEVIEW"},
                {"CUSTOM_DEFINEDATASET_SQLQUERY", "MANAGE_CREATEVIEW"},
                {"CUSTOM_DEFINEDATASET_RAWSQLQUERY", "MANAGE_CREATEVIEW"},
                {"CUSTOM_DEFINEDATASET_PROCEDUREQUERY", "MANAGE_CREATEVIEW"},
                {"CUSTOM_DEFINEDATASET_JAVAQUERY", "MANAGE_CREATEVIEW"},
                {"CUSTOM_SCHEDULETASK_SCHEDULE", "MANAGE_SCHEDULETASK"},
                {"CUSTOM_SCHEDULETASK_TASK", "MANAGE_SCHEDULETASK"},
        };

        PreparedStatement prep = null;
        String sql = null;

        try {
            sql = "update t_funclist set c_pfuncid=? where c_funcid=?";
            prep = conn.prepareStatement(sql);

            for (String[] func : funcs) {
                String id = func[0];
                String pid = func[1];
                // The binding order is reversed against the array: the parent id fills the SET
                // clause and the child id fills the WHERE clause.
                prep.setString(1, pid);
                prep.setString(2, id);
                prep.addBatch();
            }
            prep.executeBatch();
        } finally {
            closeDBObject(null, prep);
        }
    }

    /**
     * For each of the four ids, both the t_role_func rows and the t_funclist row are batched. The
     * role batch executes first, so no role link outlives its function row.
     */
    private void deleteFunctions(Connection conn) throws SQLException {
        String[] funcIds = new String[] {
                "FOLDER",
                "FOLDER_PRIVATE",
                "FOLDER_ROOT",
                "CREATENEW_ROWPERMISSION",
        };

        PreparedStatement prep = null;
        PreparedStatement prep2 = null;
        String sql = null;
        String sql2 = null;

        try {
            sql = "delete from t_role_func where c_funcid=?";
            sql2 = "delete from t_funclist where c_funcid=?";
            prep = conn.prepareStatement(sql);
            prep2 = conn.prepareStatement(sql2);

            for (String funcId : funcIds) {
                prep.setString(1, funcId);
                prep.addBatch();
                prep2.setString(1, funcId);
                prep2.addBatch();
            }
            prep.executeBatch();
            prep2.executeBatch();
        } finally {
            closeDBObject(null, prep);
            closeDBObject(null, prep2);
        }
    }

    /**
     * Gives every function an order value. Rows with no order first get 0, so entries not listed
     * below stay at 0, under every listed entry. Each listed group is then numbered by position.
     */
    private void sortFunctions(Connection conn) throws SQLException {
        PreparedStatement prep = null;
        String sql = null;

        try {
            // 将null的c_order改为零
            sql = "update t_funclist set c_order=? where c_order is null";
            prep = conn.prepareStatement(sql);
            prep.setInt(1, 0);
            prep.executeUpdate();
            // The first statement is closed here and prep is cleared, so the finally block does
            // not close it again and the variable can hold the second statement.
            prep.close();
            prep = null;

            // 按数组的下标逆序给c_order赋值
            String[][] funcGroups = new String[][] {
                    {"BROWSE", "MANAGE", "BROWSE_MOBILESIDE"},
                    {"MANAGE_CREATEREPORT", "MANAGE_CREATEVIEW", "CREATENEW_DATASOURCE", "CUSTOM_CATALOGPUBLISH", "CREATENEW", "MANAGE_SCHEDULETASK", "MANAGE_USERMANAGEMENT", "MANAGE_TOOLKIT"},
                    {"BROWSE_FLEXIBLEREPORT", "BROWSE_DASHBOARD", "BROWSE_DMAP", "BROWSE_SPREADSHEET", "BROWSE_ANALYSISREPORT", "DASHBOARD", "BROWSE_FILERESOURCE"},
                    {"MANAGE_TOOLKIT_IMPORTRESOURCE", "MANAGE_TOOLKIT_EXPORTRESOURCE", "MANAGE_TOOLKIT_REPOSITORYRESTORE", "MANAGE_TOOLKIT_REPOSITORYBACKUP", "MANAGE_TOOLKIT_VIEWOPERATIONLOG",
                        "MANAGE_TOOLKIT_EXPORTSYSTEMLOG", "MANAGE_SESSION", "MANAGE_TOOLKIT_SYSTEMOPTIONS", "MANAGE_TOOLKIT_DEBUGTOOLS", "MANAGE_TOOLKIT_CLEARCACHE"},
                    {"MANAGE_USERMANAGEMENT_DEPARTMENT", "MANAGE_USERMANAGEMENT_USER", "MANAGE_USERMANAGEMENT_ROLE"},
                    {"CUSTOM_COMMONSETTINGS_PARAMETER", "CUSTOM_COMMONSETTINGS_DATAFORMAT", "CREATENEW_USERPROPERTY", "CUSTOM_COMMONSETTINGS_AP_WARNING_STYLE_SETTTING", "CUSTOM_COMMONSETTINGS_TRANSFORMRULE",
                        "CUSTOM_PORTALMANAGER_LAYOUTMANAGER", "CUSTOM_COMMONSETTINGS_PAGETHEMES", "CUSTOM_COMMONSETTINGS_MAPINTERVALCOLORS", "CUSTOM_COMMONSETTINGS_REGIONALMAP",
                        "CUSTOM_COMMONSETTINGS_MDXTEMPLATES"},
                    {"CREATENEW_DATASOURCE_TP", "CREATENEW_DATASOURCE_UNION", "CREATENEW_DATASOURCE_JAVA", "CREATENEW_DATASOURCE_AP", "CREATENEW_BUSINESSTHEME"},
                    {"CUSTOM_DEFINEDATASET_VISUALQUERY", "CUSTOM_DEFINEDATASET_SQLQUERY", "CUSTOM_DEFINEDATASET_RAWSQLQUERY", "CUSTOM_DEFINEDATASET_PROCEDUREQUERY", "CUSTOM_DEFINEDATASET_JAVAQUERY"},
                    {"CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT", "CUSTOM_DISPLAYCUSTOM_DASHBOARD", "CUSTOM_DISPLAYCUSTOM_DASHBOARMAP", "CUSTOM_DISPLAYCUSTOM_SPREADSHEET", "CUSTOM_DISPLAYCUSTOM_OFFICEREPORT",
                        "CUSTOM_DISPLAYCUSTOM_ANALYSISREPORT", "CUSTOM_PORTALMANAGER", "CUSTOM_DISPLAYCUSTOM_WEBLINK", "CUSTOM_DISPLAYCUSTOM_FILERESOURCE"},
            };

            sql = "update t_funclist set c_order=? where c_funcid=?";
            prep = conn.prepareStatement(sql);

            for (String[] funcs : funcGroups) {
                int len = funcs.length;
                for (int i = 0; i < len; i++) {
                    // The first id in a group gets the group length and the last gets 1. For
                    // example, {BROWSE, MANAGE, BROWSE_MOBILESIDE} yields 3, 2, 1. Numbering
                    // restarts in each group.
                    prep.setInt(1, len - i);
                    prep.setString(2, funcs[i]);
                    prep.addBatch();
                }
            }
            // All groups go out in one batch after the loop, and any id without a row is skipped
            // silently.
            prep.executeBatch();
        } finally {
            closeDBObject(null, prep);
        }
    }

}
