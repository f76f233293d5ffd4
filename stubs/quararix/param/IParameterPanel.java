/* Stand-in for the platform's quararix.param.IParameterPanel: the parameters of an opened resource, by id. */
package quararix.param;

import java.util.Map;

public interface IParameterPanel {
	String getClientId();

	Map<String, IParameter> getParams();
}
