/*
 * Stand-in for the platform's quararix.freequery.metadata.IJavaQueryData: a data source written in
 * Java. The platform creates it by class name, loads its configs, sets its parameter values in the
 * order getParameters gives and, for an ISimpleData, reads its grid a page at a time.
 */
package quararix.freequery.metadata;

import java.util.List;

import quararix.freequery.querydata.GridData;

public interface IJavaQueryData {
	void loadConfigs(String configs);

	void init();

	List<JavaQueryParameter> getParameters();

	void setParameterValue(String id, String value, String displayValue);

	List<JavaQueryOutputField> getOutputFields();

	void close();

	interface ISimpleData {
		GridData getGridData(int from, int count);
	}
}
