/*
 * Stand-in for the platform's MacroService (RMI): the macros of resources. They are kept in the
 * resource's definition, the "macros" list of its c_extended JSON: {"event", "module", "name", "code"}
 * each, a macro naming no module serving every module.
 */
package quararix.macro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.state.StateModule;

public class MacroService {
	private static final MacroService instance = new MacroService();
	private static final String ASSOCIATED = "MacroService.associated.";

	public static MacroService getInstance() {
		return instance;
	}

	/**
	 * The macros of the resource for the event and module, then those of the pages the opened client
	 * is associated with for the event and the resource.
	 */
	public List<Map<String, Object>> getMacroModules(String clientId, String resId, String module, String event) {
		List<String> ids = new ArrayList<String>();
		ids.add(resId);
		if (clientId != null)
			ids.addAll(associated(clientId));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (String id : ids) {
			for (Map<String, Object> macro : getMacroModulesByResId(id)) {
				Object serves = macro.get("module");
				if (event.equals(macro.get("event")) && (serves == null || serves.equals(id.equals(resId) ? module : resId)))
					found.add(macro);
			}
		}
		return found;
	}

	/** Every macro of the resource (none without one), each with "resId". */
	public List<Map<String, Object>> getMacroModulesByResId(String resId) {
		List<Map<String, Object>> macros = new ArrayList<Map<String, Object>>();
		CatalogElement e = resId == null ? null : CatalogTreeModule.getInstance().getCatalogElementById(resId);
		JSONArray list = e == null || e.getExtended() == null ? null : new JSONObject(e.getExtended()).optJSONArray("macros");
		for (int i = 0; list != null && i < list.length(); i++) {
			Map<String, Object> macro = list.getJSONObject(i).toMap();
			macro.put("resId", resId);
			macros.add(macro);
		}
		return macros;
	}

	/** Associates the opened client with a page, whose macros then serve it too; gives the pages it is associated with. */
	public List<String> addAssociatedModule(String clientId, String pageId) {
		List<String> pages = associated(clientId);
		if (!pages.contains(pageId))
			pages.add(pageId);
		StateModule.getInstance().setSessionAttribute(ASSOCIATED + clientId, pages);
		return pages;
	}

	@SuppressWarnings("unchecked")
	private List<String> associated(String clientId) {
		Object pages = StateModule.getInstance().getSessionAttribute(ASSOCIATED + clientId);
		return pages == null ? new ArrayList<String>() : (List<String>) pages;
	}
}
