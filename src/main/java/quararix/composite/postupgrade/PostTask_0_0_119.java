/*
 * Renames two geographic map areas and resets their aliases, then reports 0.0.120. Each config row
 * holds an area id, a display name and a semicolon-separated alias list.
 */
package quararix.composite.postupgrade;

import quararix.chart.repository.ChartDAOFactory;
import quararix.chart.repository.GeoMapArea;

public class PostTask_0_0_119 extends PostTask {

	@Override
	public String getNewVersion() {
		return "0.0.120";
	}

	@Override
	public boolean doUpgrade() {
		String[][] configs = new String[][] {
			{"FEIXIANG", "肥乡区", "肥乡;FeiXiang;肥鄉區;肥鄉;130428"},
			{"YONGNIAN", "永年区", "永年;YongNian;永年區;130429"}
		};
		
		for (String[] config : configs) {
			String id = config[0];
			String name = config[1];
			String nameMap = config[2];
			
			// An id that loads as null is skipped, so the task returns true even when neither area
			// exists.
			GeoMapArea mapArea = (GeoMapArea) ChartDAOFactory.getGeoMapAreaDao().load(id);
			if (mapArea != null) {
				mapArea.setName(name);
				mapArea.setNameMap(nameMap);
				ChartDAOFactory.getGeoMapAreaDao().update(mapArea);
			}
		}
		
		return true;
	}
}
