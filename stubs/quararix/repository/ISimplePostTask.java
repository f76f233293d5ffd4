/*
 * Stand-in for the platform's quararix.repository.ISimplePostTask: a post-upgrade step that only imports
 * the resource XML beside its class. A module using such steps adds its package name to modules.
 */
package quararix.repository;

import java.util.ArrayList;
import java.util.List;

public interface ISimplePostTask {
	List<String> modules = new ArrayList<String>();

	String getNewVersion();
}
