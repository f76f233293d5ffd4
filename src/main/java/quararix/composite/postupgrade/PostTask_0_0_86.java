/*
 * Keeps the inherited upgrade behaviour and reports 0.0.87 as the resulting version.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_86 extends BasePostTask {

	@Override
	public String getNewVersion() {
		return "0.0.87";
	}
}
