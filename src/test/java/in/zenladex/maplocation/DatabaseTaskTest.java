/*
 * Exercises the local database through DatabaseTask request codes, and each run waits until its
 * listener reports back. Stores through 2005 and 2013 feed the later reads, searches, updates and
 * deletes. Each test pins a rule the rest of the app relies on: LIKE matching regardless of case,
 * the latest upload id being the last one stored, an update keeping its uid while its legs are
 * replaced, and deletes going by upload id.
 */
package in.zenladex.maplocation;

import static in.zenladex.maplocation.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.zenladex.maplocation.Database.DistanceData;
import in.zenladex.maplocation.Database.FormData;
import in.zenladex.maplocation.Database.MarkerGroup;
import in.zenladex.maplocation.Utils.DatabaseTask;
import in.zenladex.maplocation.Utils.GeoUtils;
import in.zenladex.maplocation.Utils.TaskListener;
import in.zenladex.maplocation.model.Label;
import in.zenladex.maplocation.model.PointData;
import in.zenladex.maplocation.model.RouteStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the local database that the jobs rest on, through DatabaseTask's request codes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTaskTest {

    /**
     * Single-element arrays let the anonymous listener write values that this method reads back.
     * done turns true only for a result carrying the same request code, so the value returned
     * belongs to this call.
     */
    private Object run(int code, Object input, Object extra) {
        Object[] result = {null};
        boolean[] done = {false};
        TaskListener listener = new TaskListener() {
            @Override
            public void onResult(Object value, int requestCode) {
                result[0] = value;
                done[0] = requestCode == code;
            }

            @Override
            public void onStart(int requestCode) {
            }
        };
        GeoUtils.executeTask(new DatabaseTask(listener, code, input, extra));
        // Waiting here means each call sees the effects of the one before it, which the tests rely
        // on as they chain stores, reads and deletes.
        waitFor(() -> done[0]);
        return result[0];
    }

    private FormData mine(String uploadId, String name) {
        FormData mine = new FormData();
        mine.setUploadId(uploadId);
        mine.setMlName(name);
        return mine;
    }

    /**
     * Builds one leg per end, all starting at "S" with the same bearing and distance, so a test
     * can tell the legs apart by their end alone.
     */
    private ArrayList<RouteStep> legs(String... ends) {
        ArrayList<RouteStep> legs = new ArrayList<>();
        for (String end : ends) {
            RouteStep leg = new RouteStep();
            leg.start = "S";
            leg.end = end;
            leg.bearing = "1°2<3>";
            leg.distance = "5";
            legs.add(leg);
        }
        return legs;
    }

    private List<String> names(Object forms) {
        List<String> names = new ArrayList<>();
        for (FormData form : (List<FormData>) forms) names.add(form.getMlName());
        return names;
    }

    @Test
    public void searchMatchesNamesWithLikeIgnoringCase() {
        run(2005, mine("1", "North Pit"), legs("A"));
        run(2005, mine("2", "South Quarry"), legs("B"));
        // The pattern is used as given: "%PIT%" finds "North Pit" despite the case, "%%" finds
        // both mines, and "Pit" with no wildcards finds nothing.
        assertEquals(Arrays.asList("North Pit"), names(run(2012, "%PIT%", null)));
        assertEquals(Arrays.asList("North Pit", "South Quarry"), names(run(2012, "%%", null)));
        assertEquals(Arrays.asList(), names(run(2012, "Pit", null)));
        // Legs are read by upload id, so "2" returns only South Quarry's single leg from "S" to
        // "B".
        List<DistanceData> legs = (List<DistanceData>) run(2007, "2", null);
        assertEquals("S", legs.get(0).getFrom());
        assertEquals("B", legs.get(0).getTo());
    }

    @Test
    public void latestUploadIdIsTheLastStoredOrNone() {
        // With nothing stored, both latest-id reads give null.
        assertNull(run(2008, null, null));
        assertNull(run(2016, null, null));
        run(2005, mine("7", "North Pit"), legs("A"));
        run(2005, mine("3", "South Quarry"), legs("B"));
        // "3" was stored after "7", so the latest id follows the order of storing, not numeric
        // size.
        assertEquals("3", ((Label) run(2008, null, null)).text);
        MarkerGroup group = new MarkerGroup();
        group.setUploadId("11");
        PointData point = new PointData();
        point.point = "A";
        run(2013, group, new ArrayList<>(Arrays.asList(point)));
        // Marker groups keep their own latest id, read through 2016, and their points are read by
        // that id through 2015.
        assertEquals("11", ((Label) run(2016, null, null)).text);
        assertEquals(1, ((List<?>) run(2015, "11", null)).size());
    }

    @Test
    public void updateKeepsTheRowByUidAndReplacesItsLegs() {
        run(2005, mine("1", "North Pit"), legs("A", "B"));
        // The uid is only known after storing, so it is read back and copied onto the edited form
        // to pick the row to update.
        FormData stored = ((List<FormData>) run(2006, null, null)).get(0);
        FormData edited = mine("1", "North Pit East");
        edited.setUid(stored.getUid());
        run(2011, edited, legs("C"));
        List<FormData> forms = (List<FormData>) run(2006, null, null);
        assertEquals(Arrays.asList("North Pit East"), names(forms));
        assertEquals(stored.getUid(), forms.get(0).getUid());
        List<DistanceData> legs = (List<DistanceData>) run(2007, "1", null);
        assertEquals(1, legs.size());
        assertEquals("C", legs.get(0).getTo());
    }

    @Test
    public void deletesGoByUploadIdAndTheWipeEmptiesEveryTable() {
        run(2005, mine("1", "North Pit"), legs("A"));
        run(2005, mine("2", "South Quarry"), legs("B"));
        MarkerGroup group = new MarkerGroup();
        group.setUploadId("8");
        run(2013, group, new ArrayList<PointData>());
        // Deleting upload id "1" removes North Pit only; the group is then removed through its own
        // code, by id "8".
        run(2009, "1", null);
        assertEquals(Arrays.asList("South Quarry"), names(run(2006, null, null)));
        run(2017, "8", null);
        assertEquals(0, ((List<?>) run(2014, null, null)).size());

        run(2013, group, new ArrayList<>(Arrays.asList(new PointData())));
        // The wipe runs after a group with a point is stored again; the "%" reads that follow show
        // mines, legs, groups and points all empty.
        run(2010, null, null);
        assertEquals(0, ((List<?>) run(2006, null, null)).size());
        assertEquals(0, ((List<?>) run(2007, "%", null)).size());
        assertEquals(0, ((List<?>) run(2014, null, null)).size());
        assertEquals(0, ((List<?>) run(2015, "%", null)).size());
    }
}
