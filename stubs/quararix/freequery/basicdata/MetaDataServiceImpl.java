/* Stand-in for the platform's quararix.freequery.basicdata.MetaDataServiceImpl: creates the parameter of a business attribute in t_parameter. */
package quararix.freequery.basicdata;

import quararix.freequery.repository.BusinessAttribute;
import quararix.repository.DAOModule;

public class MetaDataServiceImpl {
	private static final MetaDataServiceImpl instance = new MetaDataServiceImpl();

	public static MetaDataServiceImpl getInstance() {
		return instance;
	}

	/** The parameter PARAM.<attribute id> of the data source, unless it exists. */
	public void createBusinessAttributeParameter(BusinessAttribute attr, String dataSourceId) {
		String id = "PARAM." + attr.getId();
		if (DAOModule.getInstance().query("select c_paramid from t_parameter where c_paramid=?", id).isEmpty())
			DAOModule.getInstance().update("insert into t_parameter(c_paramid, c_datasrcid) values(?, ?)", id, dataSourceId);
	}
}
