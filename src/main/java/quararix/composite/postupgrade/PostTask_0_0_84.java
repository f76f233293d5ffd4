/*
 * Creates the DS.QuararixMpp data source. Its connection settings come from the storage entries in
 * the config extension when four of them are present and non-empty. Otherwise they are copied from
 * DS.QuararixUnionbase when that source is of ClickHouse, Infobright or Vertica type. If neither
 * applies, the source is saved with only its defaults and no driver or URL. Either way it is saved
 * and then registered as a resource node under DATASOURCES, and the method always returns true.
 */
package quararix.composite.postupgrade;

import java.util.Map;

import quararix.config.BIConfigService;
import quararix.config.ConfigDataBean;
import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.oltp.FreeQueryModule;
import quararix.util.AESCryption;
import quararix.util.DBType;
import quararix.util.StringUtil;

/**
 * 添加一个数据源，ID为DS.QuararixMpp
 */
public class PostTask_0_0_84 extends BasePostTask {

	@Override
	public boolean doUpgrade() {
		
		DataSource ds =  FreeQueryDAOFactory.getDataSourceDAO().load("DS.QuararixMpp");
		// Runs only when DS.QuararixMpp does not exist yet, so an existing source is never changed.
		if(ds == null)
		{
			ds = new DataSource();
			ds.setId("DS.QuararixMpp");
			ds.setName("QuararixMpp");
			ds.setAlias("QuararixMpp");		
			ds.setDesc("QuararixMpp");
			// The storage-config branch leaves these three defaults in place, while the Unionbase
			// copy overwrites all of them.
			ds.setMaxConnection(100);
			ds.setTransactionIsolation(-1);
			ds.setValidationQuery("select 1");
			// storageConfigured becomes true only when type, server, user and database are all present and
			// non-empty in the config extension. In that case the storage config is used instead
			// of copying DS.QuararixUnionbase.
			boolean storageConfigured = false;
			ConfigDataBean configDataBean = BIConfigService.getInstance().loadConfig(null);
			if (configDataBean != null) {
				Map<String, Object> extend = configDataBean.getExtension();
				// Only key presence is checked here, and the password key is not required; a
				// missing password reaches the data source as null.
				if (extend!=null && extend.keySet().contains("smartbix.data-storage.type") &&
					extend.keySet().contains("smartbix.data-storage.server-name")	&&
					extend.keySet().contains("smartbix.data-storage.user-name") &&
					extend.keySet().contains("smartbix.data-storage.database-name")) {
					String serverName = (String)extend.get("smartbix.data-storage.server-name");
					String databaseName = (String)extend.get("smartbix.data-storage.database-name");
					String type = (String)extend.get("smartbix.data-storage.type");
					String userName = (String)extend.get("smartbix.data-storage.user-name");
					String password = (String)extend.get("smartbix.data-storage.password");
					// Values behind present keys can still be null or empty, so this second test
					// decides storageConfigured. The password is not tested.
					if(StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(userName) || StringUtil.isNullOrEmpty(serverName)
							|| StringUtil.isNullOrEmpty(databaseName)){
						storageConfigured = false;
					}else{
						storageConfigured = true;
						// A value such as "{AES}<cipher>" has its prefix stripped and is
						// decrypted. Any other password is stored as given.
						if (password != null&& password.startsWith("{AES}")) {
							password = password.substring("{AES}".length());
							password = AESCryption.decrypt(password);
						}
						DBType dbType = null;
						String url = "";
						String driver = "";
						// For any other type, dbType stays null and driver and URL stay empty,
						// while storageConfigured is still true.
						if("QUARARIX_MPP".equals(type)){
							dbType = DBType.CLICK_HOUSE;
							driver = "quararix.jdbc.CHDriver";
							if(StringUtil.isNullOrEmpty(serverName) || StringUtil.isNullOrEmpty(databaseName)){
								url="";
							}else{
								url = "jdbc:quararix:ch://"+serverName+ "/"+databaseName;
							}
						}else if ("VERTICA".equals(type)) {
							dbType = DBType.VERTICA;
							driver = "com.vertica.jdbc.Driver";
							if(StringUtil.isNullOrEmpty(serverName) || StringUtil.isNullOrEmpty(databaseName)){
								url="";
							}else{
								url = "jdbc:vertica://"+serverName+ "/"+databaseName;
							}
						}else if ("INFOBRIGHT".equals(type)) {
							dbType = DBType.INFOBRIGHT;
							driver = "com.mysql.jdbc.Driver";
							if(StringUtil.isNullOrEmpty(serverName) || StringUtil.isNullOrEmpty(databaseName)){
								url="";
							}else{
								// Infobright is reached through the MySQL driver, and the URL
								// fixes Unicode with GBK encoding.
								url = "jdbc:mysql://"+serverName+ "/"+databaseName+"?useUnicode=true&characterEncoding=GBK";
							}
						}
						ds.setDriverType(dbType);
						ds.setDriver(driver);
						ds.setUrl(url);
						ds.setUser(userName);
						ds.setPassword(password);
						// Only Infobright gets the backtick. Every other case gets a double quote,
						// including a null dbType.
						if(dbType == DBType.INFOBRIGHT)
						{
							ds.setIdentifierQuoteString("`");
						}else{
							ds.setIdentifierQuoteString("\"");
						}
					}			
				}
			}
			if(!storageConfigured){
				// If Unionbase is missing or has a different driver type, ds keeps only the
				// defaults set above.
				DataSource unionDS = FreeQueryDAOFactory.getDataSourceDAO().load("DS.QuararixUnionbase");
				if(unionDS != null) {
					if(unionDS!= null && (unionDS.getDriverType() == DBType.CLICK_HOUSE|| unionDS.getDriverType() == DBType.INFOBRIGHT || unionDS.getDriverType() == DBType.VERTICA)) {
						ds.setDriverType(unionDS.getDriverType());
						String driver = unionDS.getDriver();
						String url = unionDS.getUrl();
						if(unionDS.getDriverType() == DBType.CLICK_HOUSE){
							driver = "quararix.jdbc.CHDriver";
							url = StringUtil.replace(url, ":clickhouse:", ":quararix:ch:");
						}
						ds.setDriver(driver);
						ds.setUrl(url);
						ds.setUser(unionDS.getUser());
						ds.setPassword(unionDS.getPassword());
						ds.setMaxConnection(unionDS.getMaxConnection());
						// A copied limit of 0 falls back to 100.
						if(ds.getMaxConnection() ==0)
							ds.setMaxConnection(100);
						ds.setDbCharset(unionDS.getDbCharset());
						ds.setDbToCharset(unionDS.getDbToCharset());
						ds.setAuthenticationType(unionDS.getAuthenticationType());
						ds.setIdentifierQuoteString(unionDS.getIdentifierQuoteString());
						// An empty copied quote string is chosen by type, as in the storage
						// branch.
						if(StringUtil.isNullOrEmpty(ds.getIdentifierQuoteString()))
						{
							if(ds.getDriverType() == DBType.INFOBRIGHT)
								ds.setIdentifierQuoteString("`");
							else
								ds.setIdentifierQuoteString("\"");
						}
						ds.setValidationQuery(unionDS.getValidationQuery());
						ds.setValidationQueryMethod(unionDS.getValidationQueryMethod());
						ds.setTransactionIsolation(unionDS.getTransactionIsolation());
					}
				}
			}
			// The source is saved before its catalog node is created from the same object.
			FreeQueryDAOFactory.getDataSourceDAO().save(ds);
			FreeQueryModule.getInstance().getCatalogTreeModule().createResourceNode("DATASOURCES", ds, "QUARARIX_MPP");
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.85";
	}
}
