/* Stand-in for the platform's Java query definition DAO, reached through FreeQueryDAOFactory: t_javaquerydefine. */
package quararix.freequery.repository;

import java.util.ArrayList;
import java.util.List;

import quararix.repository.DAOModule;

public class JavaQueryDefineDAO {
	public List<JavaQueryDefine> findAll() {
		List<JavaQueryDefine> list = new ArrayList<JavaQueryDefine>();
		for (Object[] r : DAOModule.getInstance().query("select c_id, c_name, c_classname, c_configs from t_javaquerydefine order by c_id")) {
			JavaQueryDefine def = new JavaQueryDefine();
			def.setId((String) r[0]);
			def.setName((String) r[1]);
			def.setClassName((String) r[2]);
			def.setConfigs((String) r[3]);
			list.add(def);
		}
		return list;
	}

	/** Writes the definition; its fields become exactly those it holds now. */
	public void update(JavaQueryDefine def) {
		DAOModule dao = DAOModule.getInstance();
		dao.update("update t_javaquerydefine set c_name=?, c_classname=?, c_configs=? where c_id=?", def.getName(),
				def.getClassName(), def.getConfigs(), def.getId());
		for (Object[] r : dao.query("select c_id from t_javaqueryfield where c_queryid=?", def.getId())) {
			boolean kept = false;
			for (JavaQueryDefineField f : def.getFields())
				kept |= f.getId().equals(r[0]);
			if (!kept)
				dao.update("delete from t_javaqueryfield where c_id=?", r[0]);
		}
	}
}
