/*
 * Upserts five geographic areas under parent TIELING, then deletes two area records and moves two
 * others to parent PANJIN, all through the one GeoMapAreaDAO obtained from ChartDAOFactory. Each
 * upsert block loads by id, creates a new GeoMapArea with that id when the load returns null, sets
 * the name, name map, coordinates, parent and file type, and then calls update for a loaded record
 * or save for a new one. On a second run every record is found, so update is called with the same
 * values instead of save. doUpgrade ends by returning true.
 */
package quararix.composite.postupgrade;

import quararix.chart.repository.ChartDAOFactory;
import quararix.chart.repository.GeoMapArea;
import quararix.chart.repository.GeoMapAreaDAO;

public class PostTask_0_0_87 extends BasePostTask {

    /**
     * The DAO and the two variables below are shared by every block, and each block reassigns them
     * before use, so no value carries over from one area to the next.
     */
    public boolean doUpgrade() {
        GeoMapAreaDAO geoMapAreaDAO = ChartDAOFactory.getGeoMapAreaDao();
        // Every upsert block sets this flag in both branches, so the initial true is never read.
        boolean isExist = true;
        GeoMapArea geoMapArea = null;

        // When this id is found, the literal values below overwrite the stored record, and any
        // field this block does not set keeps its stored value.
        String id = "YINZHOU1";
        {
            geoMapArea = geoMapAreaDAO.load(id);
            if (geoMapArea == null)
            {
                geoMapArea = new GeoMapArea();
                geoMapArea.setId(id);
                isExist = false;
            }
            else
            {
                isExist = true;
            }
            geoMapArea.setName("银州区");
            // The name map is a single string of semicolon-separated values, and the number of
            // entries varies by area; QINGHE4, for example, has only one.
            geoMapArea.setNameMap("银州;銀州區;銀州;211202");
            geoMapArea.setLongitude(123.85d);
            geoMapArea.setLatitude(42.28d);
            geoMapArea.setParentId("TIELING");
            // All five upserted areas in this file get the same file type string "2" and the same
            // parent TIELING.
            geoMapArea.setFileType("2");
            if (isExist)
                geoMapAreaDAO.update(geoMapArea);
            else
                geoMapAreaDAO.save(geoMapArea);
        }

        id = "QINGHE4";
        {
            geoMapArea = geoMapAreaDAO.load(id);
            if (geoMapArea == null)
            {
                geoMapArea = new GeoMapArea();
                geoMapArea.setId(id);
                isExist = false;
            }
            else
            {
                isExist = true;
            }
            geoMapArea.setName("清河区");
            geoMapArea.setNameMap("211204");
            geoMapArea.setLongitude(124.15d);
            geoMapArea.setLatitude(42.53d);
            geoMapArea.setParentId("TIELING");
            geoMapArea.setFileType("2");
            if (isExist)
                geoMapAreaDAO.update(geoMapArea);
            else
                geoMapAreaDAO.save(geoMapArea);
        }

        id = "TIELING1";
        {
            geoMapArea = geoMapAreaDAO.load(id);
            if (geoMapArea == null)
            {
                geoMapArea = new GeoMapArea();
                geoMapArea.setId(id);
                isExist = false;
            }
            else
            {
                isExist = true;
            }
            geoMapArea.setName("铁岭县");
            geoMapArea.setNameMap("鐵嶺縣;211221");
            geoMapArea.setLongitude(123.83d);
            geoMapArea.setLatitude(42.3d);
            geoMapArea.setParentId("TIELING");
            geoMapArea.setFileType("2");
            if (isExist)
                geoMapAreaDAO.update(geoMapArea);
            else
                geoMapAreaDAO.save(geoMapArea);
        }

        id = "XIFENG3";
        {
            geoMapArea = geoMapAreaDAO.load(id);
            if (geoMapArea == null)
            {
                geoMapArea = new GeoMapArea();
                geoMapArea.setId(id);
                isExist = false;
            }
            else
            {
                isExist = true;
            }
            geoMapArea.setName("西丰县");
            geoMapArea.setNameMap("西丰;西豐縣;西豐;211223");
            geoMapArea.setLongitude(124.72d);
            geoMapArea.setLatitude(42.73d);
            geoMapArea.setParentId("TIELING");
            geoMapArea.setFileType("2");
            if (isExist)
                geoMapAreaDAO.update(geoMapArea);
            else
                geoMapAreaDAO.save(geoMapArea);
        }

        id = "CHANGTU";
        {
            geoMapArea = geoMapAreaDAO.load(id);
            if (geoMapArea == null)
            {
                geoMapArea = new GeoMapArea();
                geoMapArea.setId(id);
                isExist = false;
            }
            else
            {
                isExist = true;
            }
            geoMapArea.setName("昌图县");
            geoMapArea.setNameMap("昌图;ChangTu;昌圖縣;昌圖;211224");
            geoMapArea.setLongitude(124.1d);
            geoMapArea.setLatitude(42.78d);
            geoMapArea.setParentId("TIELING");
            geoMapArea.setFileType("2");
            if (isExist)
                geoMapAreaDAO.update(geoMapArea);
            else
                geoMapAreaDAO.save(geoMapArea);
        }

        // A delete runs only when the load finds the id, so an id that is already gone is skipped
        // without error.
        id = "DAWA2";
        {
            geoMapArea = geoMapAreaDAO.load(id);
            if (geoMapArea != null)
                geoMapAreaDAO.delete(geoMapArea);
        }

        id = "SHUANGTAIZI2";
        {
            geoMapArea = geoMapAreaDAO.load(id);
            if (geoMapArea != null)
                geoMapAreaDAO.delete(geoMapArea);
        }

        // Only the parent link changes here, and nothing is created when DAWA is absent.
        id = "DAWA";
        {
            geoMapArea = geoMapAreaDAO.load(id);
            if (geoMapArea != null)
            {
                geoMapArea.setParentId("PANJIN");
                geoMapAreaDAO.update(geoMapArea);
            }
        }

        id = "SHUANGTAIZI";
        {
            geoMapArea = geoMapAreaDAO.load(id);
            if (geoMapArea != null)
            {
                geoMapArea.setParentId("PANJIN");
                geoMapAreaDAO.update(geoMapArea);
            }
        }

        // There is no try/catch, so a failure inside the DAO propagates as an exception rather
        // than through this return value.
        return true;
    }

    /**
     * Returns the version string that follows this task, 0.0.88.
     */
    public String getNewVersion() {
        return "0.0.88";
    }
}
