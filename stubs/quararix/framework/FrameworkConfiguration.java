/*
 * Stand-in for the platform's quararix.framework.FrameworkConfiguration. It reads the settings file
 * (settings.properties on the class path; a system property of the same name overrides each value),
 * gives the servlet context and answers the licence check, which always refuses here.
 */
package quararix.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.servlet.ServletContext;

import quararix.fake.FakeServletContext;

public class FrameworkConfiguration {
	private static final FrameworkConfiguration instance = new FrameworkConfiguration();
	private final Properties settings = new Properties();
	private ServletContext context;

	private FrameworkConfiguration() {
		InputStream in = getClass().getClassLoader().getResourceAsStream("settings.properties");
		if (in != null) {
			try {
				settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("settings.properties cannot be read", e);
			}
		}
	}

	public static FrameworkConfiguration getInstance() {
		return instance;
	}

	public String getProperty(String key) {
		return System.getProperty(key, settings.getProperty(key));
	}

	/** Every setting, each with its overriding system property applied. */
	public Properties getProperties() {
		Properties all = new Properties();
		for (String key : settings.stringPropertyNames())
			all.setProperty(key, getProperty(key));
		return all;
	}

	public synchronized ServletContext getContext() {
		if (context == null)
			context = new FakeServletContext(getProperty("web.dir"));
		return context;
	}

	/** No licence is ever granted by the stand-in. */
	public boolean isExistsValidLicense() {
		return false;
	}
}
