/*
 * Stand-in for the platform's quararix.catalogtree.PurviewType: the permissions on a catalog node. Each
 * of REF, READ, WRITE and DELETE includes the ones before it; GRANT stands apart.
 */
package quararix.catalogtree;

import quararix.util.StringUtil;

public enum PurviewType {
	REF, READ, WRITE, DELETE, GRANT;

	public String getName() {
		return name();
	}

	public String getAlias() {
		return StringUtil.getLanguageValue("Purview" + name());
	}

	/** Whether holding this permission allows what the other one asks. */
	public boolean covers(PurviewType wanted) {
		return this == wanted || (this != GRANT && wanted != GRANT && ordinal() >= wanted.ordinal());
	}
}
