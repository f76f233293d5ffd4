/*
 * An example of a system-check item, as another module writes one on AbstractChecker: it lists the users
 * of the repository that hold no role, directly or through a group. main registers it with the composite
 * module, takes it back by its id, runs it, prints its result and runs its fix, as the system-check screen
 * does. It runs on the repository the settings name (made by a first start):
 *   mvn -q compile exec:java -Dexec.mainClass=quararix.systemchecker.example.NoRoleUserChecker
 */
package quararix.systemchecker.example;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import quararix.composite.CompositeModule;
import quararix.connectionpool.ConnectionPool;
import quararix.repository.DAOModule;
import quararix.systemchecker.CheckResult;
import quararix.systemchecker.IChecker;
import quararix.systemchecker.checker.AbstractChecker;
import quararix.usermanager.UserManagerModule;

public class NoRoleUserChecker extends AbstractChecker {
	public NoRoleUserChecker() {
		id = "NO_ROLE_USER";
	}

	public String getName() {
		return getLanguageValue("NoRoleUserChecker");
	}

	public String getDesc() {
		return getLanguageValue("NoRoleUserChecker.desc");
	}

	public boolean doCheck() {
		super.doCheck();
		for (Object[] row : DAOModule.getInstance().query("select c_userid, c_username from t_user order by c_userid"))
			if (UserManagerModule.getInstance().getAllRolesOfUser((String) row[0]).isEmpty())
				addDetail(row[0] + " (" + row[1] + ")");
		setProblemCount(getDetailsRowCount());
		return getDetailsRowCount() == 0;
	}

	public boolean isCanFix() {
		return true;
	}

	public boolean doFix() {
		clearCache();
		return true;
	}

	public static void main(String[] args) throws UnsupportedEncodingException, SQLException {
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		CompositeModule.getInstance().addCheckItem(new NoRoleUserChecker());
		IChecker checker = CompositeModule.getInstance().getCheckItems().get("NO_ROLE_USER");
		checker.doCheck();
		CheckResult result = checker.getCheckResult();
		out.println(checker.getName() + ": " + result.getCount());
		for (String detail : result.getDetails())
			out.println("  " + detail);
		if (checker.isCanFix())
			out.println("doFix: " + checker.doFix());
		DAOModule.getInstance().close();
		ConnectionPool.getInstance().closeAll();
	}
}
