/*
 * Adds four child resource nodes under DS.Presto, the same id that PostTask_0_0_96 saves, each
 * built from a FreeQueryCatalogTreeHelper inner class and tagged with a CatalogElementType name,
 * and names 0.0.99 as the next version.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogTreeModule;
import quararix.freequery.catalogtree.FreeQueryCatalogTreeHelper;
import quararix.util.CatalogElementType;

public class PostTask_0_0_98 extends PostTask {

    public String getNewVersion() {
        return "0.0.99";
    }

    public boolean doUpgrade(){
        CatalogTreeModule catalogTreeModule = CatalogTreeModule.getInstance();
        String prestoDs = "DS.Presto";
        // The four calls differ only in helper, type name and number, which steps down by 100 from
        // -100 to -400; no existence check comes before them.
        catalogTreeModule.createResourceNode(prestoDs, new FreeQueryCatalogTreeHelper.LinkViews(), CatalogElementType.LINK_VIEWS.name(), -100);
        catalogTreeModule.createResourceNode(prestoDs, new FreeQueryCatalogTreeHelper.CalcFields(), CatalogElementType.CALC_FIELDS.name(), -200);
        catalogTreeModule.createResourceNode(prestoDs, new FreeQueryCatalogTreeHelper.Filters(), CatalogElementType.FILTERS.name(), -300);
        catalogTreeModule.createResourceNode(prestoDs, new FreeQueryCatalogTreeHelper.BusinessViews(), CatalogElementType.BUSINESSVIEWS.name(), -400);
        return true;
    }
}
