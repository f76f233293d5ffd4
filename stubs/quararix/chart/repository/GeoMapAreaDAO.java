/* Stand-in for the platform's quararix.chart.repository.GeoMapAreaDAO: t_geomaparea. */
package quararix.chart.repository;

import java.util.List;

import quararix.repository.DAOModule;

public class GeoMapAreaDAO {
	private static final String COLUMNS = "c_name, c_namemap, c_longitude, c_latitude, c_parentid, c_filetype, c_id";

	public GeoMapArea load(String id) {
		List<Object[]> rows = DAOModule.getInstance().query("select " + COLUMNS + " from t_geomaparea where c_id=?", id);
		if (rows.isEmpty())
			return null;
		Object[] r = rows.get(0);
		GeoMapArea area = new GeoMapArea();
		area.setName((String) r[0]);
		area.setNameMap((String) r[1]);
		area.setLongitude(r[2] == null ? 0 : ((Number) r[2]).doubleValue());
		area.setLatitude(r[3] == null ? 0 : ((Number) r[3]).doubleValue());
		area.setParentId((String) r[4]);
		area.setFileType((String) r[5]);
		area.setId((String) r[6]);
		return area;
	}

	public void save(GeoMapArea area) {
		DAOModule.getInstance().update("insert into t_geomaparea(" + COLUMNS + ") values(?, ?, ?, ?, ?, ?, ?)", values(area));
	}

	public void update(GeoMapArea area) {
		DAOModule.getInstance().update("update t_geomaparea set c_name=?, c_namemap=?, c_longitude=?, c_latitude=?, "
				+ "c_parentid=?, c_filetype=? where c_id=?", values(area));
	}

	public void delete(GeoMapArea area) {
		DAOModule.getInstance().update("delete from t_geomaparea where c_id=?", area.getId());
	}

	private Object[] values(GeoMapArea a) {
		return new Object[] { a.getName(), a.getNameMap(), a.getLongitude(), a.getLatitude(), a.getParentId(), a.getFileType(), a.getId() };
	}
}
