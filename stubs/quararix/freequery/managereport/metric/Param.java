/* Stand-in for the platform's quararix.freequery.managereport.metric.Param: a parameter of a metric report. */
package quararix.freequery.managereport.metric;

public class Param {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
