/*
 * Runs the renumbering first, then the rename of one tree node. updateBadWarning catches and logs
 * its own errors, so only an exception from renumbering stops doUpgrade from returning true.
 */
package quararix.composite.postupgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.connectionpool.ConnectionPool;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.freequery.repository.WarningStyle;
import quararix.freequery.repository.WarningStyleDAO;

/**
 * 将预警样式的编号按原顺序重新编为从1开始的连续编号，并修正Bad预警的名称
 *
 */
public class PostTask_0_0_112 extends BasePostTask
{
	
	private static final Logger LOG = Logger.getLogger(PostTask_0_0_112.class);
    @Override
    public boolean doUpgrade() {
        updateWarnStyleNumber();
        updateBadWarning();
        return true;
    }

    @Override
    public String getNewVersion() {
        return "0.0.113";
    }
    
    private void updateBadWarning()
    {
    	Connection conn = null;  
    	PreparedStatement pst = null;
        try {  
            // The connection comes from the pool by data source id, and the finally block below
            // closes both the statement and the connection.
            conn = ConnectionPool.getInstance().getConnection("DS.SYSTEM知识库");
            // Targets one fixed node id. If no row has that id, the update affects zero rows and
            // nothing else changes.
            String sql = "update t_restree set c_resname = 'Bad', c_resalias = 'Bad' where c_resid = 'I2c9410ae23126cc4012312926e0d0037'";
            pst = conn.prepareStatement(sql);
            pst.executeUpdate();
        } catch (SQLException e) {  
        	// Only the message is logged, and the upgrade still reports success.
        	LOG.error(e.getMessage());
        } catch(Exception e) {
        	LOG.error(e.getMessage());
        }  
        finally  
        {  
            try  
            {  
                if(pst!=null)  
                {  
                	pst.close();  
                }  
                if(conn!=null)  
                {  
                	conn.close();  
                }  
            }  
            catch(SQLException e)  
            {  
                e.printStackTrace();  
            }  
        }  
    }
    
    /**
     * 将预警样式的编号按原顺序改为从1开始的连续编号
     */
    private void updateWarnStyleNumber() {
        int number =1;
        WarningStyleDAO dao = FreeQueryDAOFactory.getWarningStyleDAO();
        // Collections.sort reorders this returned list in place.
        List<WarningStyle> warningStyles = dao.findAll();
        //按number正序排列
        Collections.sort(warningStyles, new Comparator<WarningStyle>()
        {  
            public int compare(WarningStyle o1, WarningStyle o2)
            {  
                int i1 = o1.getNumber();  
                int i2 = o2.getNumber();  
                // Subtraction gives ascending order. Numbers 5, 2, 9 sort to 2, 5, 9 and are then
                // renumbered 1, 2, 3.
                return i1-i2;  
            }
        });
        // Collections.sort is stable, so styles with equal numbers keep their list order and get
        // consecutive new numbers. Each style is saved as soon as its number is set.
        for (WarningStyle style : warningStyles)
        {
            style.setNumber(number++);
            dao.update(style);
        }
    }

}
