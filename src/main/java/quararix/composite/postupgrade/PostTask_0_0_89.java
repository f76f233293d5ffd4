/*
 * Checks the catalog tree under DS.QuararixMpp for five child elements by name and creates each
 * one that is missing, giving it a freshly generated id, two label strings, a number and a type
 * string. Each check-then-create pair runs independently, so elements that already exist are left
 * unchanged and a run where all five are present creates nothing. The catalog tree module is
 * fetched from the FreeQueryModule singleton on every call rather than kept in a local variable.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.ICatalogElement;
import quararix.oltp.FreeQueryModule;
import quararix.util.UUIDGenerator;

/**
 * Ensures five catalog children exist under DS.QuararixMpp and moves the schema to 0.0.90.
 */
public class PostTask_0_0_89 extends BasePostTask {

    @Override
    public boolean doUpgrade() {
        String parentNodeId = "DS.QuararixMpp";
        // The lookup matches by the child's name under the parent id, not by element id, so the
        // UUID generated at creation plays no part in later checks.
        ICatalogElement element = FreeQueryModule.getInstance().getCatalogTreeModule()
                .getChildElementByName(parentNodeId, "TABLE_RELATIONSHIP_VIEW");
        if (element == null)
        {
            // The two label strings passed here are identical; across the five calls only the
            // name, labels, number and last string change, here 900 and LINK_VIEWS.
            FreeQueryModule.getInstance().getCatalogTreeModule()
                    .createCatalogElement(parentNodeId, UUIDGenerator
                                    .generate(),
                            "TABLE_RELATIONSHIP_VIEW", "\u8868\u5173\u7cfb\u89c6\u56fe ",
                            "\u8868\u5173\u7cfb\u89c6\u56fe ", 900, "LINK_VIEWS");
        }

        element = FreeQueryModule.getInstance().getCatalogTreeModule()
                .getChildElementByName(parentNodeId, "CALCULATED_FIELD");
        if (element == null)
        {
            FreeQueryModule.getInstance().getCatalogTreeModule()
                    .createCatalogElement(parentNodeId, UUIDGenerator
                                    .generate(), "CALCULATED_FIELD",
                            "\u8ba1\u7b97\u5b57\u6bb5 ", "\u8ba1\u7b97\u5b57\u6bb5 ", 800, "CALC_FIELDS");
        }

        element = FreeQueryModule.getInstance().getCatalogTreeModule()
                .getChildElementByName(parentNodeId, "Filter");
        if (element == null)
        {
            FreeQueryModule.getInstance().getCatalogTreeModule()
                    .createCatalogElement(parentNodeId, UUIDGenerator
                                    .generate(), "Filter",
                            "\u8fc7\u6ee4\u5668", "\u8fc7\u6ee4\u5668", 700, "FILTERS");
        }

        element = FreeQueryModule.getInstance().getCatalogTreeModule()
                .getChildElementByName(parentNodeId, "BusinessView");
        if (element == null)
        {
            FreeQueryModule.getInstance().getCatalogTreeModule()
                    .createCatalogElement(parentNodeId, UUIDGenerator
                                    .generate(), "BusinessView",
                            "\u4e1a\u52a1\u89c6\u56fe", "\u4e1a\u52a1\u89c6\u56fe", 600, "BUSINESSVIEWS");
        }

        element = FreeQueryModule.getInstance().getCatalogTreeModule()
                .getChildElementByName(parentNodeId, "TEMPORARY_TABLE_SPACE");
        if (element == null)
        {
            FreeQueryModule.getInstance().getCatalogTreeModule()
                    .createCatalogElement(parentNodeId, UUIDGenerator
                                    .generate(), "TEMPORARY_TABLE_SPACE",
                            "\u4e34\u65f6\u8868\u7a7a\u95f4", "\u4e34\u65f6\u8868\u7a7a\u95f4", 800, "TEMPTABLEWORKSPACE");
        }

        // Returns true whether none, some or all of the five elements were created.
        return true;
    }

    public String getNewVersion() {
        return "0.0.90";
    }
}
