/* Stand-in for the platform's quararix.decisionpanel.dashboard.ClientDashboardBean: a dashboard as the client sends it back before a refresh. */
package quararix.decisionpanel.dashboard;

import java.util.List;
import quararix.decisionpanel.export.ParamBo;

public class ClientDashboardBean {
	private List<ParamBo> param;

	public List<ParamBo> getParam() {
		return param;
	}

	public void setParam(List<ParamBo> param) {
		this.param = param;
	}
}
