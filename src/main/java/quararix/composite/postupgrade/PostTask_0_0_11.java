/*
 * Only reports the target version 0.0.12 and declares no upgrade steps of its own.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_11 extends BasePostTask {
	@Override
	public String getNewVersion() {
		return "0.0.12";
	}
}
