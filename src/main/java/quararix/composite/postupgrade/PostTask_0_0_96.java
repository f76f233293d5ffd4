/*
 * Creates the DS.Presto data source once, only when it is absent, and registers it as a resource
 * node under DATASOURCES. Defaults are set first. If DS.QuararixUnionbase uses ClickHouse,
 * Infobright or Vertica, its connection settings replace those defaults; the driver type is set to
 * PRESTO for ClickHouse and copied unchanged for the other two. An existing DS.Presto is left
 * untouched.
 */
package quararix.composite.postupgrade;

import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.oltp.FreeQueryModule;
import quararix.util.DBType;

public class PostTask_0_0_96 extends BasePostTask {

    public String getNewVersion() {
        return "0.0.97";
    }

    public boolean doUpgrade()
    {
        DataSource ds = FreeQueryDAOFactory.getDataSourceDAO().load("DS.Presto");
        // Because of this guard, a re-run leaves an existing DS.Presto unchanged, including any
        // edits made to it.
        if (ds == null){
            ds = new DataSource();
            ds.setId("DS.Presto");
            ds.setName("Presto");
            ds.setAlias("Presto");
            ds.setDesc("Presto");
            // These defaults stand alone when DS.QuararixUnionbase is absent or uses any other
            // driver type. In that case no driver type, driver, URL or user is set.
            ds.setMaxConnection(100);
            ds.setTransactionIsolation(-1);
            ds.setValidationQuery("select 1");

            // 如果数据库用的是 ClickHouse/Vertica/InfoBright 直接用老的数据库URL来当Presto
            boolean inheritConfig = false;
            if(!inheritConfig){
                DataSource unionDS =FreeQueryDAOFactory.getDataSourceDAO().load("DS.QuararixUnionbase");
                if(unionDS != null){
                    if (unionDS.getDriverType() == DBType.CLICK_HOUSE) {
                        // ClickHouse is the only case where the new source gets a different driver
                        // type from its source; the driver, URL and other settings are still
                        // copied from the union source.
                        ds.setDriverType(DBType.PRESTO);
                        inheritConfig = true;
                    } else if(unionDS.getDriverType() == DBType.INFOBRIGHT || unionDS.getDriverType() == DBType.VERTICA){
                        ds.setDriverType(unionDS.getDriverType());
                        inheritConfig = true;
                    }
                    // Copying overwrites the defaults set above; for example, the union source's
                    // maximum connection count replaces 100 and its isolation level replaces -1.
                    if(inheritConfig){ //继承配置
                        ds.setDriver(unionDS.getDriver());
                        ds.setUrl(unionDS.getUrl());
                        ds.setUser(unionDS.getUser());
                        ds.setPassword(unionDS.getPassword());
                        ds.setMaxConnection(unionDS.getMaxConnection());

                        ds.setDbCharset(unionDS.getDbCharset());
                        ds.setDbToCharset(unionDS.getDbToCharset());
                        ds.setAuthenticationType(unionDS.getAuthenticationType());
                        ds.setIdentifierQuoteString(unionDS.getIdentifierQuoteString());
                        ds.setValidationQuery(unionDS.getValidationQuery());
                        ds.setValidationQueryMethod(unionDS.getValidationQueryMethod());
                        ds.setTransactionIsolation(unionDS.getTransactionIsolation());
                    }
                }
            }

            FreeQueryDAOFactory.getDataSourceDAO().save(ds);
            // The node is created only in the same branch as the save, so an already existing
            // source never gets a second node from this task.
            FreeQueryModule.getInstance().getCatalogTreeModule().createResourceNode(
                    "DATASOURCES", ds, "QUARARIX_PRESTO", -1);

        }
        // Returns true both when the source is created and when it already exists.
        return true;
    }
}
