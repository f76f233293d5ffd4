/*
 * Stand-in for the platform's quararix.state.StateModule: the request, system id and current user of
 * the running thread, kept in memory, and the attributes of that request and of its session.
 */
package quararix.state;

import javax.servlet.http.HttpServletRequest;

import quararix.user.IUser;

public class StateModule {
	private static final StateModule instance = new StateModule();
	private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
	private final ThreadLocal<String> systemId = new ThreadLocal<String>();
	private final ThreadLocal<IUser> currentUser = new ThreadLocal<IUser>();

	public static StateModule getInstance() {
		return instance;
	}

	public HttpServletRequest getRequest() {
		return request.get();
	}

	public void doStartRequest(HttpServletRequest req) {
		request.set(req);
	}

	public void doEndRequest(HttpServletRequest req) {
		if (request.get() == req)
			request.remove();
	}

	public String getSystemId() {
		return systemId.get();
	}

	public void setSystemId(String id) {
		systemId.set(id);
	}

	public IUser getCurrentUser() {
		return currentUser.get();
	}

	public void setCurrentUser(IUser user) {
		currentUser.set(user);
	}

	public Object getSessionAttribute(String name) {
		return getRequest().getSession().getAttribute(name);
	}

	public void setSessionAttribute(String name, Object value) {
		getRequest().getSession().setAttribute(name, value);
	}

	public void setRequestAttribute(String name, Object value) {
		getRequest().setAttribute(name, value);
	}
}
