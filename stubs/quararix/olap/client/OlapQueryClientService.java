/* Stand-in for the platform's OlapQueryClientService (RMI): the OLAP engine. */
package quararix.olap.client;

public class OlapQueryClientService {
	private static final OlapQueryClientService instance = new OlapQueryClientService();

	public static OlapQueryClientService getInstance() {
		return instance;
	}
}
