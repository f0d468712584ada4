/*
 * Checks that each of MainActivity's three buttons opens its session browser (filebrowser, demo,
 * idem) and that the browser starts grille with a session. The session must come in the form
 * grille reads: a 30-slot array of lines under MainActivity.tableau, the line count in taille_tab
 * and a title. depuisMain builds MainActivity at most once per test, clicks a button and builds
 * whatever was started from that intent. grilleLancee then takes the browser's next started
 * activity. Session files live in the Derny folder, which Seances.derny places on mounted external
 * storage.
 */
package com.Evdaza.user.appli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The session browsers of MainActivity (file, demo, idem) open grille. */
@RunWith(RobolectricTestRunner.class)
public class SessionBrowsersTest {
    /**
     * null at the start of each test, since JUnit makes a new instance per test, and reused for
     * every click within one test.
     */
    MainActivity main;

    /** Starts MainActivity, clicks its button and returns the activity it started, of class cls. */
    <T extends Activity> T depuisMain(int bouton, Class<T> cls) {
        if (main == null) {
            // Granted before the first build, so MainActivity starts with write access to external
            // storage.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.findViewById(bouton).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static Intent grilleLancee(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(grille.class.getName(), i.getComponent().getClassName());
        return i;
    }

    static void seance(Intent i, String titre) {
        String[] l = i.getStringArrayExtra(MainActivity.tableau);
        // The three SEANCE lines fill slots 0 to 2 of the 30 in order, and the remaining slots
        // stay null.
        assertEquals(30, l.length);
        assertArrayEquals(Seances.SEANCE, java.util.Arrays.copyOf(l, 3));
        assertNull(l[3]);
        assertEquals(3, i.getIntExtra("taille_tab", -1));
        assertEquals(titre, i.getStringExtra("titre"));
    }

    /** Writes Derny/seances/essai, opens it from filebrowser; returns the intent for grille. */
    Intent ouvrirEssai() throws Exception {
        // The lines are joined with \r\n and end with one, so the browser must split the file back
        // into exactly the three lines.
        Seances.ecrire(Seances.derny("seances/essai"), String.join("\r\n", Seances.SEANCE) + "\r\n");
        ListActivity fb = depuisMain(R.id.button1, filebrowser.class);
        assertEquals(1, fb.getListAdapter().getCount());
        assertEquals("essai", fb.getListAdapter().getItem(0));
        // Clicks the first and only row, essai, with no view and id 0.
        fb.getListView().performItemClick(null, 0, 0);
        Intent i = grilleLancee(fb);
        seance(i, "essai");
        return i;
    }

    @Test
    public void filebrowserOpensTheChosenFile() throws Exception {
        ouvrirEssai();
    }

    @Test
    public void demoOpensTheBundledSession() {
        // Only mounts external storage; no file is written.
        Seances.derny("");
        Intent i = grilleLancee(depuisMain(R.id.button2, demo.class));
        String[] l = i.getStringArrayExtra(MainActivity.tableau);
        assertEquals(30, l.length);
        // The bundled session has 6 lines, so slots 0 to 5 are filled and slot 6 is null.
        assertEquals(6, i.getIntExtra("taille_tab", -1));
        assertTrue(l[1], l[1].startsWith("1;"));
        assertNull(l[6]);
        assertEquals("demo", i.getStringExtra("titre"));
    }

    @Test
    public void idemOpensTheLastSessionAgain() throws Exception {
        // grille is built with the essai session before idem is clicked, and idem must then send
        // the same three lines and title.
        Robolectric.buildActivity(grille.class, ouvrirEssai()).setup();
        seance(grilleLancee(depuisMain(R.id.button3, idem.class)), "essai");
    }

    @Test
    public void idemWithNoLastSessionSaysSoAndOpensNothing() {
        Seances.derny("");
        idem a = depuisMain(R.id.button3, idem.class);
        // With no session opened before, idem shows this toast, starts nothing and finishes.
        assertEquals("Pas de dernière séance à rouvrir dans le dossier DERNY", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
