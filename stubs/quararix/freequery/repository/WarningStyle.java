/* Stand-in for the platform's quararix.freequery.repository.WarningStyle: a row of t_warningstyle. */
package quararix.freequery.repository;

public class WarningStyle {
	private String id;
	private String name;
	private int number;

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

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
