/* Stand-in for the platform's quararix.util.CatalogElementType: the catalog node types, and which of them are folders. */
package quararix.util;

public enum CatalogElementType {
	// folders
	DEFAULT_TREENODE(true), SELF_TREENODE(true), SELF_PORTAL_PAGE(true), PUBLIC_PAGES(true), SYSTEM_NODE(true),
	DATA_MANAGEMENT(true), MANAGEMENT_TOOL(true), ADVANCED_SECURITY(true), SCHEDULETASK(true), SECURITY_MANAGER(true),
	PUBLISH_THEMES(true), DATASOURCES(true), BUSINESS_THEMES(true), PARAMS(true), FILTERS(true), BUSINESSVIEWS(true),
	CALC_FIELDS(true), LINK_VIEWS(true), TEMPTABLEWORKSPACE(true), DATAACQUISITIONSPACE(true), MASKINGRULES(true),
	TASKS(true), SCHEDULES(true),
	// resources
	DATASOURCE(false), SIMPLE_REPORT(false), Dashboard(false), PAGE(false), OLAP_REPORT(false), CUBE(false),
	METRIC_REPORT(false), COMPLEX_REPORT(false), INSIGHT(false), COMBINED_QUERY(false), FILTER(false),
	PARAM(false), BUSINESS_VIEW(false);

	private final boolean folder;

	CatalogElementType(boolean folder) {
		this.folder = folder;
	}

	/** Whether a node of the type is a folder; a type not listed here is a resource. */
	public static boolean isFolder(String type) {
		for (CatalogElementType t : values())
			if (t.name().equals(type))
				return t.folder;
		return false;
	}
}
