package quararix.composite;

/**
 * Clears the server's in-memory pools, all of them or one by name.
 */
public interface IClearPoolCacheService {
	void clearCache();

	void clearByName(String poolName);
}
