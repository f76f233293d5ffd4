/*
 * Stand-in for the platform's DPPortalService (RMI): portal pages and user preferences. A page is built
 * from the c_extended JSON of its PAGE node ("resources", "params", "dashletParams", "clientTypes") and
 * kept in the session under a new client id; the engines hand it the dashlets they open while it opens.
 */
package quararix.decisionpanel.portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ICatalogElement;
import quararix.catalogtree.PurviewType;
import quararix.catalogtree.ResourcePermissionBO;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.param.ParameterPanelService;
import quararix.repository.DAOModule;
import quararix.state.StateModule;
import quararix.user.IUser;
import quararix.util.CatalogElementType;
import quararix.util.UUIDGenerator;

public class DPPortalService {
	private static final DPPortalService instance = new DPPortalService();
	private static final String OPENING_PAGE = "DPPortalService.openingPage";
	private static final List<String> PORTLET_TYPES = Arrays.asList("SIMPLE_REPORT", "Dashboard", "OLAP_REPORT");

	public static DPPortalService getInstance() {
		return instance;
	}

	/**
	 * Opens the page: its parameter panel of its "params" (each a PARAMGROUP page parameter), the
	 * PARAM page parameters of its "dashletParams", and its "resources". The resources the engines open
	 * next become its dashlets.
	 */
	public PageBO getPageBO(String pageId) {
		JSONObject define = ClientReportService.loadDefine(pageId, CatalogElementType.PAGE);
		JSONArray params = define.optJSONArray("params");
		PageBO page = new PageBO(UUIDGenerator.generate(), ParameterPanelService.getInstance().createParameterPanel(params).getClientId());
		for (int i = 0; params != null && i < params.length(); i++)
			page.getParamList().add(new PageParam("PARAMGROUP", params.getJSONObject(i)));
		JSONArray dashletParams = define.optJSONArray("dashletParams");
		for (int i = 0; dashletParams != null && i < dashletParams.length(); i++)
			page.getParamList().add(new PageParam("PARAM", dashletParams.getJSONObject(i)));
		JSONArray resources = define.optJSONArray("resources");
		for (int i = 0; resources != null && i < resources.length(); i++)
			page.getResList().add(CatalogTreeModule.getInstance().getCatalogElementById(resources.getString(i)));
		StateModule.getInstance().setSessionAttribute(page.getClientId(), page);
		StateModule.getInstance().setSessionAttribute(OPENING_PAGE, page);
		return page;
	}

	/** Called by the engines as they open a resource: the page being opened takes it when it holds it. */
	public void addDashlet(String resId, String clientId, String panelId) {
		Object page = StateModule.getInstance().getSessionAttribute(OPENING_PAGE);
		if (page instanceof PageBO)
			((PageBO) page).addDashlet(resId, clientId, panelId);
	}

	/** The PAGE nodes right under the node given that are made for the client type (all are when a page names no "clientTypes"). */
	public List<ICatalogElement> getSubPagesByClientType(String parentId, String clientType) {
		List<ICatalogElement> pages = new ArrayList<ICatalogElement>();
		for (CatalogElement e : CatalogTreeModule.getInstance().getChildElements(parentId)) {
			if (!CatalogElementType.PAGE.name().equals(e.getType()))
				continue;
			JSONArray types = e.getExtended() == null ? null : new JSONObject(e.getExtended()).optJSONArray("clientTypes");
			if (types == null || types.toList().contains(clientType))
				pages.add(e);
		}
		return pages;
	}

	/** The current user's own pages: those in the folder SELF_<user id>. */
	public List<ICatalogElement> getMyPagesByClientType(String clientType) {
		IUser user = StateModule.getInstance().getCurrentUser();
		return user == null ? new ArrayList<ICatalogElement>() : getSubPagesByClientType("SELF_" + user.getId(), clientType);
	}

	/** The resources a page may hold as portlets that the current user may refer to: {"id", "alias", "type"} each. */
	public List<Map<String, String>> getPortletsDefiniens() {
		List<Map<String, String>> portlets = new ArrayList<Map<String, String>>();
		for (CatalogElement e : CatalogTreeModule.getInstance().getAllElements()) {
			if (!PORTLET_TYPES.contains(e.getType()) || !ResourcePermissionBO.getInstance().isAccessible(e.getId(), PurviewType.REF))
				continue;
			Map<String, String> portlet = new LinkedHashMap<String, String>();
			portlet.put("id", e.getId());
			portlet.put("alias", e.getAlias());
			portlet.put("type", e.getType());
			portlets.add(portlet);
		}
		return portlets;
	}

	/** The node's own image (c_customimage), else the image of its type. */
	public String getNodeIcon(String id) {
		CatalogElement e = CatalogTreeModule.getInstance().getCatalogElementById(id);
		if (e == null)
			throw new IllegalArgumentException("No catalog node " + id);
		return e.getCustomImage() != null ? e.getCustomImage() : e.getType().toLowerCase() + ".png";
	}

	/** The current user's setting of the key (t_userconfig), or null. */
	public IUserStyleConfig getUserPreference(String key) {
		IUser user = StateModule.getInstance().getCurrentUser();
		if (user != null)
			for (Object[] r : DAOModule.getInstance().query("select c_value from t_userconfig where c_userid=? and c_key=?",
					user.getId(), key))
				return new UserStyleConfig(key, (String) r[0]);
		return null;
	}

	/** The current user's portal style: the preference "Style". */
	public IUserStyleConfig getCurrentUserStyle() {
		return getUserPreference("Style");
	}
}
