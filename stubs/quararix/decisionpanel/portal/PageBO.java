/* Stand-in for the platform's quararix.decisionpanel.portal.PageBO: an opened portal page, kept in the session. */
package quararix.decisionpanel.portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quararix.catalogtree.ICatalogElement;

public class PageBO {
	private String parameterPanelId;
	private List<String> dashletClients = new ArrayList<String>();
	private List<IPageParam> paramList = new ArrayList<IPageParam>();
	private Map<String, String> parameterPanelIdToDeshlet = new LinkedHashMap<String, String>();
	private List<ICatalogElement> resList = new ArrayList<ICatalogElement>();

	public String getParameterPanelId() {
		return parameterPanelId;
	}

	public List<String> getDashletClients() {
		return dashletClients;
	}

	public List<IPageParam> getParamList() {
		return paramList;
	}

	public Map<String, String> getParameterPanelIdToDeshlet() {
		return parameterPanelIdToDeshlet;
	}

	public List<ICatalogElement> getResList() {
		return resList;
	}
}
