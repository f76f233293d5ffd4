/* Stand-in for the platform's quararix.util.UUIDGenerator: resource ids of the form I + 32 hex digits. */
package quararix.util;

import java.util.UUID;

public class UUIDGenerator {
	public static String generate() {
		return "I" + UUID.randomUUID().toString().replace("-", "");
	}
}
