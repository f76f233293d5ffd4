/*
 * Before the upgrade runs, deletes the parent catalog element of one fixed element id when that
 * element exists, and names 0.0.95 as the next version.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;

public class PostTask_0_0_94 extends BasePostTask {

    public String getNewVersion() {
        return "0.0.95";
    }

    protected void doPreUpgrade()
    {
        //若该资源存在，删除其父节点
        CatalogElement elementChild = CatalogTreeModule.getInstance().getCatalogElementById("I2c9410ae23126cc4012312757dd9000b");
        if (elementChild != null)
        {
            // The parent is looked up with the child's id; if the parent is null, nothing is
            // deleted.
            CatalogElement element = CatalogTreeModule.getInstance().getParentCatalogElement("I2c9410ae23126cc4012312757dd9000b");
            if (element != null)
                CatalogTreeModule.getInstance().deleteCatalogElement(element.getId());

        }
    }

}
