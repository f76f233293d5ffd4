/*
 * Stand-in for the platform's quararix.freequery.migrate.ImportResources: imports catalog resources
 * from an XML file of the form
 *   <resources>
 *     <resource id="..." name="..." alias="..." desc="..." type="..." order="0" path="FOLDER\SUB">definition JSON</resource>
 *   </resources>
 * A path names the parent folder from a root, each segment a folder's name or alias; an empty path
 * makes a root. A resource that exists is overwritten.
 */
package quararix.freequery.migrate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ImportResourceItem;
import quararix.catalogtree.ResourceTreeNode;
import quararix.catalogtree.ResourceTreeNodeDAO;
import quararix.util.StringUtil;

public class ImportResources {
	public List<ImportResourceItem> parse(InputStream in) throws IOException {
		List<ImportResourceItem> items = new ArrayList<ImportResourceItem>();
		for (Element e : resources(in))
			items.add(new ImportResourceItem(e.getAttribute("id"), e.getAttribute("path"), e.getAttribute("alias")));
		return items;
	}

	/** Imports each resource under the path and with the alias the maps give for its id. */
	public void importResources(InputStream in, Map<String, String> pathMap, Map<String, String> aliasMap,
			String dataSourceConfig) throws IOException {
		CatalogTreeModule tree = CatalogTreeModule.getInstance();
		for (Element e : resources(in)) {
			String id = e.getAttribute("id");
			String parentId = folder(pathMap.get(id));
			String order = e.getAttribute("order");
			ResourceTreeNode node = ResourceTreeNodeDAO.getInstance().load(id);
			if (node == null) {
				tree.createCatalogElement(parentId, id, e.getAttribute("name"), aliasMap.get(id), e.getAttribute("desc"),
						order.isEmpty() ? 0 : Integer.parseInt(order), e.getAttribute("type"));
				node = ResourceTreeNodeDAO.getInstance().load(id);
			} else {
				node.setParentId(parentId);
				node.setName(e.getAttribute("name"));
				node.setAlias(aliasMap.get(id));
				node.setDesc(e.getAttribute("desc"));
				node.setType(e.getAttribute("type"));
			}
			String definition = e.getTextContent().trim();
			node.setExtended(definition.isEmpty() ? null : definition);
			ResourceTreeNodeDAO.getInstance().update(node);
		}
	}

	private String folder(String path) {
		if (StringUtil.isNullOrEmpty(path))
			return null;
		String parentId = null;
		for (String segment : path.split("\\\\")) {
			CatalogElement found = null;
			for (CatalogElement child : parentId == null ? CatalogTreeModule.getInstance().getRootElements()
					: CatalogTreeModule.getInstance().getChildElements(parentId))
				if (found == null && (segment.equals(child.getName()) || segment.equals(child.getAlias())))
					found = child;
			if (found == null)
				throw new IllegalStateException("No folder " + path);
			parentId = found.getId();
		}
		return parentId;
	}

	private List<Element> resources(InputStream in) throws IOException {
		NodeList nodes;
		try {
			nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("resource");
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Not a resource file", e);
		}
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}
}
