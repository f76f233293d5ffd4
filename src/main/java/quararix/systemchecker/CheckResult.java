package quararix.systemchecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one run of a check item: how many problems it found and a line for each.
 */
public class CheckResult {
	private int count;
	private List<String> details = new ArrayList<String>();

	public void reset() {
		count = 0;
		details.clear();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<String> getDetails() {
		return details;
	}
}
