/* Stand-in for the platform's quararix.index.IndexStatus: the state of the metadata index. */
package quararix.index;

public enum IndexStatus {
	INVALID, EMPTY, AVAILABLE
}
