/* Stand-in for the platform's quararix.freequery.repository.BusinessAttribute: a row of t_bizattr. */
package quararix.freequery.repository;

public class BusinessAttribute {
	private final String id;
	private final String expression;

	public BusinessAttribute(String id, String expression) {
		this.id = id;
		this.expression = expression;
	}

	public String getId() {
		return id;
	}

	public String getExpression() {
		return expression;
	}
}
