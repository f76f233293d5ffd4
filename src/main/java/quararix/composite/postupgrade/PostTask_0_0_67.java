/*
 * Upgrade step to 0.0.68 that removes catalog elements by fixed id and returns true once the loop
 * ends.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogTreeModule;

/**
 * 删除两个目录元素（存在时才删除）
 */
public class PostTask_0_0_67 extends PostTask {
	public String getNewVersion(){
		return "0.0.68";
	}
	
	public boolean doUpgrade()
	{
		ICatalogTreeModule ctm = CatalogTreeModule.getInstance();
		String[] ids = {
				"I2c94ea9329249687012924ace78c001e",
				"I2c94ea9f2814964d01281517444000d9"
		};
		for (String id : ids)
		{
			// Only ids still found are deleted, so an element that is already gone is skipped on a
			// rerun.
			if (ctm.getCatalogElementById(id) != null)
				ctm.deleteCatalogElement(id);
		}
		return true;
	}
}
