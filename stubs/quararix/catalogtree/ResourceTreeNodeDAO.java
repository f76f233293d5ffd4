/* Stand-in for the platform's quararix.catalogtree.ResourceTreeNodeDAO: t_restree on the repository connection. */
package quararix.catalogtree;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import quararix.repository.DAOModule;

public class ResourceTreeNodeDAO {
	private static final ResourceTreeNodeDAO instance = new ResourceTreeNodeDAO();
	private static final String COLUMNS = "select c_resid, c_resname, c_resalias, c_resdesc, c_restype, c_pid, c_order, "
			+ "c_perm, c_extended, c_customimage from t_restree ";
	private static final String ORDER = " order by c_order desc, c_resid";

	public static ResourceTreeNodeDAO getInstance() {
		return instance;
	}

	public ResourceTreeNode load(String id) {
		List<ResourceTreeNode> nodes = find("where c_resid=?", id);
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	public List<ResourceTreeNode> findAll() {
		return find("");
	}

	public List<ResourceTreeNode> getRoots() {
		return find("where c_pid is null");
	}

	public List<ResourceTreeNode> getChildren(String parentId) {
		return find("where c_pid=?", parentId);
	}

	/** The children of the parent whose name or alias is the one given. */
	public List<ResourceTreeNode> getSameNameOrAliasNodes(String parentId, String name, String alias) {
		return find("where c_pid=? and (c_resname=? or c_resalias=?)", parentId, name, alias);
	}

	public void save(ResourceTreeNode node) {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		DAOModule.getInstance().update("insert into t_restree(c_resname, c_resalias, c_resdesc, c_restype, c_pid, c_order, "
				+ "c_perm, c_extended, c_customimage, c_resid, c_created, c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				values(node, now, now));
	}

	public void update(ResourceTreeNode node) {
		DAOModule.getInstance().update("update t_restree set c_resname=?, c_resalias=?, c_resdesc=?, c_restype=?, c_pid=?, "
				+ "c_order=?, c_perm=?, c_extended=?, c_customimage=?, c_lastmodified=? where c_resid=?",
				node.getName(), node.getAlias(), node.getDesc(), node.getType(), node.getParentId(), node.getOrder(),
				node.getPermission(), node.getExtended(), node.getCustomImage(), new Timestamp(System.currentTimeMillis()),
				node.getId());
	}

	public void delete(String id) {
		DAOModule.getInstance().update("delete from t_restree where c_resid=?", id);
	}

	private Object[] values(ResourceTreeNode node, Timestamp created, Timestamp modified) {
		return new Object[] { node.getName(), node.getAlias(), node.getDesc(), node.getType(), node.getParentId(),
				node.getOrder(), node.getPermission(), node.getExtended(), node.getCustomImage(), node.getId(), created, modified };
	}

	private List<ResourceTreeNode> find(String where, Object... args) {
		List<ResourceTreeNode> nodes = new ArrayList<ResourceTreeNode>();
		for (Object[] r : DAOModule.getInstance().query(COLUMNS + where + ORDER, args)) {
			ResourceTreeNode node = new ResourceTreeNode();
			node.setId((String) r[0]);
			node.setName((String) r[1]);
			node.setAlias((String) r[2]);
			node.setDesc((String) r[3]);
			node.setType((String) r[4]);
			node.setParentId((String) r[5]);
			node.setOrder(r[6] == null ? 0 : ((Number) r[6]).intValue());
			node.setPermission((String) r[7]);
			node.setExtended((String) r[8]);
			node.setCustomImage((String) r[9]);
			nodes.add(node);
		}
		return nodes;
	}
}
