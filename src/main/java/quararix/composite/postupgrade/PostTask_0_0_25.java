package quararix.composite.postupgrade;

/**
 * Declares target version 0.0.26; all other behavior is inherited from BasePostTask.
 */
public class PostTask_0_0_25 extends BasePostTask {
	@Override
	public String getNewVersion() {
		return "0.0.26";
	}
	
}
