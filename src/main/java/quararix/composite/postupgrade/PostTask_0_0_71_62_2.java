/*
 * Does no upgrade work and reports success, also targeting 0.0.72.
 */
package quararix.composite.postupgrade;

public class PostTask_0_0_71_62_2 extends PostTask {
    public String getNewVersion(){
        return "0.0.72";
    }
    public boolean doUpgrade() {
        return true;
    }
}
