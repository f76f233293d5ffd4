/* Stand-in for the platform's FreeQueryManageReportService (RMI): metric report helpers. */
package quararix.freequery.managereport;

import java.time.DayOfWeek;
import java.time.LocalDate;

import quararix.util.StringUtil;

public class FreeQueryManageReportService {
	private static final FreeQueryManageReportService instance = new FreeQueryManageReportService();

	public static FreeQueryManageReportService getInstance() {
		return instance;
	}

	/**
	 * The first day of the interval (DAY, WEEK from Monday, MONTH, QUARTER or YEAR; none is DAY) that holds the
	 * old date (yyyy-MM-dd; none is today), as yyyy-MM-dd.
	 */
	public String getDateByIntervalAndOldDate(String interval, String oldDate) {
		LocalDate date = StringUtil.isNullOrEmpty(oldDate) ? LocalDate.now() : LocalDate.parse(oldDate.trim());
		String type = StringUtil.isNullOrEmpty(interval) ? "DAY" : interval.trim().toUpperCase();
		if (type.equals("WEEK"))
			date = date.with(DayOfWeek.MONDAY);
		else if (type.equals("MONTH"))
			date = date.withDayOfMonth(1);
		else if (type.equals("QUARTER"))
			date = date.withMonth((date.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
		else if (type.equals("YEAR"))
			date = date.withDayOfYear(1);
		else if (!type.equals("DAY"))
			throw new IllegalArgumentException("Unknown interval " + interval);
		return date.toString();
	}
}
