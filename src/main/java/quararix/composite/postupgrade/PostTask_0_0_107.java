/*
 * Replaces Presto naming with QuararixUnionDB naming across a fixed chain of repository tables,
 * walked twice with different search strings. doUpgrade sets the search and replacement strings,
 * which live in instance fields, and then starts the chain. Each per-table method passes a column
 * list and a table name to changeFieldMethod and calls the next table only when that returns true,
 * so the first failure stops the rest. changeFieldMethod selects the listed columns, filtered by
 * the search string on most database types, and rewrites them in memory. It then writes the rows
 * back in one batch keyed by the first column's original value.
 */
package quararix.composite.postupgrade;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.rowset.serial.SerialClob;

import org.apache.log4j.Logger;

import quararix.config.BIConfigService;
import quararix.config.ConfigDataBean;
import quararix.connectionpool.ConnectionPool;
import quararix.repository.UpgradeHelper;

/**
 * Post-upgrade step that rewrites Presto references in repository tables to the QuararixUnionDB
 * names, column by column, and reports version 0.0.108.
 */
public class PostTask_0_0_107 extends BasePostTask {
    private static final Logger LOG = Logger.getLogger(PostTask_0_0_107.class);
    /**
     * Search string for the current pass. doUpgrade overwrites it, so once the second pass has
     * started it holds "QUARARIX_PRESTO", and a later call on the same instance would begin its
     * first pass with that value.
     */
    private String QUARARIX_PRESTO = "Presto";
    /**
     * Replacement string for the current pass, changed together with QUARARIX_PRESTO in doUpgrade.
     */
    private String QUARARIX_UNIONDB = "QuararixUnionDB";
    /**
     * Compared with the ResultSetMetaData column type to decide whether a column is read and bound
     * as a CLOB.
     */
    private int CLOB = Types.CLOB;

    /**
     * Runs the whole table chain twice: first replacing "Presto" with "QuararixUnionDB", then
     * "QUARARIX_PRESTO" with "QUARARIX_UNIONDB". String.replace is case-sensitive, so the first pass
     * leaves "QUARARIX_PRESTO" alone. The second pass runs only if every table in the first pass
     * succeeded.
     */
    @Override
    public boolean doUpgrade() {
        boolean bool = doUpBasicfield();
        if(bool){
            // changeFieldMethod reads these shared fields on every call, and changing them here is
            // what makes the second walk of the same chain use the upper-case names.
            QUARARIX_PRESTO = "QUARARIX_PRESTO";
            QUARARIX_UNIONDB = "QUARARIX_UNIONDB";
            return doUpBasicfield();
        }
        return bool;
    }

