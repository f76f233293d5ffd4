/* Stand-in for the platform's quararix.freequery.repository.FreeQueryDAOFactory: the DAOs of the repository's query metadata. */
package quararix.freequery.repository;

import quararix.repository.DAOModule;

public class FreeQueryDAOFactory {
	private static final DataSourceDAO dataSourceDAO = new DataSourceDAO();

	public static DataSourceDAO getDataSourceDAO() {
		return dataSourceDAO;
	}

	public static TableDAO getParameterDAO() {
		return new TableDAO("t_parameter", "c_paramid");
	}

	public static TableDAO getBasicTableDAO() {
		return new TableDAO("t_basictable", "c_btableid");
	}

	public static BasicFieldDAO getBasicFieldDAO() {
		return new BasicFieldDAO();
	}

	public static TransformRuleDAO getTransformRuleDAO() {
		return new TransformRuleDAO();
	}

	public static WarningStyleDAO getWarningStyleDAO() {
		return new WarningStyleDAO();
	}

	public static BusinessObjectDAO getBusinessObjectDAO() {
		return new BusinessObjectDAO();
	}

	public static JavaQueryDefineDAO getJavaQueryDefineDAO() {
		return new JavaQueryDefineDAO();
	}

	public static JavaQueryDefineFieldDAO getJavaQueryDefineFieldDAO() {
		return new JavaQueryDefineFieldDAO();
	}

	/** Deletes rows of a repository table by their key; an unknown key deletes nothing. */
	public static class TableDAO {
		private final String table;
		private final String key;

		TableDAO(String table, String key) {
			this.table = table;
			this.key = key;
		}

		public void deleteById(String id) {
			DAOModule.getInstance().update("delete from " + table + " where " + key + "=?", id);
		}
	}

	public static class BasicFieldDAO extends TableDAO {
		BasicFieldDAO() {
			super("t_basicfield", "c_bfieldid");
		}

		public void deleteByTableId(String tableId) {
			DAOModule.getInstance().update("delete from t_basicfield where c_btableid=?", tableId);
		}
	}
}
