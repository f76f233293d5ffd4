/*
 * Upgrade step to 0.0.5 whose pre-upgrade hook removes one parameter id from the catalog tree and
 * the parameter store.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogTreeModule;
import quararix.freequery.repository.FreeQueryDAOFactory;

public class PostTask_0_0_4 extends BasePostTask {
	public void doPreUpgrade(){
		try {
			CatalogTreeModule.getInstance().deleteCatalogElement("PARAM.SYSTEM知识库.SYSTEM操作日志类型");
		}catch (Exception e) {
			
		}
		// A separate try block lets this delete run even if the catalog delete failed; both
		// failures are ignored.
		try {
			FreeQueryDAOFactory.getParameterDAO().deleteById("PARAM.SYSTEM知识库.SYSTEM操作日志类型");
		}catch (Exception e) {
			
		}
	}
    public String getNewVersion()
    {
        return "0.0.5";
    }
}
