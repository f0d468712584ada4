/*
 * Robolectric tests of grille, built from the session "essai" made of a title row and two
 * exercises. The first test checks the table, the total duration and the name kept in prefs.xml
 * for idem. The second checks the intent the start button sends, with default settings and then
 * with changed ones. The last test drives a whole run through affichage_power2 screens, feeding
 * each result back to grille, until the record lands in Derny/Saved.
 */
package com.Evdaza.user.appli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GrilleTest {

    /**
     * A fresh grille each time; lancer reads the settings at click time, so each reopening picks
     * up the preferences committed just before.
     */
    private static grille ouvrir() {
        return Robolectric.buildActivity(grille.class, Seances.versGrille("essai", Seances.SEANCE)).setup().get();
    }

    /**
     * grille uses startActivityForResult, so the intent is taken from the activities started for a
     * result.
     */
    private static Intent demarrer(grille seance) {
        seance.findViewById(R.id.button_demarrer).performClick();
        return shadowOf(seance).getNextStartedActivityForResult().intent;
    }

    @Test
    public void showsTheTitleTheExercisesAndTheTotalDuration() {
        grille seance = ouvrir();
        TableLayout tableau = seance.findViewById(R.id.tableau1);
        // Three rows: the title row and the two exercises.
        assertEquals(3, tableau.getChildCount());
        TableRow ligne1 = (TableRow) tableau.getChildAt(1);
        // Child 4 shows field 4 of exercise 1.
        assertEquals("75%", ((TextView) ligne1.getChildAt(4)).getText().toString());
        assertEquals("essai", ((TextView) seance.findViewById(R.id.titre)).getText().toString());
        // (4 s + 2 s) twice, then 6 s once.
        assertEquals("Durée totale : 0mn 18 s", ((TextView) seance.findViewById(R.id.duree)).getText().toString());
        assertEquals("essai", seance.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getString("seance", null));
    }

    @Test
    public void startSendsTheScreenOfTheSettingsWithEveryExtra() {
        // Defaults: no sensor option is set, so affichage_power2 is chosen; prio_heart defaults to
        // true, giving "cardio"; nombre_rep is 2, taken from exercise 1's field 2.
        Intent ecran = demarrer(ouvrir());
        assertEquals(affichage_power2.class.getName(), ecran.getComponent().getClassName());
        assertEquals(Seances.SEANCE[2], ecran.getStringArrayExtra(MainActivity.grille)[2]);
        assertEquals(1, ecran.getIntExtra("EXO", 0));
        assertEquals(3, ecran.getIntExtra("nomb_exos", 0));
        assertEquals("essai", ecran.getStringExtra("titre_seance"));
        // The same 18 s shown on the grid.
        assertEquals(18, ecran.getIntExtra("duree_seance", 0));
        assertEquals(2, ecran.getIntExtra("nombre_rep", 0));
        assertEquals(1, ecran.getIntExtra("numero_rep", 0));
        assertEquals(180, ecran.getIntExtra("F_max", 0));
        assertEquals(50, ecran.getIntExtra("F_rep", 0));
        assertEquals(200, ecran.getIntExtra("PMA", 0));
        assertEquals("cardio", ecran.getStringExtra("priorite"));
        assertEquals(true, ecran.getBooleanExtra("vue_vitesse", false));
        assertEquals(false, ecran.getBooleanExtra("sono", true));

        SharedPreferences.Editor params = ouvrir().getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE).edit();
        // capteurs_independants selects connection; with prio_heart off and prio_power on, the
        // priority is "puiss".
        params.putBoolean("capteur_powertape", false).putBoolean("capteurs_independants", true)
                .putBoolean("prio_heart", false).putBoolean("prio_power", true).putInt("fcmax", 190).commit();
        ecran = demarrer(ouvrir());
        assertEquals(connection.class.getName(), ecran.getComponent().getClassName());
        assertEquals("puiss", ecran.getStringExtra("priorite"));
        assertEquals(190, ecran.getIntExtra("F_max", 0));

        // pas_capteurs is checked after capteurs_independants, so moniteur is chosen. prio_heart
        // is still off from the previous commit and prio_power is now off, so the priority stays
        // "aucun".
        params.putBoolean("capteurs_independants", false).putBoolean("pas_capteurs", true)
                .putBoolean("prio_power", false).commit();
        ecran = demarrer(ouvrir());
        assertEquals(moniteur.class.getName(), ecran.getComponent().getClassName());
        assertEquals("aucun", ecran.getStringExtra("priorite"));
    }

    @Test
    public void theRunStepsThroughRowsAndRepetitionsThenSavesTheRecord() throws Exception {
        grille seance = ouvrir();
        List<String> suite = new ArrayList<String>();
        Intent ecran = demarrer(seance);
        while (ecran != null) {
            suite.add(ecran.getIntExtra("EXO", 0) + "-" + ecran.getIntExtra("numero_rep", 0));
            affichage_power2 power = Robolectric.buildActivity(affichage_power2.class, ecran).setup().get();
            Seances.arreter(power);
            // Only a heart rate of 140 is fed in, so each sample in the record reads 140 with
            // zeros for the other three measures.
            power.hrPcc.heartRateDataReceiver.onNewHeartRateData(0, null, 140, 0, null, null);
            // Each exercise lasts 6 s with its recovery; a sample every 2 s.
            Seances.tics(power, 6);
            assertTrue(power.isFinishing());
            // grille does not look at the result code, so any result moves the run on.
            shadowOf(seance).receiveResult(ecran, Activity.RESULT_CANCELED, null);
            ShadowActivity.IntentForResult suivant = shadowOf(seance).getNextStartedActivityForResult();
            ecran = suivant == null ? null : suivant.intent;
        }
        // Exercise 1 runs twice, for its 2 repetitions; exercise 2 runs once, because its empty
        // repetition field counts as 1.
        assertEquals(Arrays.asList("1-1", "1-2", "2-1"), suite);
        File[] enregistres = Seances.derny("Saved").listFiles();
        assertEquals(1, enregistres.length);
        assertTrue(enregistres[0].getName().startsWith("essai_"));
        // One line per screen run, each with two samples: 6 s at one sample every 2 s.
        assertEquals("1-1,144,150,30,90,180,200;140,0,0,0;140,0,0,0;\r\n"
                + "1-2,144,150,30,90,180,200;140,0,0,0;140,0,0,0;\r\n"
                + "2-1,150,250,36,95,180,200;140,0,0,0;140,0,0,0;\r\n", Seances.lire(enregistres[0]));
        // grille empties the static record after saving, so a later run starts from nothing.
        assertEquals("", grille.enregistrement);
    }
}
