/* Stand-in for the platform's quararix.fake.FakeHttpRequest: a request outside a web container. */
package quararix.fake;

import javax.servlet.http.HttpSession;

import org.springframework.mock.web.MockHttpServletRequest;

public class FakeHttpRequest extends MockHttpServletRequest {
	public FakeHttpRequest() {
		this(new FakeHttpSession());
	}

	public FakeHttpRequest(HttpSession session) {
		setSession(session);
	}
}
