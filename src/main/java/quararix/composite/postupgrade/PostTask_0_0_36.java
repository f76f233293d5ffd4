/*
 * For the 0.0.37 upgrade, deletes a fixed list of nine catalog elements by id, skipping any that
 * getCatalogElementById does not find. Each id is handled in its own try, so an exception is
 * logged at debug level and the remaining ids are still processed. The method reports success in
 * every case.
 */
package quararix.composite.postupgrade;

import org.apache.log4j.Logger;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;

/**
 * 升级到0.0.37版后执行
 * 
 *
 */
public class PostTask_0_0_36 extends PostTask{

	@Override
	public boolean doUpgrade() {
		String[] ids = new String[]{"JAVAQUERYDEFINE.Session.SessionReport",
				"I2c94ea9f259a5abd01259a9dd14400c8",
				"I2c94ea9f259a5abd01259a64edfb004f",
				"I2c94ea9f258af9d401258bf040250187",
				"I2c94ea9f2590c34c012590c87c330009",
				"I2c94ea9f259a5abd01259a9e68bb00d0",
				"I2c94ea9f259a5abd01259a6bf8240065",
				"I2c94ea9f258c68db01258c743d6f0079",
				"I2c94ea9f259180d101259193a3a30037"
				};
		
		for(int i=0;i<ids.length;i++){
			try{
				CatalogElement catalog = CatalogTreeModule.getInstance().getCatalogElementById(ids[i]);
				if(catalog!=null){
					CatalogTreeModule.getInstance().deleteCatalogElement(ids[i]);
				}
			}catch(Exception e){
				Logger.getLogger(this.getClass()).debug(e.getMessage());
			}
		}
		return true;
	}
	@Override
	public String getNewVersion() {
		return "0.0.37";
	}
	
}
