/* Stand-in for the platform's quararix.pool.BusinessViewBOPool: the pool of business views (BusinessViewBO), by business view id. */
package quararix.pool;

import quararix.freequery.metadata.BusinessViewBO;

public class BusinessViewBOPool extends KeyedPool<BusinessViewBO> {
	private static final BusinessViewBOPool instance = new BusinessViewBOPool();

	public static BusinessViewBOPool getInstance() {
		return instance;
	}
}
