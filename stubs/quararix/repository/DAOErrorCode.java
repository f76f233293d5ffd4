/* Stand-in for the platform's quararix.repository.DAOErrorCode. */
package quararix.repository;

public enum DAOErrorCode {
	UPGRADE_FAIL
}
