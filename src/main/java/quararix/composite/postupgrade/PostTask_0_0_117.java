package quararix.composite.postupgrade;

/**
 * Leads from 0.0.117 to 0.0.118; the upgrade has nothing to change.
 */
public class PostTask_0_0_117 extends PostTask {
	public boolean doUpgrade() {
		return true;
	}

	public String getNewVersion() {
		return "0.0.118";
	}
}
