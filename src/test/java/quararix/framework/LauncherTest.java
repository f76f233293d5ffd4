/*
 * Starts the full launcher on a fresh in-memory repository through TestSupport.start, then drives
 * it with Framework.call strings of the form "Service.method [JSON arguments]". It checks login
 * results, a composite call whose JSON array holds one object per invoked method, and the error
 * strings given for an unknown method and for a short argument list.
 */
package quararix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

import quararix.composite.TestSupport;

public class LauncherTest {
	@Test
	public void theStartedLauncherAnswersCallsAsTheBrowserMakesThem() {
		Framework framework = TestSupport.start();
		assertTrue(framework.isServerStartupSucceed());
		assertEquals("false", framework.call("UserService.login [\"admin\",\"wrong\"]"));
		assertEquals("true", framework.call("UserService.login [\"admin\",\"admin\"]"));

		// The successful login above sets admin as the current user. That is why the first
		// invoker's result carries userId "ADMIN".
		JSONArray invokers = new JSONArray(framework.call("CompositeService.getLicenseAndBI3Server []"));
		assertEquals(2, invokers.length());
		assertEquals("getMyAccountInfo", invokers.getJSONObject(0).getString("methodName"));
		assertEquals("ADMIN", invokers.getJSONObject(0).getJSONObject("result").getString("userId"));
		assertEquals("getBI3ServerAddress", invokers.getJSONObject(1).getString("methodName"));

		// Failures come back as strings starting with "error:" rather than as thrown exceptions.
		assertTrue(framework.call("UserService.nothing []").startsWith("error: No method UserService.nothing"));
		assertTrue(framework.call("UserService.login [\"admin\"]").startsWith("error:"));
	}
}
