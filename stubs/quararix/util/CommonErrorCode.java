/* Stand-in for the platform's quararix.util.CommonErrorCode. */
package quararix.util;

public enum CommonErrorCode {
	SQL_ERROR, UNKOWN_ERROR
}
