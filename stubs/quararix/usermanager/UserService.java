/*
 * Stand-in for the platform's UserService (RMI): login against t_user (passwords are stored as plain
 * text in the stand-in), the current user of the session, and the functions the user holds
 * (t_funclist, granted to the user's roles in t_role_func; an administrator holds them all).
 */
package quararix.usermanager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quararix.state.StateModule;
import quararix.user.IFunction;
import quararix.user.IUser;
import quararix.util.StringUtil;

public class UserService {
	private static final UserService instance = new UserService();

	public static UserService getInstance() {
		return instance;
	}

	/** Makes the user the current one when the password is right. */
	public boolean login(String userName, String password) {
		UserBO user = UserManager.getInstance().getUserByName(userName);
		if (user == null || user.getPassword() == null || !user.getPassword().equals(password))
			return false;
		StateModule.getInstance().setCurrentUser(user.toUser());
		return true;
	}

	public boolean isLogged() {
		return StateModule.getInstance().getCurrentUser() != null;
	}

	public IUser getCurrentUser() {
		return StateModule.getInstance().getCurrentUser();
	}

	private UserBO current() {
		IUser user = getCurrentUser();
		return user == null ? null : UserManager.getInstance().getUserById(user.getId());
	}

	/** The current user's id, name and alias, and the licensed modules: none, as no licence is granted. */
	public Map<String, Object> getMyAccountInfo() {
		UserBO user = current();
		if (user == null)
			return null;
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("userId", user.toUser().getId());
		info.put("userName", user.toUser().getName());
		info.put("userAlias", user.toUser().getAlias());
		info.put("licenses", new ArrayList<String>());
		return info;
	}

	public boolean isCurrentUserAdmin() {
		UserBO user = current();
		return user != null && user.isAdmin();
	}

	public List<Function> getAllFunctionsOfCurrentUser() {
		UserBO user = current();
		return user == null ? new ArrayList<Function>() : user.getFuncList();
	}

	public boolean isCurUserFuncTypeAccessible(String functionId) {
		for (Function f : getAllFunctionsOfCurrentUser())
			if (f.getId().equals(functionId))
				return true;
		return false;
	}

	/** The functions the current user holds right under the one given (under none: the roots). */
	public List<IFunction> getSubFunctionsOfCurrentUser(String functionId) {
		List<IFunction> subs = new ArrayList<IFunction>();
		String parent = StringUtil.isNullOrEmpty(functionId) ? null : functionId;
		for (Function f : getAllFunctionsOfCurrentUser())
			if (parent == null ? f.getParentId() == null : parent.equals(f.getParentId()))
				subs.add(f);
		return subs;
	}

	public IFunction getParentFunction(String functionId) {
		for (Object[] r : quararix.repository.DAOModule.getInstance().query("select p.c_funcid, p.c_funcname, p.c_funcalias, "
				+ "p.c_pfuncid from t_funclist f join t_funclist p on p.c_funcid=f.c_pfuncid where f.c_funcid=?", functionId))
			return new Function((String) r[0], (String) r[1], (String) r[2], (String) r[3]);
		return null;
	}
}
