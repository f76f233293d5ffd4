/* Stand-in for the platform's quararix.util.ValueType. */
package quararix.util;

public enum ValueType {
	STRING, ASCII, INTEGER
}
