/* Stand-in for the platform's quararix.freequery.util.SysParams: the system options the module reads, stored in t_sysconfig under their names. */
package quararix.freequery.util;

public enum SysParams {
	INDEX_SERVER_URL, QUERY_BROWSER_TREE_PURVIEW, OLD_MEMORY, HOMEPAGE_SETTING, SECOND_LEVEL_MENU_BAR_DISPLAY,
	DASHLET_TITLE_AND_BORDER_DISPLAY, SUB_PANEL_EXPAND, PARAMETER_DEFAULT, PARAM_COMPLEX_REPORT_OPEN_REFRESH,
	RESOURCES_AUDIT
}
