/* Stand-in for the platform's BusinessThemeService (RMI): business themes. */
package quararix.freequery.client.businesstheme;

public class BusinessThemeService {
	private static final BusinessThemeService instance = new BusinessThemeService();

	public static BusinessThemeService getInstance() {
		return instance;
	}
}
