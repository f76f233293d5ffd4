/* Stand-in for the platform's quararix.decisionpanel.portal.IUserStyleConfig: a user's portal preference. */
package quararix.decisionpanel.portal;

public interface IUserStyleConfig {
	String getValue();
}
