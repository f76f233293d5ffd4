/* Stand-in for the platform's quararix.framework.IFrameworkListener: called once every module is activated. */
package quararix.framework;

public interface IFrameworkListener {
	void afterStartup();
}
