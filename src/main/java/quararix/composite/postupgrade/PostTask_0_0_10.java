/*
 * Upgrades to 0.0.11 with only the inherited import of PostTask_0_0_10.xml.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_10 extends BasePostTask {

	@Override
	public String getNewVersion() {
		return "0.0.11";
	}
}
