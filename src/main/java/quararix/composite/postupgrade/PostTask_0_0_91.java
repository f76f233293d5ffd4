/*
 * Carries no upgrade logic of its own; it only names 0.0.92 as the next version.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_91 extends BasePostTask {

    public String getNewVersion() {
        return "0.0.92";
    }

}
