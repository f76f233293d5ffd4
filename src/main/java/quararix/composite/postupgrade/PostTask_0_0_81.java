/*
 * Deletes the JIANGDONG area through the geo map DAO, but only when it exists and its parent id is
 * NINGBO. Otherwise nothing changes, and it always reports success on the way to 0.0.82.
 */
package quararix.composite.postupgrade;

import quararix.chart.repository.ChartDAOFactory;
import quararix.chart.repository.GeoMapArea;
import quararix.chart.repository.GeoMapAreaDAO;

public class PostTask_0_0_81 extends BasePostTask {

	@Override
	public boolean doUpgrade() {
		GeoMapAreaDAO geoMapAreaDAO = ChartDAOFactory.getGeoMapAreaDao();
		GeoMapArea area = geoMapAreaDAO.load("JIANGDONG");
		if (area != null && "NINGBO".equals(area.getParentId())){
			geoMapAreaDAO.delete(area);
		}
		return true;
	}
	@Override
	public String getNewVersion() {
		return "0.0.82";
	}

}
