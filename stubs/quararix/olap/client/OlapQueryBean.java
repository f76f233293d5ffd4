/* Stand-in for the platform's quararix.olap.client.OlapQueryBean: an opened OLAP report: its client id and its cube. */
package quararix.olap.client;

public class OlapQueryBean {
	private String clientId;
	private String cubeId;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getCubeId() {
		return cubeId;
	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}
}
