/*
 * Migrates geographic map areas for the 0.0.121 upgrade. doUpgrade first deletes the area stored
 * under id "CHENGDOU" if one exists. It then walks a fixed table of district rows and saves each
 * one as a GeoMapArea whose parent id is CHENGDU. A row whose id already loads is skipped, so
 * running the task again adds nothing and leaves areas that are already stored as they are.
 */
package quararix.composite.postupgrade;

import quararix.chart.repository.ChartDAOFactory;
import quararix.chart.repository.GeoMapArea;
import quararix.chart.repository.GeoMapAreaDAO;

/**
 * 升级到0.0.121版后执行
 * 
 *
 */
public class PostTask_0_0_120 extends PostTask{
	public PostTask_0_0_120(){
	}
	
	@Override
	public String getNewVersion() {
		return "0.0.121";
	}

	@Override
	public boolean doUpgrade() {
		// Each row holds, in order: id, display name, a semicolon-separated list of alternative
		// names, longitude, latitude, parent area id and file type. The loop below reads the
		// values by these positions, so a row with its values in a different order fails its casts
		// with ClassCastException.
		Object[][] config ={
				{"WUHOU","武侯区","武侯;WuHou;武侯區;100003",Double.valueOf(104.027128),Double.valueOf(30.6005975),"CHENGDU","2"},
				{"SHUANGLIU","双流县","双流;ShuangLiu;雙流縣;100004",Double.valueOf(104.037245),Double.valueOf(30.452203),"CHENGDU","2"},
				{"JINNIU","金牛区","金牛;JinNiu;金牛區;100006",Double.valueOf(104.057739),Double.valueOf(30.740608),"CHENGDU","2"},
				{"CHENGHUA","成华区","成华;ChengHua;成華區;100008",Double.valueOf(104.159463),Double.valueOf(30.689397),"CHENGDU","2"},
				{"PIDU","郫都区","郫都;PiDu;郫都區;100011",Double.valueOf(103.8889895),Double.valueOf(30.8444345),"CHENGDU","2"},
				{"QINGYANG","青羊区","青羊;QingYang;青羊區;100013",Double.valueOf(103.9983025),Double.valueOf(30.691479),"CHENGDU","2"},
				{"XINDU","新都区","新都;XinDu;新都區;100014",Double.valueOf(104.1219575),Double.valueOf(30.8264385),"CHENGDU","2"},
				{"LONGQUANYI","龙泉驿区","龙泉驿;LongQuanYi;龍泉驛區;100015",Double.valueOf(104.3044545),Double.valueOf(30.598196),"CHENGDU","2"},
				{"PENGZHOU","彭州市","彭州;PengZhou;彭州市;100019",Double.valueOf(103.875491),Double.valueOf(31.105346),"CHENGDU","2"},
				{"JINTANG","金堂县","金堂;JinTang;金堂縣;100020",Double.valueOf(104.6243645),Double.valueOf(30.723086),"CHENGDU","2"},
				{"JINJIANG","锦江区","锦江;JinJiang;錦江區;100021",Double.valueOf(104.1211675),Double.valueOf(30.614372),"CHENGDU","2"},
				{"CHONGZZHOU","崇州市","崇州;ChongzZhou;崇州市;100022",Double.valueOf(103.524116),Double.valueOf(30.749332),"CHENGDU","2"},
				{"DUJIANGYAN","都江堰市","都江堰;DuJiangYan;都江堰市;100023",Double.valueOf(103.6145435),Double.valueOf(31.0626005),"CHENGDU","2"},
				{"QIONGLAI","邛崃市","邛崃;QiongLai;邛崍市;100024",Double.valueOf(103.4213595),Double.valueOf(30.385587),"CHENGDU","2"},
				{"JIANYANG","简阳市","简阳;JianYang;簡陽市;100025",Double.valueOf(104.5505075),Double.valueOf(30.3721985),"CHENGDU","2"},
				{"DAYI","大邑县","大邑;DaYi;大邑縣;100026",Double.valueOf(103.4001915),Double.valueOf(30.626719),"CHENGDU","2"},
				{"WENJIANG","温江区","温江;WenJiang;溫江區;100027",Double.valueOf(103.8220235),Double.valueOf(30.7543425),"CHENGDU","2"},
				{"QINGBAIJIANG","青白江区","青白江;QingBaiJiang;青白江區;100028",Double.valueOf(104.333704),Double.valueOf(30.7904735),"CHENGDU","2"},
				{"XINJIN","新津县","新津;XinJin;新津縣;100029",Double.valueOf(103.825876),Double.valueOf(30.432119),"CHENGDU","2"},
				{"PUJIANG","蒲江县","蒲江;PuJiang;蒲江縣;100030",Double.valueOf(103.506837),Double.valueOf(30.2197585),"CHENGDU","2"}
				};
		// The same DAO instance serves the delete and every lookup below.
		GeoMapAreaDAO geomapAreaDao = ChartDAOFactory.getGeoMapAreaDao();
		String chengDouMapId = "CHENGDOU";
		GeoMapArea chengDouMap = (GeoMapArea)geomapAreaDao.load(chengDouMapId);
		// A null load means there is nothing to remove, so a database that was already migrated
		// passes through this step unchanged.
		if(chengDouMap!= null)
			geomapAreaDao.delete(chengDouMap);
		
		// The twenty rows are processed in table order, and each row is independent of the others.
		for(Object[] parArea:config){
			String map_id = (String)parArea[0];
			String map_name =(String)parArea[1]; 
			String map_namemap = (String)parArea[2];
			Double map_longitude = (Double)parArea[3];
			Double map_latitude = (Double)parArea[4];
			String map_parentid = (String)parArea[5];
			String map_filetype =(String)parArea[6];
			// Stored areas keep their values, because only a null load leads to a new record. For
			// example, if WUHOU is already saved, its row is skipped even when the coordinates
			// here differ.
			GeoMapArea mapArea = (GeoMapArea)geomapAreaDao.load(map_id);
			if(mapArea== null){
				mapArea=  new GeoMapArea();
				mapArea.setId(map_id);
				mapArea.setName(map_name);
				mapArea.setNameMap(map_namemap);
				mapArea.setLongitude(map_longitude);
				mapArea.setLatitude(map_latitude);
				mapArea.setParentId(map_parentid);
				mapArea.setFileType(map_filetype);
				ChartDAOFactory.getGeoMapAreaDao().save(mapArea);
			}
		}
		// Success is reported without any check, and an exception from the DAO propagates to the
		// caller instead of producing false.
		return true;
	}
}
