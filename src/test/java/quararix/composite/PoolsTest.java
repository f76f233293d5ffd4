/*
 * Checks getPoolsInfo and the pool-clearing calls: opening a simple and a metric report adds
 * objects to the pools, clearing by name empties the business view pool but leaves the two report
 * pools at their sizes, and clearing all deletes the query cache file without emptying the fixed
 * report pool.
 */
package quararix.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quararix.framework.Framework;

public class PoolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private JSONObject poolsInfo(Framework framework) {
		// getPoolsInfo answers with a JSON string, so it is unwrapped through an object; its text
		// is pretty-printed, starting with a brace, a newline and a tab.
		String info = new JSONObject("{\"a\":" + framework.call("CompositeService.getPoolsInfo []") + "}").getString("a");
		assertTrue(info.startsWith("{\n\t\""));
		return new JSONObject(info);
	}

	private int pooled(JSONObject info, String pool) {
		JSONObject p = info.getJSONObject(pool);
		// A pool's size is its idle plus its active objects.
		return p.getInt("idle") + p.getInt("active");
	}

	@Test
	public void poolsFillAsThingsOpenAndClearAsFarAsTheLicenceAllows() throws IOException {
		Framework framework = TestSupport.start();
		// SR reads business view BV; MR is a metric report with one cell.
		TestSupport.sql("insert into t_restree (c_resid, c_resname, c_pid, c_restype, c_extended) values "
				+ "('SR', 'SR', 'DEFAULT_TREENODE', 'SIMPLE_REPORT', '{\"businessViewId\":\"BV\",\"sql\":\"select c_userid from t_user\"}'), "
				+ "('MR', 'MR', 'DEFAULT_TREENODE', 'METRIC_REPORT', '{\"cells\":[{\"id\":\"A1\",\"text\":\"total\"}]}')");
		framework.call("UserService.login [\"admin\",\"admin\"]");
		JSONObject before = poolsInfo(framework);
		// Twelve entries, one of them the Update time stamp.
		assertEquals(12, before.length());
		assertTrue(before.has("Update time"));

		framework.call("CompositeService.openSimpleReport [\"SR\"]");
		framework.call("CompositeService.openBizReport [\"MR\"]");
		JSONObject opened = poolsInfo(framework);
		// Opening SR adds exactly one business view object.
		assertEquals(pooled(before, "BusinessViewBOPool") + 1, pooled(opened, "BusinessViewBOPool"));
		assertTrue(pooled(opened, "FixedReportPool") > pooled(before, "FixedReportPool"));
		assertTrue(pooled(opened, "ExecutedReportPool") > pooled(before, "ExecutedReportPool"));

		// clearByName returns nothing, which the launcher prints as null.
		assertEquals("null", framework.call("ClearPoolCacheService.clearByName [\"BusinessViewBOPool\"]"));
		framework.call("ClearPoolCacheService.clearByName [\"FixedReportPool\"]");
		framework.call("ClearPoolCacheService.clearByName [\"ExecutedReportPool\"]");
		JSONObject cleared = poolsInfo(framework);
		assertEquals(0, pooled(cleared, "BusinessViewBOPool"));
		// The two report pools keep their sizes after being cleared by name.
		assertEquals(pooled(opened, "FixedReportPool"), pooled(cleared, "FixedReportPool"));
		assertEquals(pooled(opened, "ExecutedReportPool"), pooled(cleared, "ExecutedReportPool"));

		File cache = folder.newFile("query.cache");
		// hsqlcache.dir points clearCache at the temporary folder, where query.cache is deleted;
		// the property is cleared in finally.
		System.setProperty("hsqlcache.dir", folder.getRoot().getPath());
		try {
			framework.call("ClearPoolCacheService.clearCache []");
		} finally {
			System.clearProperty("hsqlcache.dir");
		}
		assertFalse(cache.exists());
		assertEquals(pooled(opened, "FixedReportPool"), pooled(poolsInfo(framework), "FixedReportPool"));
	}
}
