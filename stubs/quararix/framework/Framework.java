/*
 * The launcher: stands in for the platform that loads the composite module. It opens the repository
 * named by the settings (creating schema.sql's tables and seed in an empty one), runs the module's
 * repository upgrade chain, builds the modules "rmi" and "composite", activates them and calls
 * afterStartup, then reads calls from standard input, one a line:
 *   Service.method [json arguments]        a call as the browser makes it, answered by a JSON line
 *   JavaQuery class [json values] [from count]   a Java query data class run as the Java data source runs it
 * A failing line is answered by a line starting "error:".
 */
package quararix.framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import quararix.QuararixException;
import quararix.composite.CompositeModule;
import quararix.config.SystemConfigService;
import quararix.connectionpool.ConnectionPool;
import quararix.fake.FakeHttpRequest;
import quararix.fake.FakeHttpSession;
import quararix.freequery.metadata.IJavaQueryData;
import quararix.freequery.metadata.JavaQueryDataFactory;
import quararix.freequery.metadata.JavaQueryParameter;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.framework.rmi.RMIModule;
import quararix.repository.DAOErrorCode;
import quararix.repository.DAOModule;
import quararix.repository.UpgradeHelper;
import quararix.repository.UpgradeTask;
import quararix.state.StateModule;
import quararix.util.DBType;

public class Framework implements IFramework {
	private static final Logger log = Logger.getLogger(Framework.class);
	private final Map<String, IModule> modules = new HashMap<String, IModule>();
	private final FakeHttpSession session = new FakeHttpSession();
	private volatile boolean started;

	public IModule getModule(String name) {
		return modules.get(name);
	}

	public boolean isServerStartupSucceed() {
		return started;
	}

