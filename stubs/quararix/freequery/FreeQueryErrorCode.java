/* Stand-in for the platform's quararix.freequery.FreeQueryErrorCode. */
package quararix.freequery;

public enum FreeQueryErrorCode {
	EXPR_PARAME_NULL_VALUE
}
