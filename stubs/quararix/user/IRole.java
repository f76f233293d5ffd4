/* Stand-in for the platform's quararix.user.IRole: a role as other modules see it. */
package quararix.user;

public interface IRole {
	String getId();
}
