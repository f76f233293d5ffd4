/*
 * Targets 0.0.30. Before the upgrade it deletes the catalog element SYSTEM资源审核查询报表 without first
 * checking whether it exists or can be accessed.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogTreeModule;

public class PostTask_0_0_29 extends BasePostTask {
	@Override
	public String getNewVersion() {
		return "0.0.30";
	}

	@Override
	protected void doPreUpgrade() {
		CatalogTreeModule.getInstance().deleteCatalogElement("SYSTEM资源审核查询报表");
	}
	
}
