/* Stand-in for the platform's quararix.util.CssUtil: writes the style sheets under the servlet context's /css/ folder into the response, one after the other. */
package quararix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CssUtil {
	public static void merge(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServletContext context = request.getSession().getServletContext();
		Set<String> paths = context.getResourcePaths("/css/");
		if (paths == null)
			return;
		OutputStream out = response.getOutputStream();
		for (String path : new TreeSet<String>(paths)) {
			if (!path.endsWith(".css"))
				continue;
			InputStream in = context.getResourceAsStream(path);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				out.write('\n');
			} finally {
				in.close();
			}
		}
		out.flush();
	}
}
