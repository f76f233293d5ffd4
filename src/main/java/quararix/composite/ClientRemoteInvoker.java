package quararix.composite;

/**
 * One call of a composite batch: the RMI service and method it names, the arguments it passes
 * and, once executed, the result the service returned.
 */
public class ClientRemoteInvoker {
	String serviceName;
	String methodName;
	Object[] params;
	Object result;

	public ClientRemoteInvoker(String serviceName, String methodName, Object[] params) {
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.params = params;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object[] getParams() {
		return params;
	}

	public Object getResult() {
		return result;
	}
}
