/*
 * Only overrides getNewVersion to report 0.0.119; everything else is inherited.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_118 extends BasePostTask{

	@Override
	public String getNewVersion() {
		return "0.0.119";
	}
	
	
}
