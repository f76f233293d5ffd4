/*
 * Checks getExtensionsInfo against extension folders made in a temporary directory: each folder
 * holding an extension.properties file is listed with its manifest fields and its load and source
 * folders.
 */
package quararix.composite;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quararix.framework.Framework;

public class ExtensionsInfoTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void extension(String dir, String manifest) throws IOException {
		// Each call makes exts/<dir> under the temporary root and writes the manifest there in
		// UTF-8.
		File ext = folder.newFolder("exts", dir);
		FileOutputStream out = new FileOutputStream(new File(ext, "extension.properties"));
		out.write(manifest.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void eachExtensionFolderIsListedWithItsLoadAndSourceFolders() throws IOException {
		extension("first", "name=first\nalias=First\ndesc=one\nversion=1.0\npriority=1\nbuildInfo=b1\nsrcDir=/src/first\n");
		extension("second", "name=second\nversion=2.0\npriority=5\n");
		// A folder without a manifest is left out, so two entries come back.
		folder.newFolder("exts", "not-an-extension");
		System.setProperty("extensions.dir", new File(folder.getRoot(), "exts").getPath());
		try {
			Framework framework = TestSupport.start();
			String out = framework.call("CompositeService.getExtensionsInfo []");
			// The answer is a JSON string whose text is itself a JSON array; wrapping it in an
			// object and reading it back unquotes it.
			JSONArray exts = new JSONArray(new JSONObject("{\"a\":" + out + "}").getString("a"));
			assertEquals(2, exts.length());
			// second, with priority 5, is listed before first, with priority 1.
			JSONObject second = exts.getJSONObject(0);
			assertEquals("second", second.getString("name"));
			assertEquals(5, second.getInt("priority"));
			// loadDir is the canonical path, while rawDir is the path as given.
			assertEquals(new File(folder.getRoot(), "exts/second").getCanonicalPath(), second.getString("loadDir"));
			assertEquals(new File(folder.getRoot(), "exts/second").getPath(), second.getString("rawDir"));
			JSONObject first = exts.getJSONObject(1);
			assertEquals("First", first.getString("alias"));
			assertEquals("one", first.getString("desc"));
			assertEquals("1.0", first.getString("version"));
			assertEquals("b1", first.getString("buildInfo"));
			// first's srcDir takes the place of its folder as rawDir.
			assertEquals("/src/first", first.getString("rawDir"));
		} finally {
			// Clearing the property keeps later tests from reading these folders.
			System.clearProperty("extensions.dir");
		}
	}
}
