/* Stand-in for the platform's quararix.decisionpanel.portal.PageBO: an opened portal page, kept in the session. */
package quararix.decisionpanel.portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quararix.catalogtree.ICatalogElement;

public class PageBO {
	private final String clientId;
	private final String parameterPanelId;
	private final List<String> dashletClients = new ArrayList<String>();
	private final List<IPageParam> paramList = new ArrayList<IPageParam>();
	private final Map<String, String> parameterPanelIdToDeshlet = new LinkedHashMap<String, String>();
	private final List<ICatalogElement> resList = new ArrayList<ICatalogElement>();

	public PageBO(String clientId, String parameterPanelId) {
		this.clientId = clientId;
		this.parameterPanelId = parameterPanelId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getParameterPanelId() {
		return parameterPanelId;
	}

	/** The client ids of the opened dashlets. */
	public List<String> getDashletClients() {
		return dashletClients;
	}

	public List<IPageParam> getParamList() {
		return paramList;
	}

	/** The parameter panel id of each opened dashlet, to its dashlet id (the id of its resource). */
	public Map<String, String> getParameterPanelIdToDeshlet() {
		return parameterPanelIdToDeshlet;
	}

	public List<ICatalogElement> getResList() {
		return resList;
	}

	/** Takes an opened resource as a dashlet when the page holds it and has not got it yet. */
	public void addDashlet(String resId, String clientId, String panelId) {
		boolean held = false;
		for (ICatalogElement res : resList)
			held |= res != null && res.getId().equals(resId);
		if (held && !parameterPanelIdToDeshlet.containsValue(resId)) {
			dashletClients.add(clientId);
			parameterPanelIdToDeshlet.put(panelId, resId);
		}
	}
}
