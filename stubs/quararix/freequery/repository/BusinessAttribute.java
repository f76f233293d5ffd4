/* Stand-in for the platform's quararix.freequery.repository.BusinessAttribute: a row of t_bizattr. */
package quararix.freequery.repository;

public class BusinessAttribute {
	private final String id;

	public BusinessAttribute(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
