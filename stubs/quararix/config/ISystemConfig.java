/* Stand-in for the platform's quararix.config.ISystemConfig: one row of the system config. */
package quararix.config;

public interface ISystemConfig {
	String getKey();

	String getValue();

	String getLongValue();
}
