/*
 * Switches the QuararixUnionDB data source to the Presto JDBC driver with a "SELECT 1" validation
 * query. A source still typed INFOBRIGHT also gets the default Presto URL and a reset user and
 * password; any other type keeps its connection target and credentials. A missing source is
 * skipped, and the method returns true in every case.
 */
package quararix.composite.postupgrade;

import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.DataSourceDAO;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.util.DBType;

/**
 * Moves QuararixUnionDB to the Presto driver. An Infobright-typed source also gets the default
 * Presto URL and credentials.
 */
public class PostTask_0_0_111 extends BasePostTask
{
    @Override
    public boolean doUpgrade() {
        DataSourceDAO dataSourceDAO = FreeQueryDAOFactory.getDataSourceDAO();
        DataSource ds = dataSourceDAO.load("DS.QuararixUnionDB");
        // Only the INFOBRIGHT branch rewrites the URL and credentials. The else branch changes
        // just the driver, type and validation query.
        if (ds != null && ds.getDriverType() == DBType.INFOBRIGHT) {
            ds.setUrl("jdbc:presto://quararix-unionserver:48080/");
            ds.setDriver("com.facebook.presto.jdbc.PrestoDriver");
            ds.setUser("root");
            ds.setPassword("");
            ds.setDriverType(DBType.PRESTO);
            ds.setValidationQuery("SELECT 1");
            dataSourceDAO.update(ds);
        }
        else if(ds != null){
            ds.setDriver("com.facebook.presto.jdbc.PrestoDriver");
            ds.setDriverType(DBType.PRESTO);
            ds.setValidationQuery("SELECT 1");
            dataSourceDAO.update(ds);
        }
        return true;
    }

    @Override
    public String getNewVersion()
    {
        return "0.0.112";
    }
}
