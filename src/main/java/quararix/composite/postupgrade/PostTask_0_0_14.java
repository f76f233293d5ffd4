/*
 * Prepares the catalog for version 0.0.15. It renames resources that clash with the name or alias
 * "system" under three parent nodes, then deletes several fixed system elements and their table
 * metadata. updateSameResourceInfo renames each clashing node to the first free suffixed pair.
 * doPreUpgrade clears the composite cache, runs the renames, attempts the deletions and commits
 * once at the end.
 */
package quararix.composite.postupgrade;

import java.util.List;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ResourceTreeNode;
import quararix.catalogtree.ResourceTreeNodeDAO;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.repository.DAOModule;

/**
 * 升级到V0.0.15的升级任务
 * 
 *
 */
public class PostTask_0_0_14 extends BasePostTask{
	
	/**
	 * 批量更新系统现有资源中存在同名或同别名节点的资源
	 * @param pId 父资源ID
	 * @param resName 资源名称
	 * @param resAlias 资源别名
	 */
	private void updateSameResourceInfo(String pId, String resName, String resAlias) {
		ResourceTreeNodeDAO resourceTreeNodeDAO = ResourceTreeNodeDAO.getInstance();
		List<ResourceTreeNode>sameNodes =  resourceTreeNodeDAO.getSameNameOrAliasNodes(pId, resName, resAlias);
		String newName = null;
		String newAlias = null;
		// For each clashing node the suffix search restarts at 1. With resName "system" it tries
		// system_1/system_1, then system_2/system_2, and stops at the first pair for which
		// hasDuplicateName returns false. The loop has no upper bound and ends only when such a
		// pair is found.
		for(ResourceTreeNode sameNode : sameNodes) {
			int index = 1;
			while(true) {
				newName = resName + "_" + String.valueOf(index);
				newAlias = resAlias + "_" + String.valueOf(index);
				if(!CatalogTreeModule.getInstance().hasDuplicateName(pId, newName, newAlias)) {
					CatalogTreeModule.getInstance().updateCatalogElementNameAndAlias(sameNode.getId(), newName, newAlias);
					break;
				}
				index++;
			}
		}
	}
	
	@Override
	public void doPreUpgrade() {
		CatalogTreeModule.getInstance().getCompositeModule().clearCache();
		updateSameResourceInfo("DEFAULT_TREENODE", "system", "system");
		updateSameResourceInfo("PARAMS", "system", "system");
		updateSameResourceInfo("RESOURCE_PACKS", "system", "system");
		// Each deletion has its own try, so a failure in one neither stops the others nor skips
		// the commit.
		try {
			CatalogTreeModule.getInstance().deleteCatalogElement("SYSTEM_NODE");
		} catch (Exception e) {}
		try {
			CatalogTreeModule.getInstance().deleteCatalogElement("TAB.SYSTEM知识库.null.t_operationlog");
		} catch (Exception e) {}
		try {
			FreeQueryDAOFactory.getBasicTableDAO().deleteById("TAB.SYSTEM知识库.null.t_operationlog");
		} catch (Exception e) {}
		try {
			FreeQueryDAOFactory.getBasicFieldDAO().deleteByTableId("TAB.SYSTEM知识库.null.t_operationlog");
		} catch (Exception e) {}
		
		// A single commit persists the renames and the deletions together.
		DAOModule.getInstance().doCommit();
	}
	
	@Override
	public String getNewVersion() {
		return "0.0.15";
	}
	
}