	public static void main(String[] args) throws IOException, InterruptedException, SQLException {
		Framework framework = new Framework();
		framework.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty())
				out.println(framework.call(line.trim()));
		}
		DAOModule.getInstance().close();
		// The program's other threads (the index rebuild) end, then the repository is closed while the program
		// still runs: left open, it would be closed only by the JVM's exit, after the exec plugin has closed
		// the program's class loader, and its close would stop halfway.
		Thread[] threads = new Thread[Thread.activeCount() + 8];
		for (int i = Thread.currentThread().getThreadGroup().enumerate(threads) - 1; i >= 0; i--)
			if (!threads[i].isDaemon() && threads[i] != Thread.currentThread())
				threads[i].join();
		ConnectionPool.getInstance().closeAll();
	}

	/** Everything the platform does before it serves calls. */
	public void start() {
		createRepository();
		upgrade("quararix.composite.upgrade");
		RMIModule rmi = new RMIModule();
		modules.put("rmi", rmi);
		CompositeModule composite = CompositeModule.getInstance();
		modules.put("composite", composite);
		composite.setFramework(this);
		rmi.activate();
		composite.activate();
		composite.afterStartup();
		started = true;
	}

	/** Runs schema.sql on a repository that has no tables yet. */
	public void createRepository() {
		DAOModule dao = DAOModule.getInstance();
		dao.close();
		try {
			Connection conn = dao.getConnection();
			if (UpgradeHelper.isTableExists(conn, "t_sysconfig"))
				return;
			InputStream in = getClass().getClassLoader().getResourceAsStream("schema.sql");
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*(\\r?\\n|$)");
			Statement stat = conn.createStatement();
			while (scanner.hasNext()) {
				String sql = scanner.next().replaceAll("(?m)^--.*$", "").trim();
				if (!sql.isEmpty())
					stat.execute(sql);
			}
			stat.close();
			scanner.close();
			dao.doCommit();
		} catch (SQLException e) {
			dao.doRollback();
			throw new IllegalStateException("The repository cannot be created", e);
		}
	}

	/**
	 * Runs a module's repository upgrade chain: UpgradeTask_New on a repository with no version
	 * recorded for the package, else UpgradeTask_<version>, and on until no class exists for the
	 * version reached. The version is recorded and committed after each task; a task that fails
	 * stops the chain with UPGRADE_FAIL.
	 */
	public void upgrade(String packageName) {
		DAOModule dao = DAOModule.getInstance();
		SystemConfigService configs = SystemConfigService.getInstance();
		DBType type = DBType.valueOf(FrameworkConfiguration.getInstance().getProperty("repository.dbtype"));
		String version = configs.getValue(packageName);
		while (true) {
			String className = packageName + ".UpgradeTask_" + (version == null ? "New" : version.replace('.', '_'));
			UpgradeTask task;
			try {
				task = (UpgradeTask) Class.forName(className).newInstance();
			} catch (ClassNotFoundException e) {
				return;
			} catch (ReflectiveOperationException e) {
				throw new QuararixException(DAOErrorCode.UPGRADE_FAIL, e);
			}
			boolean done;
			try {
				done = task.doUpgrade(dao.getConnection(), type);
			} catch (RuntimeException e) {
				dao.doRollback();
				throw new QuararixException(DAOErrorCode.UPGRADE_FAIL, e).setDetail(className);
			}
			if (!done) {
				dao.doRollback();
				throw new QuararixException(DAOErrorCode.UPGRADE_FAIL).setDetail(className);
			}
			if (version == null)
				configs.createSystemConfig(packageName, task.getNewVersion(), null);
			else
				configs.updateSystemConfig(packageName, task.getNewVersion(), null);
			dao.doCommit();
			version = task.getNewVersion();
			log.info("Upgraded " + packageName + " to " + version);
		}
	}

	/** Runs one input line as a request of the session and gives the line to print. */
	public String call(String line) {
		StateModule state = StateModule.getInstance();
		FakeHttpRequest request = new FakeHttpRequest(session);
		state.doStartRequest(request);
		state.setSystemId("DEFAULT_SYS");
		try {
			Object result = line.startsWith("JavaQuery ") ? javaQuery(line) : service(line);
			DAOModule.getInstance().doCommit();
			Object json = JSONObject.wrap(result);
			return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
		} catch (Exception e) {
			DAOModule.getInstance().doRollback();
			return "error: " + e.getMessage();
		} finally {
			state.doEndRequest(request);
		}
	}

	private Object service(String line) {
		int space = line.indexOf(' ');
		String call = space < 0 ? line : line.substring(0, space);
		int dot = call.indexOf('.');
		if (dot < 0)
			throw new IllegalArgumentException("Expected Service.method, got " + call);
		JSONArray args = space < 0 ? new JSONArray() : new JSONArray(line.substring(space + 1));
		return ((RMIModule) getModule("rmi")).getService(call.substring(0, dot)).execute(call.substring(dot + 1), args);
	}

	/** JavaQuery class [values] [from count]: the grid as {"headers": [...], "rows": [[...], ...]}. */
	private Object javaQuery(String line) throws Exception {
		String[] parts = line.split("\\s+", 3);
		String rest = parts.length > 2 ? parts[2].trim() : "[]";
		int end = rest.lastIndexOf(']') + 1;
		JSONArray values = new JSONArray(rest.substring(0, end));
		String[] page = rest.substring(end).trim().isEmpty() ? new String[] { "0", "1000" } : rest.substring(end).trim().split("\\s+");
		IJavaQueryData query = JavaQueryDataFactory.newJavaQueryData(parts[1]);
		query.init();
		List<JavaQueryParameter> params = query.getParameters();
		for (int i = 0; i < values.length() && i < params.size(); i++) {
			String value = values.isNull(i) ? null : values.get(i).toString();
			query.setParameterValue(params.get(i).getId(), value, value);
		}
		GridData grid = ((IJavaQueryData.ISimpleData) query).getGridData(Integer.parseInt(page[0]), Integer.parseInt(page[1]));
		query.close();
		JSONArray rows = new JSONArray();
		for (List<CellData> row : grid.getData()) {
			JSONArray cells = new JSONArray();
			for (CellData cell : row)
				cells.put(cell.getStringValue());
			rows.put(cells);
		}
		return new JSONObject().put("headers", grid.getStringHeaders()).put("rows", rows);
	}
}
