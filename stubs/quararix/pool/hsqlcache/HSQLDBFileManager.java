/* Stand-in for the platform's quararix.pool.hsqlcache.HSQLDBFileManager: the cache files under the folder of the setting "hsqlcache.dir". */
package quararix.pool.hsqlcache;

import java.io.File;

import quararix.framework.FrameworkConfiguration;

public class HSQLDBFileManager {
	private static final HSQLDBFileManager instance = new HSQLDBFileManager();

	public static HSQLDBFileManager getInstance() {
		return instance;
	}

	/** Deletes every cache file. */
	public void clearAll() {
		String dir = FrameworkConfiguration.getInstance().getProperty("hsqlcache.dir");
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile())
					f.delete();
	}
}
