/* Stand-in for the platform's FreeQueryManageReportService (RMI): metric report helpers. */
package quararix.freequery.managereport;

public class FreeQueryManageReportService {
	private static final FreeQueryManageReportService instance = new FreeQueryManageReportService();

	public static FreeQueryManageReportService getInstance() {
		return instance;
	}
}
