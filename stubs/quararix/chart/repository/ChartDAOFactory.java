/* Stand-in for the platform's quararix.chart.repository.ChartDAOFactory. */
package quararix.chart.repository;

public class ChartDAOFactory {
	private static final GeoMapAreaDAO geoMapAreaDao = new GeoMapAreaDAO();

	public static GeoMapAreaDAO getGeoMapAreaDao() {
		return geoMapAreaDao;
	}
}
