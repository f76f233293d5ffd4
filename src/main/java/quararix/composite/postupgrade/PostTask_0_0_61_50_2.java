/*
 * Does no upgrade work and reports success, also targeting 0.0.62.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_61_50_2 extends BasePostTask {
    public String getNewVersion() {
        return "0.0.62";
    }

    public boolean doUpgrade() {
        return true;
    }
}
