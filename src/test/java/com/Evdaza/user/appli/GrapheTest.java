/*
 * Robolectric tests that reach graphe as a user would, through MainActivity's graphe menu item,
 * after granting the storage write permission. One test writes a two-line record and checks the
 * four series drawn from it. The other checks that, with no Saved folder, the list is empty and
 * its empty view shows its message.
 */
package com.Evdaza.user.appli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;
import java.util.List;

/** MainActivity's menu item graphe lists the records of Derny/Saved and draws the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class GrapheTest {

    static graphe ouvrir() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.graphe));
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(graphe.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(graphe.class, i).setup().get();
    }

    @Test
    public void aChosenRecordIsDrawnAsFourSeries() throws Exception {
        // Two exercise lines, each a header field followed by samples "hr,watts,kmh,rpm": two
        // samples in the first line and one in the second.
        Seances.ecrire(Seances.derny("Saved/sortie"),
                "1-1,150,225,30,90,180,300;120,200,28,88;135,230,31,92;\r\n"
                        + "2-1,160,250,35,95,180,300;150,260,36,96;\r\n");
        // attendu[k] holds the y values of series k. The third point comes from the second line,
        // at x = 4, because the time axis runs on across lines.
        int[][] attendu = {{120, 135, 150}, {200, 230, 260}, {28, 31, 36}, {88, 92, 96}};
        graphe g = ouvrir();
        assertEquals(1, g.getListAdapter().getCount());
        assertEquals("sortie", g.getListAdapter().getItem(0));
        g.getListView().performItemClick(null, 0, 0);
        Seances.idle();
        List<Series> series = ((GraphView) g.findViewById(R.id.graph)).getSeries();
        assertEquals(4, series.size());
        for (int k = 0; k < 4; k++) {
            // The range 0 to 4 covers x = 0, 2 and 4; hasNext being false then shows that no point
            // was made from the header fields.
            Iterator<DataPointInterface> it = series.get(k).getValues(0, 4);
            for (int n = 0; n < 3; n++) {
                DataPointInterface p = it.next();
                assertEquals(2.0 * n, p.getX(), 0);
                assertEquals(attendu[k][n], p.getY(), 0);
            }
            assertFalse(it.hasNext());
        }
    }

    @Test
    public void withNoRecordTheEmptyListSaysSo() {
        // Only the seances folder exists and Saved does not, so graphe lists nothing and its empty
        // view shows.
        Seances.derny("seances").mkdirs();
        graphe g = ouvrir();
        assertEquals(0, g.getListAdapter().getCount());
        View vide = g.getListView().getEmptyView();
        assertEquals(View.VISIBLE, vide.getVisibility());
        assertEquals("Aucun enregistrement dans Derny/Saved", ((TextView) vide).getText().toString());
    }
}
