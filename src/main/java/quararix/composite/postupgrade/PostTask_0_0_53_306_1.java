/*
 * Does no upgrade work and reports success; its new version stays 0.0.53.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_53_306_1 extends PostTask {
    public boolean doUpgrade() {
        return true;
    }

    public String getNewVersion() {
        return "0.0.53";
    }
}
