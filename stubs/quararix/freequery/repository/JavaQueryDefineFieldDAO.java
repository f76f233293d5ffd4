/* Stand-in for the platform's Java query field DAO, reached through FreeQueryDAOFactory: t_javaqueryfield. */
package quararix.freequery.repository;

import java.util.List;

import quararix.repository.DAOModule;
import quararix.util.ValueType;

public class JavaQueryDefineFieldDAO {
	private static final String COLUMNS = "c_name, c_alias, c_desc, c_queryid, c_dataformat, c_datatype, c_id";

	public Object load(String id) {
		List<Object[]> rows = DAOModule.getInstance().query("select " + COLUMNS + " from t_javaqueryfield where c_id=?", id);
		if (rows.isEmpty())
			return null;
		Object[] r = rows.get(0);
		JavaQueryDefineField f = new JavaQueryDefineField();
		f.setName((String) r[0]);
		f.setAlias((String) r[1]);
		f.setDesc((String) r[2]);
		f.setQueryId((String) r[3]);
		f.setDataFormat((String) r[4]);
		f.setDataType(r[5] == null ? null : ValueType.valueOf((String) r[5]));
		f.setId((String) r[6]);
		return f;
	}

	public void save(JavaQueryDefineField f) {
		DAOModule.getInstance().update("insert into t_javaqueryfield(" + COLUMNS + ") values(?, ?, ?, ?, ?, ?, ?)", values(f));
	}

	public void update(JavaQueryDefineField f) {
		DAOModule.getInstance().update("update t_javaqueryfield set c_name=?, c_alias=?, c_desc=?, c_queryid=?, c_dataformat=?, "
				+ "c_datatype=? where c_id=?", values(f));
	}

	private Object[] values(JavaQueryDefineField f) {
		return new Object[] { f.getName(), f.getAlias(), f.getDesc(), f.getQueryId(), f.getDataFormat(),
				f.getDataType() == null ? null : f.getDataType().name(), f.getId() };
	}
}
