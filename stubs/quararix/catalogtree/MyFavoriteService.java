/*
 * Stand-in for the platform's MyFavoriteService (RMI): a user's favourite resources, kept in t_userconfig
 * under the key FAVORITES as a JSON array of catalog element ids.
 */
package quararix.catalogtree;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import quararix.repository.DAOModule;

public class MyFavoriteService {
	private static final MyFavoriteService instance = new MyFavoriteService();

	public static MyFavoriteService getInstance() {
		return instance;
	}

	/** The user's favourites in their stored order, those the current user may see. */
	public List<CatalogElement> getUserFavorite(String userId) {
		List<CatalogElement> favorites = new ArrayList<CatalogElement>();
		for (Object[] r : DAOModule.getInstance().query("select c_value from t_userconfig where c_userid=? and c_key='FAVORITES'", userId)) {
			for (Object id : new JSONArray((String) r[0])) {
				CatalogElement e = CatalogService.getInstance().getCatalogElementById(id.toString());
				if (e != null)
					favorites.add(e);
			}
		}
		return favorites;
	}
}
