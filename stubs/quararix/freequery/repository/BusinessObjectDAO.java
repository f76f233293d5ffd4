/* Stand-in for the platform's business object DAO, reached through FreeQueryDAOFactory: t_bizobject. */
package quararix.freequery.repository;

import java.util.List;

import quararix.repository.DAOModule;

public class BusinessObjectDAO {
	public Object load(String id) {
		List<Object[]> rows = DAOModule.getInstance().query("select c_objectid, c_datasrcid from t_bizobject where c_objectid=?", id);
		return rows.isEmpty() ? null : new BusinessObject((String) rows.get(0)[0], (String) rows.get(0)[1]);
	}
}
