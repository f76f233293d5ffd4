/* Stand-in for the platform's quararix.util.DBType: the repository's own type (H2) and the data source types the module names. */
package quararix.util;

public enum DBType {
	H2, CLICK_HOUSE, VERTICA, INFOBRIGHT, PRESTO
}
