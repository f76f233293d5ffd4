/* Stand-in for the platform's quararix.CommonConfiguration: the server locale, from the setting "locale". */
package quararix;

import java.util.Locale;

import quararix.framework.FrameworkConfiguration;

public class CommonConfiguration {
	private static final CommonConfiguration instance = new CommonConfiguration();

	public static CommonConfiguration getInstance() {
		return instance;
	}

	/**
	 * zh_CN gives the Locale.CHINA constant itself, so that callers may compare by reference.
	 */
	public Locale getLocale() {
		String tag = FrameworkConfiguration.getInstance().getProperty("locale");
		if (tag == null || tag.equals(Locale.CHINA.toString()))
			return Locale.CHINA;
		return Locale.forLanguageTag(tag.replace('_', '-'));
	}
}
