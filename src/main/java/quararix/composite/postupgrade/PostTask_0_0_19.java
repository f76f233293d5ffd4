/*
 * Targets version 0.0.20; its doUpgrade does no work and reports success.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_19 extends PostTask {
	@Override
	public boolean doUpgrade() {
		return true;
	}
	
	@Override
	public String getNewVersion() {
		return "0.0.20";
	}
	
}
