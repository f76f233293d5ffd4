/*
 * Stand-in implementation of the platform's quararix.decisionpanel.portal.IPageParam, from a page's
 * definition: a PARAMGROUP is one of the page's "params", a PARAM one of its "dashletParams".
 */
package quararix.decisionpanel.portal;

import org.json.JSONObject;

public class PageParam implements IPageParam {
	private final String type;
	private final JSONObject define;

	public PageParam(String type, JSONObject define) {
		this.type = type;
		this.define = define;
	}

	public String getId() {
		return define.getString("id");
	}

	public String getName() {
		return define.optString("name", getId());
	}

	public String getType() {
		return type;
	}

	public boolean getPublic2() {
		return define.optBoolean("public");
	}

	public String getDashletId() {
		return define.optString("dashletId", null);
	}
}
