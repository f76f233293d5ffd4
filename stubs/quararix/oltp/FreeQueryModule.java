/* Stand-in for the platform's quararix.oltp.FreeQueryModule: the query module and the parts it hands out. */
package quararix.oltp;

import quararix.catalogtree.CatalogTreeModule;
import quararix.freequery.client.config.ConfigClientService;
import quararix.metadata.IMetadataModule;
import quararix.metadata.MetadataModule;
import quararix.pool.BusinessViewBOPool;
import quararix.pool.DBSQLResultStorePool;
import quararix.state.StateModule;

public class FreeQueryModule {
	private static final FreeQueryModule instance = new FreeQueryModule();

	public static FreeQueryModule getInstance() {
		return instance;
	}

	public CatalogTreeModule getCatalogTreeModule() {
		return CatalogTreeModule.getInstance();
	}

	public IMetadataModule getMetadataModule() {
		return MetadataModule.getInstance();
	}

	public StateModule getStateModule() {
		return StateModule.getInstance();
	}

	/** Drops the cached options, business views and query results. */
	public void clearCache() {
		ConfigClientService.getInstance().clearCache();
		BusinessViewBOPool.getInstance().clear();
		DBSQLResultStorePool.getInstance().clear();
	}
}
