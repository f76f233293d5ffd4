/*
 * Upgrade step to 0.0.57 that reports success without doing any work. A private helper registers
 * attribute parameters for a tree of business objects.
 */
package quararix.composite.postupgrade;

import quararix.freequery.basicdata.MetaDataServiceImpl;
import quararix.freequery.repository.BusinessAttribute;
import quararix.freequery.repository.BusinessObject;
import quararix.oltp.FreeQueryModule;
import quararix.pool.BusinessViewBOPool;

public class PostTask_0_0_56 extends PostTask {
	public boolean doUpgrade() {
		return true;
	}
	
	/**
	 * Recurses into the children first, so descendants' attributes are registered before the
	 * parent's. A null child or attribute list is skipped, and each attribute uses its own
	 * object's data source id.
	 */
	private void saveBusinessObject(BusinessObject bo) {
		if (bo.getChildObjects() != null)
			for (BusinessObject childBo : bo.getChildObjects())
				saveBusinessObject(childBo);
		
		String dataSourceId = bo.getDataSource().getId();
		if (bo.getAttributes() != null) {
			for (BusinessAttribute attr : bo.getAttributes()) {
				MetaDataServiceImpl.getInstance().createBusinessAttributeParameter(attr, dataSourceId);
				BusinessViewBOPool.getInstance().onEndRequest(FreeQueryModule.getInstance().getStateModule().getRequest());
			}
		}
	}
	
	public String getNewVersion() {
		return "0.0.57";
	}
}
