/* Stand-in for the platform's quararix.freequery.repository.BusinessObject: a row of t_bizobject with its attributes. */
package quararix.freequery.repository;

import java.util.ArrayList;
import java.util.List;

import quararix.repository.DAOModule;

public class BusinessObject {
	private final String id;
	private final String dataSourceId;

	public BusinessObject(String id, String dataSourceId) {
		this.id = id;
		this.dataSourceId = dataSourceId;
	}

	public DataSource getDataSource() {
		return FreeQueryDAOFactory.getDataSourceDAO().load(dataSourceId);
	}

	/** Business objects are not nested in the stand-in's repository. */
	public List<BusinessObject> getChildObjects() {
		return new ArrayList<BusinessObject>();
	}

	public List<BusinessAttribute> getAttributes() {
		List<BusinessAttribute> attrs = new ArrayList<BusinessAttribute>();
		for (Object[] r : DAOModule.getInstance().query("select c_attrid from t_bizattr where c_objectid=? order by c_attrid", id))
			attrs.add(new BusinessAttribute((String) r[0]));
		return attrs;
	}
}
