/* Stand-in for the platform's quararix.fake.FakeServletContext: a servlet context outside a web container. */
package quararix.fake;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;

public class FakeServletContext extends MockServletContext {
	public FakeServletContext() {
		super();
	}

	/** A context whose resources are the files under the given folder. */
	public FakeServletContext(String webDir) {
		super(webDir == null ? "" : webDir, new FileSystemResourceLoader());
	}
}
