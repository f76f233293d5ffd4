/*
 * Adds three areas, SONGLING, XINLIN and HUZHONG, under parent DAXINGANLING through the geo map
 * DAO. Each one is created only when loading its id returns null, so running the task again leaves
 * existing rows alone. It always returns true.
 */
package quararix.composite.postupgrade;

import quararix.chart.repository.ChartDAOFactory;
import quararix.chart.repository.GeoMapArea;
import quararix.chart.repository.GeoMapAreaDAO;

public class PostTask_0_0_83 extends BasePostTask {

	@Override
	public boolean doUpgrade() {
		GeoMapAreaDAO geoMapAreaDAO = ChartDAOFactory.getGeoMapAreaDao();

		GeoMapArea songLingArea = geoMapAreaDAO.load("SONGLING");
		// An existing SONGLING row is kept as it is even if its fields differ, and the next two
		// areas follow the same load-then-create pattern.
		if (songLingArea == null) {
			songLingArea = new GeoMapArea();
			songLingArea.setId("SONGLING");
			songLingArea.setName("松岭区");
			// The alias list is semicolon-separated, the same format that the 0.0.77 task splits
			// and deduplicates.
			songLingArea.setNameMap("松岭;SongLing;松嶺區;松嶺;232702");
			songLingArea.setLongitude(124.3007326d);
			songLingArea.setLatitude(50.7940816d);
			songLingArea.setParentId("DAXINGANLING");
			songLingArea.setFileType("2");
			geoMapAreaDAO.save(songLingArea);
		}
		
		GeoMapArea xinLinArea = geoMapAreaDAO.load("XINLIN");
		if (xinLinArea == null) {
			xinLinArea = new GeoMapArea();
			xinLinArea.setId("XINLIN");
			xinLinArea.setName("新林区");
			xinLinArea.setNameMap("新林;XinLin;新林區;新林;232703");
			xinLinArea.setLongitude(124.3950069d);
			xinLinArea.setLatitude(51.6737262d);
			xinLinArea.setParentId("DAXINGANLING");
			xinLinArea.setFileType("2");
			geoMapAreaDAO.save(xinLinArea);
		}
		
		GeoMapArea huZhongArea = geoMapAreaDAO.load("HUZHONG");
		if (huZhongArea == null) {
			huZhongArea = new GeoMapArea();
			huZhongArea.setId("HUZHONG");
			huZhongArea.setName("呼中区");
			huZhongArea.setNameMap("呼中;HuZhong;呼中區;呼中;232704");
			huZhongArea.setLongitude(123.1809123d);
			huZhongArea.setLatitude(52.0818928d);
			huZhongArea.setParentId("DAXINGANLING");
			huZhongArea.setFileType("2");
			geoMapAreaDAO.save(huZhongArea);
		}
		
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.84";
	}
}
