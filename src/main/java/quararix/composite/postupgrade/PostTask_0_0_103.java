/*
 * Resets the alias of the QuararixUnionbase data source to QuararixUnionbase when its alias equals
 * the localized text that PostTask_0_0_100 gives the Presto source. Any other alias is left
 * unchanged.
 */
package quararix.composite.postupgrade;

import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.DataSourceDAO;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.util.StringUtil;

public class PostTask_0_0_103 extends BasePostTask {
	@Override
	public boolean doUpgrade() {
		DataSourceDAO dataSourceDAO = FreeQueryDAOFactory.getDataSourceDAO();
		 DataSource ds = dataSourceDAO.getByName("QuararixUnionbase");
		 if (ds != null) {
			 if (StringUtil.getLanguageValue("CrossDBFederateddatasource").equals(ds.getAlias())) {
				 ds.setAlias("QuararixUnionbase");
				 dataSourceDAO.update(ds);
			 }
		 }
		 return true;
	}
	
	public String getNewVersion() {
		return "0.0.104";
	}
}
