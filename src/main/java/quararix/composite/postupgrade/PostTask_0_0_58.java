/*
 * Does no upgrade work and reports success while moving to 0.0.59.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_58 extends PostTask {
	public boolean doUpgrade() {
		return true;
	}
	
	public String getNewVersion() {
		return "0.0.59";
	}
}
