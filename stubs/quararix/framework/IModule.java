/* Stand-in for the platform's quararix.framework.IModule: a module the framework holds by name. */
package quararix.framework;

public interface IModule {
	void activate();
}
