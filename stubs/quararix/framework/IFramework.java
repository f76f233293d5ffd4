/* Stand-in for the platform's quararix.framework.IFramework. */
package quararix.framework;

public interface IFramework {
	IModule getModule(String name);

	boolean isServerStartupSucceed();
}
