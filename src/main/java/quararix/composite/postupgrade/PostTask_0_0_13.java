/*
 * Declares target version 0.0.14; everything else comes from BasePostTask.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_13 extends BasePostTask {
	@Override
	public String getNewVersion() {
		return "0.0.14";
	}
	
}
