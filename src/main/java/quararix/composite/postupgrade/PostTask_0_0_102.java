/*
 * Fills connection defaults into the Presto data source, looked up by name, but only when its URL
 * is null or empty, so a configured source is left unchanged.
 */
package quararix.composite.postupgrade;

import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.DataSourceDAO;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.util.DBType;

public class PostTask_0_0_102 extends BasePostTask {
	@Override
	public boolean doUpgrade() {
		DataSourceDAO dataSourceDAO = FreeQueryDAOFactory.getDataSourceDAO();
		 DataSource ds = dataSourceDAO.getByName("Presto");
		 if (ds != null) {
			 if (ds.getUrl() == null || ds.getUrl().isEmpty()) {
				 // Driver, driver type, user and password are overwritten together with the URL in
				 // this branch.
				 ds.setUrl("jdbc:presto://<servername>:38080/<database>");
				 ds.setDriver("com.facebook.presto.jdbc.PrestoDriver");
				 ds.setDriverType(DBType.PRESTO);
				 ds.setUser("admin");
				 ds.setPassword("admin");
				 dataSourceDAO.update(ds);
			 }
		 }
		 return true;
	}
	
	public String getNewVersion() {
		return "0.0.103";
	}
}
