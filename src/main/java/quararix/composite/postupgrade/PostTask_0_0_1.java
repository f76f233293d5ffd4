/*
 * Upgrades to 0.0.2 with only the inherited import of PostTask_0_0_1.xml.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_1 extends BasePostTask {

	public String getNewVersion() {
		return "0.0.2";
	}
}
