/* Stand-in for the platform's quararix.user.IFunction: a function as other modules see it. */
package quararix.user;

public interface IFunction {
	String getId();
}
