/*
 * Keeps the inherited upgrade behaviour and reports 0.0.9 as the resulting version.
 */
package quararix.composite.postupgrade;

/**
 * 0.0.8版本升级钩子
 */
public class PostTask_0_0_8 extends BasePostTask {

	@Override
	public String getNewVersion(){
		return "0.0.9";
	}
}
