/*
 * Upgrade step to 0.0.62 whose only work is syncing one session table through the data source
 * service.
 */
package quararix.composite.postupgrade;

import quararix.freequery.client.datasource.DataSourceService;

public class PostTask_0_0_61 extends BasePostTask {
    public String getNewVersion() {
        return "0.0.62";
    }

    public boolean doUpgrade() {
        DataSourceService.getInstance().syncTable("TAB.SYSTEM知识库.null.t_session");
        return true;
    }
}
