/* Stand-in for the platform's quararix.freequery.repository.WarningStyleDAO: t_warningstyle. */
package quararix.freequery.repository;

import java.util.ArrayList;
import java.util.List;

import quararix.repository.DAOModule;

public class WarningStyleDAO {
	public List<WarningStyle> findAll() {
		List<WarningStyle> styles = new ArrayList<WarningStyle>();
		for (Object[] r : DAOModule.getInstance().query("select c_id, c_name, c_number from t_warningstyle order by c_id")) {
			WarningStyle style = new WarningStyle();
			style.setId((String) r[0]);
			style.setName((String) r[1]);
			style.setNumber(r[2] == null ? 0 : ((Number) r[2]).intValue());
			styles.add(style);
		}
		return styles;
	}

	public void update(WarningStyle style) {
		DAOModule.getInstance().update("update t_warningstyle set c_name=?, c_number=? where c_id=?", style.getName(),
				style.getNumber(), style.getId());
	}
}
