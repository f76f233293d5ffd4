/*
 * Upgrade step to 0.0.71 that removes catalog elements listed by fixed id.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogTreeModule;

/**
 * 两个表达式需要删除
 */
public class PostTask_0_0_70 extends PostTask {
	public String getNewVersion(){
		return "0.0.71";
	}

	public boolean doUpgrade()
	{
		ICatalogTreeModule ctm = CatalogTreeModule.getInstance();
		String[] ids = {
			"func_GetCellValue",
			"func_GetParentCellValue"
		};
		for (String id : ids)
		{
			// Ids not found are skipped rather than passed to deleteCatalogElement, and success is
			// still reported.
			if (ctm.getCatalogElementById(id) != null)
				ctm.deleteCatalogElement(id);
		}
		return true;
	}
}
