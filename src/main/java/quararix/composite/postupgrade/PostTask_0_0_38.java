/*
 * Upgrade step to 0.0.39 that replaces one catalog element. It runs only when the element exists
 * and its parent node has type TASKS. The step deletes that element, then imports the XML resource
 * named after this class. This work sits between the pre-upgrade and post-upgrade hooks.
 */
package quararix.composite.postupgrade;

import java.util.List;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ResourceTreeNode;
import quararix.util.StringUtil;

public class PostTask_0_0_38 extends BasePostTask {
    public String getNewVersion()
    {
        return "0.0.39";
    }
    public boolean doUpgrade()
    {
        try
        {
            doPreUpgrade();
            CatalogElement ce = CatalogTreeModule.getInstance().getCatalogElementById("I2c94ea94261b052601261b0a801f000f");
            // With no element there is nothing to replace, so the step reports success without
            // deleting, importing or running the post-upgrade hook.
            if (ce == null)
                return true;
            ResourceTreeNode rtn = ce.getNode().getParentNode();
            if (rtn == null || !"TASKS".equals(rtn.getType()))
                return true;
            CatalogTreeModule.getInstance().deleteCatalogElement("I2c94ea94261b052601261b0a801f000f");
            // The file is named after the class: quararix.composite.postupgrade.PostTask_0_0_38
            // gives PostTask_0_0_38.xml.
            List<String> parts = StringUtil.split(this.getClass().getName(), ".");
            String filename = parts.get(parts.size() -1) + ".xml";
            importResource(filename);
            doPostUpgrade();
            return true;
        }
        catch (Exception e)
        {
            // Any exception from the hooks, the delete or the import is logged here and becomes a
            // false result.
            getLog().error("Upgrade fail", e);
            return false;
        }
        finally
        {
            // release the input stream; failures while closing are ignored
            try
            {
                is.close();
                is = null;
            }
            catch (Exception e)
            {
            }
        }
    }
}
