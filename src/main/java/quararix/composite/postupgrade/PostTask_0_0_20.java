/*
 * Rebuilds the stored field list of every Java query definition from the output fields its
 * implementation reports at runtime, for the 0.0.21 upgrade. doUpgrade creates each definition's
 * class, loads its configs and initializes it. It then saves or updates one field record per
 * output field and attaches the list to the definition. A failure on one definition is logged, and
 * the loop moves on to the next.
 */
package quararix.composite.postupgrade;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.freequery.metadata.IJavaQueryData;
import quararix.freequery.metadata.JavaQueryDataFactory;
import quararix.freequery.metadata.JavaQueryOutputField;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.freequery.repository.JavaQueryDefine;
import quararix.freequery.repository.JavaQueryDefineField;
import quararix.repository.HibernateUtil;

/**
 * 升级到0.0.21版后执行，升级JAVA数据集字段
 * 
 *
 */
public class PostTask_0_0_20 extends PostTask{

	@Override
	public boolean doUpgrade() {
		List<JavaQueryDefine> javaQueryDefines = FreeQueryDAOFactory.getJavaQueryDefineDAO().findAll();
		for(JavaQueryDefine javaQueryDef : javaQueryDefines){
			// Declared outside the try so that the finally block can reach it; it stays null if
			// creating the instance throws.
			IJavaQueryData javaQueryData = null;
			try {
				javaQueryData = JavaQueryDataFactory.newJavaQueryData(javaQueryDef.getClassName());
				javaQueryData.loadConfigs(javaQueryDef.getConfigs());
				javaQueryData.init();
				String javaQueryDefId = javaQueryDef.getId();
				List<JavaQueryOutputField> javaQueryOutputFields = javaQueryData.getOutputFields();
				if(javaQueryOutputFields!=null){
					// The data source name is the text between the first and second dots of the
					// definition id, e.g. "JAVAQUERYDEFINE.ds1.q" gives "ds1". An id with fewer
					// than two dots makes substring throw, and the catch below logs it.
					int firstDotIndex = javaQueryDefId.indexOf('.');
					int secondDotIndex = javaQueryDefId.indexOf('.',firstDotIndex + 1);
					String datasourceName = javaQueryDefId.substring(firstDotIndex + 1,secondDotIndex);
					List<JavaQueryDefineField> fields = new ArrayList<JavaQueryDefineField>();
					for(JavaQueryOutputField javaQueryOutputField : javaQueryOutputFields){
						// A field id combines the data source, the definition name and the field
						// name, so the same output field maps to the same record on every run and
						// is updated rather than saved twice.
						String fieldId = "JAVAFIELD."+datasourceName+"." +javaQueryDef.getName() + "." + javaQueryOutputField.getName();
						JavaQueryDefineField jqdf = (JavaQueryDefineField) FreeQueryDAOFactory.getJavaQueryDefineFieldDAO().load(fieldId);
						boolean isNew = false; 
						if(jqdf==null){
							jqdf = new JavaQueryDefineField();
							jqdf.setId(fieldId);
							isNew = true;
						}
						jqdf.setName(javaQueryOutputField.getName());
						jqdf.setAlias(javaQueryOutputField.getAlias());
						// The alias is also used as the description.
						jqdf.setDesc(javaQueryOutputField.getAlias());
						jqdf.setQueryDefine(javaQueryDef);
						jqdf.setDataFormat(javaQueryOutputField.getDataFormat());
						jqdf.setDataType(javaQueryOutputField.getDataType());
						if(isNew)
							FreeQueryDAOFactory.getJavaQueryDefineFieldDAO().save(jqdf);
						else
							FreeQueryDAOFactory.getJavaQueryDefineFieldDAO().update(jqdf);
						fields.add(jqdf);
					}
					// The definition's field list is replaced by exactly the fields built in this
					// pass.
					javaQueryDef.setFields(fields);
					FreeQueryDAOFactory.getJavaQueryDefineDAO().update(javaQueryDef);
				}
				HibernateUtil.closeSession();
			} catch (Exception e){
				Logger.getLogger(this.getClass()).error(e.getMessage(),e);
			} finally {
				// The query data object is closed even when its definition failed.
				if (javaQueryData != null)
					javaQueryData.close();
			}
		}
		HibernateUtil.closeSession();
		return true;
	}
	
	@Override
	public String getNewVersion() {
		return "0.0.21";
	}
}
