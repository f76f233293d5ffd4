/*
 * The new labels come from StringUtil.getLanguageValue on a single key, and the version named next
 * is 0.0.100.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.ICatalogElement;
import quararix.oltp.FreeQueryModule;
import quararix.util.StringUtil;

/**
 * Retypes and relabels the TEMPORARY_TABLE_SPACE folder under DS.QuararixMpp; does nothing when it
 * is absent.
 */
public class PostTask_0_0_99 extends BasePostTask {

    @Override
    public boolean doUpgrade() {
        String parentNodeId = "DS.QuararixMpp";
        ICatalogElement element = FreeQueryModule.getInstance().getCatalogTreeModule()
                .getChildElementByName(parentNodeId, "TEMPORARY_TABLE_SPACE");
        if (element != null)
        {
            // Both label arguments resolve the same key, so they get the same text; the element
            // keeps its id, so the type update on the next line acts on the same node.
            FreeQueryModule.getInstance().getCatalogTreeModule().updateCatalogElement(element.getId(), StringUtil.getLanguageValue("Dataacquisitionspace"), StringUtil.getLanguageValue("Dataacquisitionspace"));
            FreeQueryModule.getInstance().getCatalogTreeModule().updateCatalogElementType(element.getId(),"DATAACQUISITIONSPACE");
        }

        return true;
    }

    public String getNewVersion() {
        return "0.0.100";
    }
}
