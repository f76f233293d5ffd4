/* Stand-in for the platform's quararix.fake.FakeHttpResponse: a response whose body goes to the given stream. */
package quararix.fake;

import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

import org.springframework.mock.web.DelegatingServletOutputStream;
import org.springframework.mock.web.MockHttpServletResponse;

public class FakeHttpResponse extends MockHttpServletResponse {
	private final OutputStream out;

	public FakeHttpResponse(OutputStream out) {
		this.out = out;
	}

	@Override
	public ServletOutputStream getOutputStream() {
		return new DelegatingServletOutputStream(out);
	}
}
