/*
 * Stand-in for the platform's quararix.extension.ExtensionManager: the extensions are the folders,
 * holding an extension.properties, under the folder named by the setting "extensions.dir"; highest
 * priority first.
 */
package quararix.extension;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import quararix.framework.FrameworkConfiguration;

public class ExtensionManager {
	private static final ExtensionManager instance = new ExtensionManager();

	public static ExtensionManager getInstance() {
		return instance;
	}

	public List<Extension> getExtensions() {
		List<Extension> exts = new ArrayList<Extension>();
		String dirName = FrameworkConfiguration.getInstance().getProperty("extensions.dir");
		File[] dirs = dirName == null ? null : new File(dirName).listFiles();
		if (dirs == null)
			return exts;
		Arrays.sort(dirs);
		for (File dir : dirs) {
			File file = new File(dir, "extension.properties");
			if (!file.isFile())
				continue;
			Properties manifest = new Properties();
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				manifest.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + file, e);
			}
			exts.add(new Extension(dir, manifest));
		}
		Collections.sort(exts, new Comparator<Extension>() {
			public int compare(Extension a, Extension b) {
				return b.getPriority() - a.getPriority();
			}
		});
		return exts;
	}
}
