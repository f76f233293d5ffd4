/*
 * Overrides the inherited steps with a no-op that reports success, at version 0.0.53.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_53_3601_4 extends BasePostTask {
    public boolean doUpgrade() {
        return true;
    }

    public String getNewVersion() {
        return "0.0.53";
    }
}
