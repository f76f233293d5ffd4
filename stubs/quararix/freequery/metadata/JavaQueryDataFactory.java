/* Stand-in for the platform's quararix.freequery.metadata.JavaQueryDataFactory: creates a Java query by class name. */
package quararix.freequery.metadata;

public class JavaQueryDataFactory {
	public static IJavaQueryData newJavaQueryData(String className) throws Exception {
		return (IJavaQueryData) Class.forName(className).newInstance();
	}
}
