package quararix.composite.postupgrade;

/**
 * Moves to 0.0.51; the upgrade steps are inherited from BasePostTask.
 */
public class PostTask_0_0_50 extends BasePostTask {
    public String getNewVersion()
    {
        return "0.0.51";
    }
}
