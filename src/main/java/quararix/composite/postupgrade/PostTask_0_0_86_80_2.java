/*
 * Upgrade step that changes nothing, reports success and leads to 0.0.87.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_86_80_2 extends BasePostTask {
	@Override
	public boolean doUpgrade() {
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.87";
	}

}
