/*
 * Stand-in for the platform's quararix.catalogtree.ImportResourceItem: one resource of an import file.
 * Its path names the parent folder, segments joined by '\'; while pathTranslateMap is set, each
 * segment found in it is translated.
 */
package quararix.catalogtree;

import java.util.Map;

public class ImportResourceItem {
	public static Map<String, String> pathTranslateMap;
	private String id;
	private String path;
	private String alias;

	public ImportResourceItem(String id, String path, String alias) {
		this.id = id;
		this.path = path;
		this.alias = alias;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		Map<String, String> map = pathTranslateMap;
		if (map == null || path == null)
			return path;
		String[] segments = path.split("\\\\", -1);
		for (int i = 0; i < segments.length; i++) {
			String translated = map.get(segments[i]);
			if (translated != null)
				segments[i] = translated;
		}
		return String.join("\\", segments);
	}

	public String getAlias() {
		return alias;
	}
}
