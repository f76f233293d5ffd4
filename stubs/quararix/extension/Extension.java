/*
 * Stand-in for the platform's quararix.extension.Extension: an extension folder. Its manifest,
 * extension.properties, gives name, alias, desc, version, priority, buildInfo, modules (the child
 * module names, comma separated) and srcDir (where it was built from; the folder itself by default).
 * Its classes and resources load from the folder.
 */
package quararix.extension;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URLClassLoader;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public class Extension {
	private final File dir;
	private final Properties manifest;
	private ClassLoader classLoader;

	public Extension(File dir, Properties manifest) {
		this.dir = dir;
		this.manifest = manifest;
	}

	public String getName() {
		return manifest.getProperty("name", dir.getName());
	}

	public String getAlias() {
		return manifest.getProperty("alias");
	}

	public String getDesc() {
		return manifest.getProperty("desc");
	}

	public String getVersion() {
		return manifest.getProperty("version");
	}

	public int getPriority() {
		return Integer.parseInt(manifest.getProperty("priority", "0").trim());
	}

	public String getBuildInfo() {
		return manifest.getProperty("buildInfo");
	}

	public File getDir() {
		return dir;
	}

	public String getSrcDir() {
		return manifest.getProperty("srcDir", dir.getPath());
	}

	public Set<String> getChildModuleNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (String name : manifest.getProperty("modules", "").split(","))
			if (!name.trim().isEmpty())
				names.add(name.trim());
		return names;
	}

	public synchronized ClassLoader getClassLoader() {
		if (classLoader == null) {
			try {
				classLoader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, Extension.class.getClassLoader());
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		}
		return classLoader;
	}
}
