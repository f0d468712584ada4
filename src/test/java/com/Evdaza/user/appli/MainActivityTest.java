/*
 * Robolectric tests of MainActivity's entry points. The first checks that launching copies the
 * bundled session assets into the Derny folder, including a sample record in Saved. The second
 * checks the help item, which opens a web page, and the version item, which shows a dialog. The
 * third checks that each of the three buttons and three menu items starts its own screen.
 */
package com.Evdaza.user.appli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchBuildsTheDernyFolderFromTheBundledAssets() throws Exception {
        File seance = Seances.derny("seances/pyramide");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InputStream asset = main.getAssets().open("seances/pyramide");
        // The asset is decoded as UTF-8 and must match the copied file exactly.
        assertEquals(new String(asset.readAllBytes(), StandardCharsets.UTF_8), Seances.lire(seance));
        assertTrue(Seances.derny("Saved/exemple_record").isFile());
    }

    @Test
    public void helpItemOpensTheHelpPageAndVersionItemShowsItsDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item3);
        Intent aide = shadowOf(main).getNextStartedActivity();
        // Help opens a page through ACTION_VIEW rather than a screen of the app.
        assertEquals(Intent.ACTION_VIEW, aide.getAction());
        assertEquals("http://derny-coach.example", aide.getDataString());

        shadowOf(main).clickMenuItem(R.id.item4);
        Dialog version = ShadowDialog.getLatestDialog();
        assertTrue(version.isShowing());
        assertEquals("Version de Evdaza", shadowOf(version).getTitle());
    }

    @Test
    public void buttonsAndMenuItemsStartTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Parallel arrays: boutons[i] must start ecrans[i]. getNextStartedActivity takes each
        // intent off the list, so every check sees only the click just made.
        int[] boutons = {R.id.button1, R.id.button2, R.id.button3};
        Class<?>[] ecrans = {filebrowser.class, demo.class, idem.class};
        for (int i = 0; i < boutons.length; i++) {
            main.findViewById(boutons[i]).performClick();
            assertEquals(ecrans[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        int[] items = {R.id.item1, R.id.item2, R.id.graphe};
        // Same pairing for the menu items: settings, biometric settings, then graphe.
        Class<?>[] menus = {preferences.class, preferences_bio.class, graphe.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(menus[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
