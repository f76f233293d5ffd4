/* Stand-in for the platform's MyFavoriteService (RMI): a user's favourite resources. */
package quararix.catalogtree;

public class MyFavoriteService {
	private static final MyFavoriteService instance = new MyFavoriteService();

	public static MyFavoriteService getInstance() {
		return instance;
	}
}
