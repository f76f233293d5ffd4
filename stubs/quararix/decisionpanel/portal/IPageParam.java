/* Stand-in for the platform's quararix.decisionpanel.portal.IPageParam: a parameter of a portal page (a PARAMGROUP of the page, or a PARAM of a dashlet). */
package quararix.decisionpanel.portal;

public interface IPageParam {
	String getId();

	String getName();

	String getType();

	boolean getPublic2();

	String getDashletId();
}
