/* Stand-in for the platform's quararix.freequery.managereport.ManageReportService: the metric and complex report engine's service. */
package quararix.freequery.managereport;

public class ManageReportService {
	private static final ManageReportService instance = new ManageReportService();

	public static ManageReportService getInstance() {
		return instance;
	}

	public boolean isReadOnly(String clientId) {
		return false;
	}
}
