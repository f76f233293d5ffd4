/* Stand-in for the platform's quararix.util.StringUtil: string helpers and the language bundle (quararix/language_<locale>.properties). */
package quararix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import quararix.CommonConfiguration;

public class StringUtil {
	private static final Map<Locale, ResourceBundle> bundles = new HashMap<Locale, ResourceBundle>();

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static List<String> split(String s, String separator) {
		List<String> parts = new ArrayList<String>();
		if (isNullOrEmpty(s))
			return parts;
		int start = 0;
		int at;
		while ((at = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, at));
			start = at + separator.length();
		}
		parts.add(s.substring(start));
		return parts;
	}

	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}

	/** The text of the key in the server locale's bundle, or the key itself when it has none. */
	public static String getLanguageValue(String key) {
		try {
			ResourceBundle bundle = getLanguageResourceBundle(CommonConfiguration.getInstance().getLocale());
			return bundle.containsKey(key) ? bundle.getString(key) : key;
		} catch (IOException e) {
			return key;
		}
	}

	public static synchronized ResourceBundle getLanguageResourceBundle(Locale locale) throws IOException {
		ResourceBundle bundle = bundles.get(locale);
		if (bundle == null) {
			ClassLoader loader = StringUtil.class.getClassLoader();
			InputStream in = loader.getResourceAsStream("quararix/language_" + locale + ".properties");
			if (in == null)
				in = loader.getResourceAsStream("quararix/language_" + locale.getLanguage() + ".properties");
			if (in == null)
				throw new IOException("No language bundle for " + locale);
			try {
				bundle = new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
			bundles.put(locale, bundle);
		}
		return bundle;
	}
}
