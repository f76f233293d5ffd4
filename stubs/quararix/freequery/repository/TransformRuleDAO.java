/* Stand-in for the platform's quararix.freequery.repository.TransformRuleDAO: t_transformrule. */
package quararix.freequery.repository;

public class TransformRuleDAO extends FreeQueryDAOFactory.TableDAO {
	TransformRuleDAO() {
		super("t_transformrule", "c_id");
	}
}
