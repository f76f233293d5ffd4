/*
 * Upserts two areas, DIAOBINGSHAN and KAIYUAN1, under parent TIELING using the load,
 * create-if-null, set-fields, then update-or-save sequence, and names 0.0.89 as the next version.
 */
package quararix.composite.postupgrade;

import quararix.chart.repository.ChartDAOFactory;
import quararix.chart.repository.GeoMapArea;
import quararix.chart.repository.GeoMapAreaDAO;

public class PostTask_0_0_88 extends BasePostTask {

    public boolean doUpgrade() {
        GeoMapAreaDAO geoMapAreaDAO = ChartDAOFactory.getGeoMapAreaDao();
        boolean isExist = true;
        GeoMapArea geoMapArea = null;

        String id = "DIAOBINGSHAN";
        {
            // A null load means the id is new: a fresh GeoMapArea gets the id and is later passed
            // to save, while a loaded record goes to update.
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
            geoMapArea.setName("调兵山市");
            geoMapArea.setNameMap("调兵山;DiaoBingShan;調兵山市;調兵山;211281");
            // Both coordinates are written on every run, so a re-run resets any edited values back
            // to these.
            geoMapArea.setLongitude(123.57342d);
            geoMapArea.setLatitude(42.473486d);
            geoMapArea.setParentId("TIELING");
            geoMapArea.setFileType("2");
            if (isExist)
                geoMapAreaDAO.update(geoMapArea);
            else
                geoMapAreaDAO.save(geoMapArea);
        }

        id = "KAIYUAN1";
        {
            // Same pattern as above; isExist is reassigned in both branches before it is read.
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
            geoMapArea.setName("开原市");
            geoMapArea.setNameMap("开原;開原市;開原;211282");
            geoMapArea.setLongitude(124.044751d);
            geoMapArea.setLatitude(42.551746d);
            geoMapArea.setParentId("TIELING");
            geoMapArea.setFileType("2");
            if (isExist)
                geoMapAreaDAO.update(geoMapArea);
            else
                geoMapAreaDAO.save(geoMapArea);
        }

        return true;
    }

    public String getNewVersion() {
        return "0.0.89";
    }
}
