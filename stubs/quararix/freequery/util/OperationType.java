/* Stand-in for the platform's quararix.freequery.util.OperationType: operation log types, named from the language bundle. */
package quararix.freequery.util;

import quararix.util.StringUtil;

public enum OperationType {
	ADVANCED_SECURITY_MASKINGRULE_CREATE, ADVANCED_SECURITY_MASKINGRULE_UPDATE, ADVANCED_SECURITY_MASKINGRULE_DELETE;

	public String getMsg() {
		return StringUtil.getLanguageValue(name());
	}
}
