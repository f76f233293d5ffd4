package quararix.composite.postupgrade;

import quararix.util.StringUtil;

/**
 * A step of the post-upgrade chain. The class name gives the version it starts from
 * (PostTask_x_y_z), getNewVersion the version it leads to.
 */
public abstract class PostTask {
	public abstract boolean doUpgrade();

	public abstract String getNewVersion();

	protected String getProperty(String key) {
		return StringUtil.getLanguageValue(key);
	}
}
