/* Stand-in for the platform's quararix.user.IDepartment: a department as other modules see it. */
package quararix.user;

public interface IDepartment {
}
