/*
 * Moves the Presto datasource to the QuararixUnionDB name on one repository connection. Two plain
 * updates rename the datasource row and its resource tree entry. Basic table rows whose id starts
 * with "TAB.Presto." are then collected and rewritten in one batch that sets a new id and
 * datasource id, keyed by the old id. Any exception is logged and makes doUpgrade return false.
 */
package quararix.composite.postupgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.connectionpool.ConnectionPool;

/**
 * Renames the Presto datasource and its resource tree entry to QuararixUnionDB, then moves matching
 * basic tables to the new ids.
 */
public class PostTask_0_0_108 extends BasePostTask {

    private static final Logger LOG = Logger.getLogger(PostTask_0_0_108.class);

    @Override
    public boolean doUpgrade() {
        Connection conn = null;
        boolean isAuto = true;
        PreparedStatement pstmt = null;
        PreparedStatement pst = null;
        try {
            conn = ConnectionPool.getInstance().getConnection("DS.SYSTEM知识库");
            String sql = "update t_datasource set c_datasrcid = 'DS.QuararixUnionDB', c_datasrcname = 'QuararixUnionDB' where c_datasrcid = 'DS.Presto'";
            pstmt = conn.prepareStatement(sql);
            pstmt.executeUpdate();
            pstmt.close();

            // The where clause matches the new id as well as the old one, so a row already renamed
            // still gets its name, description and type set.
            String sqlRest = "update t_restree set c_resid = 'DS.QuararixUnionDB', c_resname = 'QuararixUnionDB', c_resdesc = 'QuararixUnionDB', c_restype = 'QUARARIX_UNIONDB' where c_resid = 'DS.Presto' or c_resid = 'DS.QuararixUnionDB' ";
            pstmt = conn.prepareStatement(sqlRest);
            pstmt.executeUpdate();
            pstmt.close();

            // The like pattern only narrows the select. The startsWith check below decides which
            // rows move, so an id containing ".Presto." anywhere other than after "TAB" is left
            // alone.
            String bstabSql = "select c_btableid, c_datasrcid from t_basictable where c_btableid like '%.Presto.%' ";
            pstmt = conn.prepareStatement(bstabSql);
            ResultSet bsSet = pstmt.executeQuery();
            List<String> idOlds = new ArrayList<String>();
            List<String> idNews = new ArrayList<String>();
            // The three lists stay aligned by index: entry i of each belongs to the same row.
            List<String> dsNews = new ArrayList<String>();

            while (bsSet.next()) {
                String id = bsSet.getString(1);
                if (id.startsWith("TAB.Presto.")) {
                    idOlds.add(id);
                    idNews.add(id.replace("TAB.Presto.", "TAB.QuararixUnionDB."));

                    String datasource = bsSet.getString(2);
                    // The datasource id is rewritten by replacing each "DS.Presto." substring,
                    // separately from the table id.
                    dsNews.add(datasource.replace("DS.Presto.", "DS.QuararixUnionDB."));
                }
            }
            // The two renames above ran before auto-commit is switched off here, so only the basic
            // table batch belongs to the commit below.
            isAuto = conn.getAutoCommit();
            conn.setAutoCommit(false);
            if (idOlds.size() > 0) {
                String updateSql = "UPDATE t_basictable SET c_btableid=?, c_datasrcid = ? where c_btableid=? ";
                pst = conn.prepareStatement(updateSql);
                for (int i = 0; i < idOlds.size(); i++) {
                    conn.setAutoCommit(false);
                    pst.setString(1, idNews.get(i));
                    pst.setString(2, dsNews.get(i));
                    pst.setString(3, idOlds.get(i));
                    pst.addBatch();
                }
                pst.executeBatch();
            }
            // The commit runs even when no table matched.
            conn.commit();
            conn.setAutoCommit(isAuto);
        } catch (Exception e) {
            LOG.error("PostTask module '" + this.getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
            return false;
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null) {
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
        return "0.0.109";
    }
}
