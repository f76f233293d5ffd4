/*
 * Before the 0.0.16 upgrade, stores an empty HashMap under the request attribute
 * CATALOGELEMENT_PARENT_MAP in the catalog tree's state module.
 */
package quararix.composite.postupgrade;

import java.util.HashMap;

import quararix.catalogtree.CatalogTreeModule;

/**
 * 升级到V0.0.16的升级任务
 * 
 *
 */
public class PostTask_0_0_15 extends BasePostTask{

	@Override
	public String getNewVersion() {
		return "0.0.16";
	}

	@Override
	public void doPreUpgrade() {
		//设置需要cache的信息
		CatalogTreeModule.getInstance().getStateModule().setRequestAttribute("CATALOGELEMENT_PARENT_MAP",new HashMap<String, String>());
	}
}
