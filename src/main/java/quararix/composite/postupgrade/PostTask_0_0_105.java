/*
 * Renames the DS.QuararixMpp resource in one manual-commit transaction on t_restree. After the
 * commit it evicts both the old and new ids from the data source DAO's null cache. Any exception
 * is logged and returns false. The finally block closes the statement and rolls back if the
 * connection is still in manual mode.
 */
package quararix.composite.postupgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.connectionpool.ConnectionPool;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.util.StringUtil;

/**
 * Rewrites the DS.QuararixMpp row in t_restree, changing its id and type as well as its names.
 */
public class PostTask_0_0_105 extends BasePostTask {

    private static final Logger LOG = Logger.getLogger(PostTask_0_0_105.class);

    @Override
    public boolean doUpgrade() {
        String oldResId = "DS.QuararixMpp";
        String newResId = "DS.QuararixCache";
        String newResType = "QUARARIX_CACHE";
        Connection conn = null;
        boolean isAuto = true;
        PreparedStatement pstmt = null;
        PreparedStatement pst = null;
        try {
            conn = ConnectionPool.getInstance().getConnection("DS.SYSTEM知识库");
            // The earlier setting is kept so both the success path and rollbackUncommitted can
            // restore it.
            isAuto = conn.getAutoCommit();
            conn.setAutoCommit(false);
            // 修改数据库 开始事务
            pst = conn.prepareStatement("UPDATE t_restree SET c_resid=?,c_restype=?,c_resdesc =?,c_resname=?,c_resalias=? where c_resid=? ");
            conn.setAutoCommit(false);
            pst.setString(1,newResId);
            pst.setString(2,newResType);
            pst.setString(3,StringUtil.getLanguageValue("quararixCache"));
            pst.setString(4,"QuararixCache");
            pst.setString(5,StringUtil.getLanguageValue("quararixCache"));
            // Only rows whose id is still the old id match, so running the step again updates
            // nothing.
            pst.setString(6,oldResId);
            // If no row has the id DS.QuararixMpp, nothing changes and the task still reports
            // success.
            pst.execute();
            // 提交事物
            conn.commit();
            // 还原事物
            conn.setAutoCommit(isAuto);
            // Reached only after the commit; a failure before it skips the evictions and goes to
            // the catch.
            FreeQueryDAOFactory.getDataSourceDAO().removeFromNullCache(oldResId);
            FreeQueryDAOFactory.getDataSourceDAO().removeFromNullCache(newResId);
        } catch (Exception e) {
            LOG.error("PostTask module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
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
                    // Example: if isAuto was true and the commit succeeded, auto-commit is already
                    // back on, so nothing is rolled back. If the update threw, the connection is
                    // still manual, so the pending change is rolled back and the setting restored.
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
        return "0.0.106";
    }
}
