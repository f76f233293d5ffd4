/* Stand-in for the platform's quararix.fake.FakeHttpSession: a session outside a web container. */
package quararix.fake;

import javax.servlet.ServletContext;

import org.springframework.mock.web.MockHttpSession;

public class FakeHttpSession extends MockHttpSession {
	private ServletContext servletContext;

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	@Override
	public ServletContext getServletContext() {
		return servletContext != null ? servletContext : super.getServletContext();
	}
}
