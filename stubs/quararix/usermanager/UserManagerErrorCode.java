/* Stand-in for the platform's quararix.usermanager.UserManagerErrorCode. */
package quararix.usermanager;

public enum UserManagerErrorCode {
	NOT_EXIST_USER
}
