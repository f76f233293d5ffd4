/*
 * Stand-in for the platform's ConditionPanelService (RMI): condition panels of combined queries. A condition
 * panel is a parameter panel of the parameters its conditions name, starting from the values the conditions
 * were saved with, and the expression that joins the conditions ("c1 and (c2 or not c3)").
 */
package quararix.combinedquery;

import java.util.List;

import org.json.JSONArray;

import quararix.param.ParameterPanel;
import quararix.state.StateModule;

public class ConditionPanelService {
	private static final ConditionPanelService instance = new ConditionPanelService();

	public static ConditionPanelService getInstance() {
		return instance;
	}

	public static class ConditionPanel extends ParameterPanel {
		private final List<String> conditionIds;
		private String expression;

		ConditionPanel(JSONArray params, List<String> conditionIds) {
			super(params);
			this.conditionIds = conditionIds;
			StateModule.getInstance().setSessionAttribute(getClientId(), this);
		}
	}

	private ConditionPanel panel(String clientId) {
		Object panel = clientId == null ? null : StateModule.getInstance().getSessionAttribute(clientId);
		if (!(panel instanceof ConditionPanel))
			throw new IllegalArgumentException("No condition panel " + clientId);
		return (ConditionPanel) panel;
	}

	/** Sets the expression: ids of the panel's conditions joined by and, or, not and brackets. */
	public void updateCondtion(String clientId, String expression) {
		ConditionPanel panel = panel(clientId);
		for (String token : expression.trim().split("[\\s()]+"))
			if (!token.isEmpty() && !token.matches("(?i)and|or|not") && !panel.conditionIds.contains(token))
				throw new IllegalArgumentException("No condition " + token + " in " + clientId);
		panel.expression = expression;
	}

	public String getExpressionDefine(String clientId) {
		return panel(clientId).expression;
	}
}
