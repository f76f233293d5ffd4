package quararix.composite.postupgrade;

import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.DataSourceDAO;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.util.DBType;
import quararix.util.DbUtil;

public class PostTask_0_0_109 extends BasePostTask {
    @Override
    public boolean doUpgrade() {
        DataSourceDAO dataSourceDAO = FreeQueryDAOFactory.getDataSourceDAO();
        DataSource ds = dataSourceDAO.load("DS.QuararixCache");
        // Connection settings are filled only when the datasource exists and url, driver type and
        // driver are all null, so an already configured datasource is left unchanged.
        if (ds != null && ds.getUrl() == null && ds.getDriverType() == null && ds.getDriver() == null) {
            ds.setUrl("jdbc:quararix:ch://quararix-mpp:8123/default");
            ds.setDriver("quararix.jdbc.CHDriver");
            ds.setDriverType(DBType.CLICK_HOUSE);
            ds.setUser("default");
            ds.setIdentifierQuoteString((String) DbUtil.getIdentifierQuotes().get(DBType.CLICK_HOUSE));
            dataSourceDAO.update(ds);
        }

        // Always reports success, whether or not the datasource was updated.
        return true;
    }

    @Override
    public String getNewVersion() {
        return "0.0.110";
    }
}
