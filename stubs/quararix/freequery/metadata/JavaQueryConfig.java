/* Stand-in for the platform's quararix.freequery.metadata.JavaQueryConfig: a config item of a Java query (the module's have none). */
package quararix.freequery.metadata;

public class JavaQueryConfig {
}