    /**
     * Head of the table chain. In every link the first listed column is the row key: its original
     * value goes into the update's where clause, and the column itself is rewritten like the
     * others.
     */
    public boolean doUpBasicfield() {
        String[] parameters = {"c_bfieldid", "c_btableid"};
        String tableName = "t_basicfield";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpBasicproc();
        }
        return bool;
    }

    public boolean doUpBasicproc() {
        String[] parameters = {"c_procid", "c_datasrcid"};
        String tableName = "t_basicproc";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpBasicprocfield();
        }
        return bool;
    }

    public boolean doUpBasicprocfield() {
        String[] parameters = {"c_procfieldid", "c_procid"};
        String tableName = "t_basicprocfield";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpBasicprocparam();
        }
        return bool;
    }

    public boolean doUpBasicprocparam() {
        String[] parameters = {"c_procparamid", "c_procid"};
        String tableName = "t_basicprocparam";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpBasictable();
        }
        return bool;
    }

    public boolean doUpBasictable() {
        String[] parameters = {"c_btableid", "c_datasrcid"};
        String tableName = "t_basictable";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpBizattr();
        }
        return bool;
    }

    /**
     * The columns here mix ids and free text such as c_expression, and all of them go through the
     * same plain substring replacement.
     */
    public boolean doUpBizattr() {
        String[] parameters = {"c_attrid", "c_themeid", "c_objectid", "c_datasrcid", "c_expression"};
        String tableName = "t_bizattr";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpBizobject();
        }
        return bool;
    }

    public boolean doUpBizobject() {
        String[] parameters = {"c_objectid", "c_themeid", "c_datasrcid"};
        String tableName = "t_bizobject";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpBiztheme();
        }
        return bool;
    }

    public boolean doUpBiztheme() {
        String[] parameters = {"c_themeid", "c_datasrcid", "c_themedefine"};
        String tableName = "t_biztheme";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpBizview();
        }
        return bool;
    }

    public boolean doUpBizview() {
        String[] parameters = {"c_viewid", "c_datasrcid", "c_viewdefine"};
        String tableName = "t_bizview";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpCalcfield();
        }
        return bool;
    }

    public boolean doUpCalcfield() {
        String[] parameters = {"c_fieldid", "c_datasrcid", "c_fieldexp"};
        String tableName = "t_calcfield";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpDIC();
        }
        return bool;
    }

    /**
     * Works on t_daq_import_config: c_id is the key and c_config is rewritten.
     */
    public boolean doUpDIC() {
        String[] parameters = {"c_id", "c_config"};
        String tableName = "t_daq_import_config";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpDatasource();
        }
        return bool;
    }

    public boolean doUpDatasource() {
        String[] parameters = {"c_datasrcid", "c_datasrcname", "c_datasrcdesc", "c_datasrcalias"};
        String tableName = "t_datasource";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpCombinedquery();
        }
        return bool;
    }

    public boolean doUpCombinedquery() {
        String[] parameters = {"c_id", "c_content"};
        String tableName = "t_ext_combinedquery";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpExtInsight();
        }
        return bool;
    }

    public boolean doUpExtInsight() {
        String[] parameters = {"c_id", "c_content",  "c_bizview"};
        String tableName = "t_ext_insight";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpOfflineParams();
        }
        return bool;
    }

    public boolean doUpOfflineParams() {
        String[] parameters = {"c_id", "c_paramid", "c_values"};
        String tableName = "t_offline_params";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpParameter();
        }
        return bool;
    }

    public boolean doUpParameter() {
        String[] parameters = {"c_paramid", "c_datasrcid", "c_standby", "c_default", "c_root"};
        String tableName = "t_parameter";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpResourcepack();
        }
        return bool;
    }

    /**
     * c_matcher is rewritten as plain text; String.replace pays no attention to any structure
     * inside the value.
     */
    public boolean doUpResourcepack() {
        String[] parameters = {"c_id", "c_matcher"};
        String tableName = "t_resourcepack";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpRestree();
        }
        return bool;
    }

    /**
     * Every listed column of t_restree, including the parent id c_pid, gets the same replacement,
     * so a parent id and a child's reference to it are rewritten alike.
     */
    public boolean doUpRestree() {
        String[] parameters = {"c_resid", "c_pid", "c_resname", "c_restype", "c_resalias", "c_resdesc"};
        String tableName = "t_restree";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpReport();
        }
        return bool;
    }

    public boolean doUpReport() {
        String[] parameters = {"c_reportid", "c_content"};
        String tableName = "t_report";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpSsreport();
        }
        return bool;
    }

    public boolean doUpSsreport() {
        String[] parameters = {"c_id", "c_define"};
        String tableName = "t_ssreport";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpTablelink();
        }
        return bool;
    }

    public boolean doUpTablelink() {
        String[] parameters = {"c_tablelinkid", "c_srctableid", "c_srcfieldid", "c_desttableid", "c_destfieldid"};
        String tableName = "t_tablelink";
        boolean bool = changeFieldMethod(parameters, tableName);
        if (bool) {
            return doUpTablelinkview();
        }
        return bool;
    }

    /**
     * Last link. Its changeFieldMethod result becomes the result of the whole pass.
     */
    public boolean doUpTablelinkview() {
        String[] parameters = {"c_viewid", "c_datasrcid", "c_viewdefine", "c_tablelist"};
        String tableName = "t_tablelinkview";
        return changeFieldMethod(parameters, tableName);
    }

    /**
     * Rewrites every listed column of tableName, replacing QUARARIX_PRESTO with QUARARIX_UNIONDB,
     * including the key column itself. Returns true when the table does not exist or no row
     * matches, and false on any exception. Example with {"c_id", "c_content"}: select c_id,
     * c_content from t where c_id like '%Presto%' or c_content like '%Presto%'; then update t set
     * c_id=?, c_content =? where c_id =?, binding the new id, the new content, then the original
     * id.
     */
    public boolean changeFieldMethod(String[] parameters, String tableName) {
        Connection conn = null;
        boolean isAuto = true;
        PreparedStatement pstmt = null;
        PreparedStatement pst = null;
        String bstabSql = "";

        // The database type from the loaded configuration decides below whether the select can
        // filter with like.
        ConfigDataBean configDataBean = BIConfigService.getInstance().loadConfig(null);
        String dbType = configDataBean.getDbType();
        try {
            conn = ConnectionPool.getInstance().getConnection("DS.SYSTEM知识库");
            boolean isExists = false;
            try {
                // A SQLException from the existence check is swallowed and leaves isExists false,
                // so the table is skipped and the method reports success.
                isExists = UpgradeHelper.isTableExists(conn, tableName);
            } catch (SQLException e) {
            }
            if (!isExists) {
                return true;
            }
            String parameter = "";
            String condition = "";
            String updateParm = "";
            String updateFirstParm = "";
            List<String[]> parmList = new ArrayList<String[]>();
            // After the loop, i equals parameters.length and is reused to size each row array and
            // to bound the column loop.
            int i =0;
            for (String string : parameters) {
                i++;
                // The last column gets no trailing comma or "or". The first column's "=?" becomes
                // the where clause in both branches, so a one-column list {"a"} gives select a
                // from t where a like '%Presto%' and update t set a =? where a =? .
                if(i == parameters.length){
                    if(i == 1){
                        updateFirstParm = string + " =? ";
                    }
                    parameter = parameter + string + " ";
                    condition = condition + string + " like '%"+QUARARIX_PRESTO+"%' ";
                    updateParm = updateParm + string +" =? ";
                }else{
                    if(i == 1){
                        updateFirstParm = string + " =? ";
                    }
                    parameter = parameter + string + ", ";
                    condition = condition + string + " like '%"+QUARARIX_PRESTO+"%' or ";
                    updateParm = updateParm + string +"=?, ";
                }
            }
            bstabSql = "select " + parameter + " from " + tableName;
            boolean noWhereQuery = true;
            // For these four database types no where clause is added. Every row is read and
            // written back whether it changed or not, and noWhereQuery turns on the periodic
            // commits further down.
            if (!dbType.equals("GBASE8T") && !dbType.equals("GBASE8S_V84") && !dbType.equals("KINGBASE")&& !dbType.equals("KINGBASE_V8")) {
                bstabSql = bstabSql + " where " + condition;
                noWhereQuery = false;
            }

            pstmt = conn.prepareStatement(bstabSql);
            ResultSet bsSet = pstmt.executeQuery();
            Set<Integer> isClob = new HashSet<Integer>();
            while (bsSet.next()) {
                // Slot 0 keeps the first column's original value for the where clause, and slot
                // j+1 holds column j's rewritten value. With {c_id, c_content}, the row
                // ("DS.Presto", "x Presto") becomes ["DS.Presto", "DS.QuararixUnionDB", "x
                // QuararixUnionDB"].
                String[] result = new String[i+1];
                for (int j = 0; j < i; j++) {
                    ResultSetMetaData metaData = bsSet.getMetaData();
                    // The column type is looked up for each column of each row; j+1 turns the
                    // zero-based loop index into JDBC's one-based column index.
                    int columnType = metaData.getColumnType(j + 1);
                    if(j == 0){
                        if(CLOB == columnType){
                            if(bsSet.getClob(j+1) != null) {
                                // The whole CLOB is read as one string with getSubString(1,
                                // length), with the length cast to int.
                                result[j] = bsSet.getClob(j + 1).getSubString(1, (int) bsSet.getClob(j + 1).length());
                                result[j+1] = bsSet.getClob(j + 1).getSubString(1, (int) bsSet.getClob(j + 1).length()).replace(QUARARIX_PRESTO, QUARARIX_UNIONDB);
                            }else{
                                // When getClob returns null, the value read by getString goes
                                // unchanged into both slots.
                                result[j] = bsSet.getString(j+1);
                                result[j+1] = bsSet.getString(j+1);
                            }
                            // isClob holds slot indexes, so the first column marks both slot 0,
                            // the key of the where clause, and its SET slot 1.
                            isClob.add(j);
                            isClob.add(j+1);
                        }else{
                            String parm = bsSet.getString(j + 1);
                            result[j] = parm;
                            // A null value is copied as null instead of being passed to replace.
                            if(bsSet.getString(j + 1) != null){
                                result[j+1] = parm.replace(QUARARIX_PRESTO,QUARARIX_UNIONDB);
                            }else{
                                result[j+1] = parm;
                            }
                        }
                    }else{
                        if(CLOB == columnType){
                            if(bsSet.getClob(j+1) != null){
                                result[j+1] = bsSet.getClob(j+1).getSubString(1, (int)bsSet.getClob(j+1).length()).replace(QUARARIX_PRESTO,QUARARIX_UNIONDB);
                            }else{
                                result[j+1] = bsSet.getString(j+1);
                            }
                            // For a CLOB column other than the first, only slot j+1 is marked, and
                            // that number is also the column's SET parameter index.
                            isClob.add(j+1);
                        }else{
                            String parm = bsSet.getString(j+1);
                            if(bsSet.getString(j+1) != null){
                                result[j+1] = parm.replace(QUARARIX_PRESTO,QUARARIX_UNIONDB);
                            }else{
                                result[j+1] = parm;
                            }
                        }
                    }
                }
                parmList.add(result);
            }
            // The previous auto-commit mode is saved before it is switched off. It is restored
            // after the final commit and is passed to rollbackUncommitted in the finally block.
            isAuto = conn.getAutoCommit();
            conn.setAutoCommit(false);
            if(parmList.size()>0){
                // The update is prepared only when at least one row was collected. With no rows,
                // nothing is sent and the method returns true.
                pst = conn.prepareStatement("UPDATE "+tableName+" SET "+updateParm+" where "+ updateFirstParm);
                for (int h = 0; h < parmList.size(); h++) {
                    conn.setAutoCommit(false);
                    String[] strings = parmList.get(h);
                    // Parameter j takes slot j, which fills the n SET positions in column order.
                    // Each value is bound as a CLOB or as a string according to isClob.
                    for (int j = 1; j < strings.length; j++) {
                        if(isClob.contains(j)){
                            if(strings[j] != null){
                                // A SerialClob is built from the rewritten text, and a null slot
                                // is bound as a null Clob.
                                pst.setClob(j, new SerialClob(strings[j].toCharArray()));
                            }else{
                                Clob clob = null;
                                pst.setClob(j,clob);
                            }
                        }else{
                            pst.setString(j,strings[j]);
                        }
                    }
                    // The where parameter comes last, at index strings.length (n+1). For two
                    // columns that is parameter 3, bound with the original key from slot 0 and
                    // typed as a CLOB when the key column is one.
                    if(isClob.contains(0)){
                        if(strings[0] != null){
                            pst.setClob(strings.length, new SerialClob(strings[0].toCharArray()));
                        }else{
                            Clob clob = null;
                            pst.setClob(strings.length,clob);
                        }
                    }else{
                        pst.setString(strings.length, strings[0]);
                    }
                    pst.addBatch();
                    // Only in the no-where mode is the batch flushed and committed every 1000
                    // rows. At h=1000 it sends rows 0 through 1000, at h=2000 rows 1001 through
                    // 2000, and the rest goes out after the loop.
                    if (noWhereQuery && h > 0 && h % 1000 == 0) {
                        pst.executeBatch();
                        conn.commit();
                        LOG.info("update table " + tableName + ", " + h + " rows commited.");
                    }
                }
                // Sends the remaining rows and commits. With a where clause, this one commit
                // covers every matched row of the table.
                pst.executeBatch();
                conn.commit();
                conn.setAutoCommit(isAuto);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning false makes the calling link return false too, so no later table in the
            // chain is processed and doUpgrade skips its second pass.
            LOG.error("PostTask module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        } finally {
            try {
                if(pst!=null){
                    pst.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null) {
                    // Called before close with the saved auto-commit mode, on success and on
                    // failure alike.
                    rollbackUncommitted(conn, isAuto);
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public String getNewVersion() {
        return "0.0.108";
    }
}
