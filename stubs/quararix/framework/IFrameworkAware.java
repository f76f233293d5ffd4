/* Stand-in for the platform's quararix.framework.IFrameworkAware: a module that is handed the framework. */
package quararix.framework;

public interface IFrameworkAware {
	void setFramework(IFramework framework);
}
