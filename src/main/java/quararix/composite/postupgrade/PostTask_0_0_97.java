package quararix.composite.postupgrade;

/**
 * Carries no upgrade logic; it only names 0.0.98 as next version.
 */
public class PostTask_0_0_97 extends BasePostTask {

    public String getNewVersion() {
        return "0.0.98";
    }

}
