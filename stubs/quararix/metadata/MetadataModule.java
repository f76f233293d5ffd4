/*
 * Stand-in for the platform's metadata index server, in memory: empty until rebuilt. A rebuild indexes
 * every catalog node whose type the setting "index.disabled.types" does not list, and records the new
 * index version both in memory (the doc version) and in t_sysconfig (the repository version).
 */
package quararix.metadata;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import quararix.catalogtree.ResourceTreeNode;
import quararix.catalogtree.ResourceTreeNodeDAO;
import quararix.config.SystemConfigService;
import quararix.framework.FrameworkConfiguration;
import quararix.index.IndexStatus;

public class MetadataModule implements IMetadataModule {
	private static final Logger log = Logger.getLogger(MetadataModule.class);
	private static final String VERSION_KEY = "INDEX_VERSION";
	private static final MetadataModule instance = new MetadataModule();
	private final Map<String, String> docs = new LinkedHashMap<String, String>();
	private final Set<String> disabledTypes = new HashSet<String>();
	private long docVersion = -1;
	private String indexServerUrl;
	private boolean needRebuildAllIndexAfterStartup;

	public static MetadataModule getInstance() {
		return instance;
	}

	public synchronized void refreshDisableIndexFromConfigFile() {
		disabledTypes.clear();
		String types = FrameworkConfiguration.getInstance().getProperty("index.disabled.types");
		if (types != null && !types.trim().isEmpty())
			disabledTypes.addAll(Arrays.asList(types.trim().split("\\s*,\\s*")));
	}

	public synchronized void setIndexServerUrl(String url) {
		indexServerUrl = url;
	}

	public synchronized IndexStatus getIndexStatus() {
		return docs.isEmpty() ? IndexStatus.EMPTY : IndexStatus.AVAILABLE;
	}

	public synchronized long getDocIndexVersion() {
		return docVersion;
	}

	public long getDBIndexVersion() {
		String value = SystemConfigService.getInstance().getValue(VERSION_KEY);
		return value == null ? 0 : Long.parseLong(value);
	}

	public synchronized void setNeedRebuildAllIndexAfterStartup(boolean need) {
		needRebuildAllIndexAfterStartup = need;
	}

	public synchronized void rebuildAllIndex() {
		docs.clear();
		for (ResourceTreeNode node : ResourceTreeNodeDAO.getInstance().findAll())
			if (!disabledTypes.contains(node.getType()))
				docs.put(node.getId(), node.getName() + " " + node.getAlias());
		long version = getDBIndexVersion() + 1;
		SystemConfigService configs = SystemConfigService.getInstance();
		if (configs.getSystemConfig(VERSION_KEY) == null)
			configs.createSystemConfig(VERSION_KEY, String.valueOf(version), null);
		else
			configs.updateSystemConfig(VERSION_KEY, String.valueOf(version), null);
		docVersion = version;
		needRebuildAllIndexAfterStartup = false;
		log.info("Metadata index rebuilt: " + docs.size() + " documents, version " + version);
	}
}
