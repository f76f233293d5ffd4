/* Stand-in for the platform's quararix.param.IParameter: a parameter of a parameter panel. */
package quararix.param;

public interface IParameter {
	String getId();

	String getName();

	String getValue();

	String getDisplayValue();
}
