/* Stand-in for the platform's quararix.metadata.IMetadataModule: the metadata index server as the module sees it. */
package quararix.metadata;

import quararix.index.IndexStatus;

public interface IMetadataModule {
	void refreshDisableIndexFromConfigFile();

	void setIndexServerUrl(String url);

	IndexStatus getIndexStatus();

	long getDocIndexVersion();

	long getDBIndexVersion();

	void setNeedRebuildAllIndexAfterStartup(boolean need);

	void rebuildAllIndex();
}
