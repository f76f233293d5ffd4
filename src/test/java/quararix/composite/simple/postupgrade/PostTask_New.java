package quararix.composite.simple.postupgrade;

import quararix.repository.ISimplePostTask;

/** The first step of a module whose post-upgrade steps only import the XML beside them. */
public class PostTask_New implements ISimplePostTask {
	public String getNewVersion() {
		return "0.0.1";
	}
}
