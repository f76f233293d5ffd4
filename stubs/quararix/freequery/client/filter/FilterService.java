/* Stand-in for the platform's FilterService (RMI): filters. */
package quararix.freequery.client.filter;

public class FilterService {
	private static final FilterService instance = new FilterService();

	public static FilterService getInstance() {
		return instance;
	}
}
