/* Stand-in for the platform's BusinessThemeService (RMI): business themes, their objects and attributes (t_bizattr). */
package quararix.freequery.client.businesstheme;

import java.util.LinkedHashMap;
import java.util.Map;

import quararix.repository.DAOModule;

public class BusinessThemeService {
	private static final BusinessThemeService instance = new BusinessThemeService();

	public static BusinessThemeService getInstance() {
		return instance;
	}

	/** The data type (c_datatype) of each attribute of the business object, by attribute id. */
	public Map<String, String> getBusinessAttributesDataType(String objectId) {
		Map<String, String> types = new LinkedHashMap<String, String>();
		for (Object[] r : DAOModule.getInstance().query("select c_attrid, c_datatype from t_bizattr where c_objectid=? order by c_attrid", objectId))
			types.put((String) r[0], (String) r[1]);
		return types;
	}
}
