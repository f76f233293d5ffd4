/*
 * For the 0.0.32 upgrade, rewrites each resource tree node's permission text so that perm="WRITE"
 * attributes become perm="DELETE", then closes the session.
 */
package quararix.composite.postupgrade;

import java.util.List;

import quararix.catalogtree.ResourceTreeNode;
import quararix.catalogtree.ResourceTreeNodeDAO;
import quararix.repository.HibernateUtil;

public class PostTask_0_0_31 extends PostTask {

	@Override
	public boolean doUpgrade() {
		ResourceTreeNodeDAO nodeDAO = ResourceTreeNodeDAO.getInstance();
		List<ResourceTreeNode> nodes = nodeDAO.findAll();
		if (nodes != null) {
			String oldValue = " perm=\"WRITE\" ";
			String newValue = " perm=\"DELETE\" ";
			for (ResourceTreeNode node : nodes) {
				String perm = node.getPermission();
				if (perm == null)
					continue;
				// Only occurrences with a space on each side match. The pattern contains no regex
				// metacharacters, so replaceAll works as a literal replace, and a node whose text
				// has no match is still updated.
				perm = perm.replaceAll(oldValue, newValue);
				node.setPermission(perm);
				nodeDAO.update(node);
			}
		}
		HibernateUtil.closeSession();
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.32";
	}

}
