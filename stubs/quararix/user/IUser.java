/* Stand-in for the platform's quararix.user.IUser: a user as other modules see it. */
package quararix.user;

public interface IUser {
	String getId();

	String getName();

	String getAlias();
}
