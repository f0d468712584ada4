/*
 * Drives the exercise screens (moniteur, connection, affichage_power2, affichage_power) as grille
 * starts them: ecran or premier builds a grille from a session, clicks its start button and turns
 * the intent grille starts for a result into the screen. After Seances.arreter cancels a screen's
 * own timer, time passes only through Seances.tics, one second per tick. Sensor readings are given
 * by calling the receivers the screen subscribed on its Pcc objects. Which screen grille picks
 * depends on a boolean key in params_perso.xml, and a key once written stays for the rest of the
 * test. The asserts read texts, tints, text colours and the static grille.enregistrement, where
 * the screens record a header and their samples.
 */
package com.Evdaza.user.appli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/** The three exercise screens, started from grille as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * These are exact Color constants, so a tint or text colour passes only if the screen uses
     * these very values and not a nearby shade.
     */
    private static final int JAUNE = Color.YELLOW, VERT = Color.GREEN, ROUGE = Color.RED;
    private grille seance;

    /** Chooses the screen with params_perso key cle, runs grille to row exo, builds the screen, stops its timer. */
    private <T extends Activity> T ecran(Class<T> classe, String cle, int exo) throws Exception {
        // The key is written before grille is built because the class grille starts is checked
        // below against classe. With cle null nothing is written and a key set earlier in the same
        // test still decides, as when the second moniteur call reuses pas_capteurs.
        if (cle != null) RuntimeEnvironment.getApplication().getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE)
                .edit().putBoolean(cle, true).commit();
        seance = Robolectric.buildActivity(grille.class, Seances.versGrille("essai", Seances.SEANCE)).setup().get();
        seance.findViewById(R.id.button_demarrer).performClick();
        // grille starts each exercise for a result, and answering RESULT_OK makes it start the
        // next one. For exo 2 the loop answers twice, once for each repetition of exercise 1.
        Intent intent = shadowOf(seance).getNextStartedActivityForResult().intent;
        while (intent.getIntExtra("EXO", 0) < exo) { // exercise 1 is run twice, then exercise 2
            shadowOf(seance).receiveResult(intent, Activity.RESULT_OK, null);
            intent = shadowOf(seance).getNextStartedActivityForResult().intent;
        }
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        // After setup the screen's timer already exists, so arreter can cancel it and reset tec.
        // From then on, each tick given by Seances.tics is one second of the exercise.
        T ecran = Robolectric.buildActivity(classe, intent).setup().get();
        Seances.arreter(ecran); // also delivers the sensors' SUCCESS answers
        return ecran;
    }

    private static String texte(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int teinte(Activity a, int id) {
        // getProgressTintList returns null for a bar whose tint was never set, so this throws
        // NullPointerException until the screen has coloured the bar.
        return ((ProgressBar) a.findViewById(id)).getProgressTintList().getDefaultColor();
    }

    private static int couleur(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    private static void cardio(AntPlusHeartRatePcc hr, int bpm) {
        // Calls the heart rate receiver the screen subscribed, as a new reading would, with bpm as
        // the computed rate, null flags, zero counts and LIVE_DATA.
        hr.heartRateDataReceiver.onNewHeartRateData(0, null, bpm, 0, BigDecimal.ZERO, AntPlusHeartRatePcc.DataState.LIVE_DATA);
    }

    @Test
    public void moniteurShowsTargetsCountdownLightsBellRecoveryAndKeepsTextSize() throws Exception {
        // Sound is on, so moniteur prepares its bell, and the asserts follow that MediaPlayer from
        // PREPARED to STARTED.
        RuntimeEnvironment.getApplication().getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE)
                .edit().putBoolean("sono", true).commit();
        // Gives every sound source a 60 s duration and no preparation delay for the shadow
        // MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        moniteur m = ecran(moniteur.class, "pas_capteurs", 1);
        MediaPlayer cloche = (MediaPlayer) Seances.champ(m, "mediaPlayer").get(m);
        // Exercise 1 asks for 75% and 80%. 75% of a PMA of 200 gives 150 W, and 80% of a maximum
        // of 180 gives 144: the 200 and 180 found in the header recorded by the connection test.
        assertEquals("Puissance cible: \n150 watts ", texte(m, R.id.textView6));
        assertEquals("Fréqu. Cardiaque cible : \n144 pls/min ", texte(m, R.id.textView7));
        // Two exercises: the first EXO lights green (med_bouton_vert), the rest red.
        TableRow voyants = (TableRow) ((TableLayout) m.findViewById(R.id.tableau1)).getChildAt(0);
        assertEquals(2, voyants.getChildCount());
        assertEquals(R.drawable.med_bouton_vert, shadowOf(((ImageView) voyants.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.med_bouton_rouge, shadowOf(((ImageView) voyants.getChildAt(1)).getDrawable()).getCreatedFromResId());

        // tec goes from 0 to 1, so 4 - 1 = 3 seconds are left of the 4 s exercise.
        Seances.tics(m, 1);
        assertEquals(" - 0mn 3 s  ", texte(m, R.id.textView4));
        Seances.tics(m, 3);
        // After four ticks the exercise time is used up, yet no recovery dialog is shown and the
        // bell is only prepared.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(cloche).getState());
        Seances.tics(m, 1); // tick duree + 1: the bell, then the recovery
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(cloche).getState());
        TextView recup = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Recup);
        assertEquals("Récupération : 2 secondes ", recup.getText().toString());
        assertFalse(m.isFinishing());
        Seances.tics(m, 1); // duree + recovery
        assertTrue(m.isFinishing());

        // Moving the font slider saves taillepolice1 in prefs.xml and resizes textView8;
        // getTextSize is in pixels.
        m.curseur.setProgress(12);
        assertEquals(12, m.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getInt("taillepolice1", 0));
        assertEquals(17f, ((TextView) m.findViewById(R.id.textView8)).getTextSize(), 0.01);
        // pas_capteurs, set in the first ecran call, is still true, so grille picks moniteur again
        // for exercise 2.
        moniteur suivant = ecran(moniteur.class, null, 2); // exercise 2: no recovery time
        assertEquals(12, suivant.curseur.getProgress()); // kept for the next screen
    }

    @Test
    public void connectionShowsSensorReadingsAndRecordsTheSamples() throws Exception {
        // This key makes grille pick connection, which is fed by separate heart rate, speed and
        // cadence receivers.
        connection c = ecran(connection.class, "capteurs_independants", 1);
        cardio(c.hrPcc, 126);
        assertEquals(" Fréquence cardiaque mesurée : 126 pls/min ", texte(c, R.id.textView14));
        // 8.4 × 3.6 = 30.24 km/h, shown with one decimal.
        c.bsdPcc.calculatedSpeedReceiver.onNewCalculatedSpeed(0, null, new BigDecimal("8.4")); // m/s × 3.6
        assertEquals(" Vitesse mesurée : 30.2  km/h ", texte(c, R.id.textView16));
        assertEquals(VERT, teinte(c, R.id.progressBar2));
        assertEquals("300 watts", texte(c, R.id.textView21)); // 30 km/h × pente 5 × 2
        c.findViewById(R.id.button_image_green).performClick();
        // Runs whatever the click posted to the main looper before the background is checked.
        Seances.idle();
        assertEquals(R.drawable.bouton_vert, shadowOf(c.findViewById(R.id.button_image_green).getBackground()).getCreatedFromResId());
        Throwable[] erreur = {null};
        // The cadence is given from a thread that is not the main one. An exception thrown there
        // is kept in erreur, and join ensures the thread has ended before erreur is read.
        Thread capteur = new Thread(() -> c.bcPcc.calculatedCadenceReceiver.onNewCalculatedCadence(0, null, new BigDecimal(90)));
        capteur.setUncaughtExceptionHandler((t, e) -> erreur[0] = e);
        capteur.start(); // on the plugin's thread
        capteur.join();
        assertNull(erreur[0]);
        // The text is read only after the looper runs, so the screen may post the update to the
        // main thread.
        Seances.idle();
        assertEquals("  90  rpm  ", texte(c, R.id.textView19));
        // 90 rpm is exactly the target, so the text is green.
        assertEquals(VERT, couleur(c, R.id.textView19));

        Seances.tics(c, 1);
        assertEquals("70 % de FC Max", texte(c, R.id.textView15)); // 126 × 100 / 180
        assertEquals("58  % de FC d'effort", texte(c, R.id.textView6)); // 76 × 100 / 130
        Seances.tics(c, 5); // 4 s + 2 s of recovery, a sample at ticks 2 and 4
        assertTrue(c.isFinishing());
        // The header holds exercise 1's targets (144 bpm, 150 W, 30 km/h, 90 rpm), then 180 and
        // 200. It is followed by one sample per two ticks of heart rate, power, speed and cadence,
        // each ended by a semicolon, and the line ends with \r\n.
        assertEquals("1-1,144,150,30,90,180,200;126,300,30,90;126,300,30,90;\r\n", grille.enregistrement);
    }

    /** A speed of ms m/s: to the speed sensor of connection, in km/h to the power meter. */
    private static void vitesse(Activity e, int ms) {
        // connection reads m/s from its speed sensor, while affichage_power2 takes km/h from the
        // power meter. Converting here makes both screens see the same speed: 20 m/s is given as
        // 72 km/h.
        if (e instanceof connection) ((connection) e).bsdPcc.calculatedSpeedReceiver.onNewCalculatedSpeed(0, null, new BigDecimal(ms));
        else ((affichage_power2) e).pwrPcc.calculatedWheelSpeedReceiver.onNewCalculatedWheelSpeed(0, null, null,
                new BigDecimal(ms).multiply(new BigDecimal("3.6")));
    }

    /** Redo and previous start the gap and the samples again; previous stops at exercise 1. */
    @Test
    public void previousRedoAndNextAct() throws Exception {
        // Each row pairs a screen with its params key. The affichage_power2 row, which has no key,
        // must come first, because a key once written stays and the class check in ecran would
        // then fail.
        Object[][] ecrans = {{affichage_power2.class, null}, {connection.class, "capteurs_independants"}};
        for (Object[] choix : ecrans) {
            @SuppressWarnings("unchecked") Class<Activity> classe = (Class<Activity>) choix[0];
            Activity e = ecran(classe, (String) choix[1], 2);
            // Emptied so that only what this screen records from here on is compared at the end.
            grille.enregistrement = "";
            // Exercise 2 gives its heart rate as 150 bpm outright, not as a percentage.
            assertEquals("  FC cible : 150 pls/min ", texte(e, R.id.textView7));
            vitesse(e, 20); // 72 km/h: the rider 20 m a tick, the derny 10
            Seances.tics(e, 3);
            // The gap is the derny's distance minus the 20 m start and the rider's distance: 30 -
            // 20 - 60 = -50.
            assertEquals(" écart avec le derny : -50 m", texte(e, R.id.ecart));
            e.findViewById(R.id.refaire).performClick();
            vitesse(e, 0);
            Seances.tics(e, 1);
            assertEquals(" - 0mn 5 s  ", texte(e, R.id.textView4)); // 6 s exercise counted again
            // Redo set both distances back to zero, so one tick later the gap is 10 - 20 - 0 =
            // -10.
            assertEquals(" écart avec le derny : -10 m", texte(e, R.id.ecart));
            vitesse(e, 20);
            Seances.tics(e, 1); // a sample of this try
            e.findViewById(R.id.precedent).performClick();
            e.findViewById(R.id.precedent).performClick(); // exercise 1 again
            assertEquals("  FC cible : 144 pls/min ", texte(e, R.id.textView7));
            assertEquals("P. cible : 150 W", texte(e, R.id.textView29));
            vitesse(e, 0);
            // With the speed back at 0, six ticks cover the 4 s of exercise 1 and its 2 s of
            // recovery, which end the screen.
            Seances.tics(e, 6);
            assertTrue(e.isFinishing());
            // Only exercise 1's header and two samples remain, so the sample taken during exercise
            // 2 is gone. The samples are zero because heart rate, power and cadence were never
            // given and the speed was set to 0.
            assertEquals(classe.getName(), "1-1,144,150,30,90,180,200;0,0,0,0;0,0,0,0;\r\n", grille.enregistrement);

            e = ecran(classe, null, 1);
            // On exercise 1, suivant ends the screen at once.
            e.findViewById(R.id.suivant).performClick();
            assertTrue(e.isFinishing());
        }
    }

    /** The older power screen reads whole numbers only. */
    private static final String[] EN_WATTS = {Seances.TITRES, "1;00:00:04;1;30;150;144;90;souple;00:00:02;"};

    /** The intent grille sends for the first exercise of lignes, given to classe. */
    private Intent premier(Class<?> classe, String... lignes) {
        seance = Robolectric.buildActivity(grille.class, Seances.versGrille("essai", lignes)).setup().get();
        seance.findViewById(R.id.button_demarrer).performClick();
        // setClass replaces the screen grille chose, so any screen class gets grille's extras
        // whatever keys are set, and ecran's class check is not made.
        return shadowOf(seance).getNextStartedActivityForResult().intent.setClass(seance, classe);
    }

    /** Back before the end of the exercise: every exercise screen stops its timer. */
    @Test
    public void leavingAScreenStopsItsTimer() throws Exception {
        // Gives any sound source a 1 s duration for the shadow MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Class<?>[] ecrans = {moniteur.class, connection.class, affichage_power2.class, affichage_power.class};
        for (Class<?> classe : ecrans) {
            @SuppressWarnings("unchecked") ActivityController<Activity> ecran =
                    Robolectric.buildActivity((Class<Activity>) classe, premier(classe, EN_WATTS)).setup();
            Timer timer = (Timer) Seances.champ(ecran.get(), "timer").get(ecran.get());
            ecran.destroy();
            try {
                // A cancelled java.util.Timer throws IllegalStateException on schedule, so
                // reaching fail means destroy left the timer alive. The 60 s delay keeps the empty
                // task from running meanwhile.
                timer.schedule(new TimerTask() { public void run() { } }, 60000);
                fail(classe.getName());
            } catch (IllegalStateException arrete) {
            }
        }
    }

    /** The older power screen: the derny counts 30 km/h as 8.33 m/s. */
    @Test
    public void powerScreenCountsTheDernyAtTheTargetSpeed() throws Exception {
        affichage_power p = Robolectric.buildActivity(affichage_power.class, premier(affichage_power.class, EN_WATTS)).setup().get();
        Seances.arreter(p);
        // 8.33 m/s for 4 s is 33.3 m, shown as 33.
        assertEquals("33  mètres", texte(p, R.id.textView24)); // 30 km/h for 4 s
        Seances.tics(p, 3); // rider stopped: 25 - 20
        assertEquals(" écart avec le derny : 5 m", texte(p, R.id.ecart));
    }

    @Test
    public void power2ShowsPowerMeterReadingsAndRecordsTheSamples() throws Exception {
        affichage_power2 p = ecran(affichage_power2.class, null, 1);
        // Heart rate access succeeded, so hrPcc's receiver can be given a reading below.
        assertNotNull(p.hrPcc);
        assertNull(ShadowToast.getLatestToast()); // no "Pas de connexion avec le capteur cardiaque"
        cardio(p.hrPcc, 126);
        assertEquals(" Fr. cardiaque mesurée : 126 pls/min ", texte(p, R.id.textView14));
        p.pwrPcc.calculatedPowerReceiver.onNewCalculatedPower(0, null, null, new BigDecimal(150));
        assertEquals(" 150 W ", texte(p, R.id.textView21));
        // The power meter's wheel speed is already in km/h and is shown as given.
        p.pwrPcc.calculatedWheelSpeedReceiver.onNewCalculatedWheelSpeed(0, null, null, new BigDecimal(30));
        assertEquals(" Vitesse mesurée : 30 km/h", texte(p, R.id.textView16));
        p.pwrPcc.instantaneousCadenceReceiver.onNewInstantaneousCadence(0, null, null, 90);
        assertEquals("90 RPM", texte(p, R.id.textView19));
        // Six ticks are the 4 s of exercise and 2 s of recovery, and each sample holds the last
        // readings given: 126, 150, 30 and 90.
        Seances.tics(p, 6);
        assertTrue(p.isFinishing());
        assertEquals("1-1,144,150,30,90,180,200;126,150,30,90;126,150,30,90;\r\n", grille.enregistrement);
    }

    /** Targets 150 W, 30 km/h, 90 rpm: power ±14, speed ±2, cadence -3..+4 green (yellow at -6, red at +5). */
    @Test
    public void colourBandsAroundTheTargets() throws Exception {
        affichage_power2 p = ecran(affichage_power2.class, null, 1);
        // Each pair is a reading and its expected colour: one just below the band, both ends of
        // the band and one just above. Below the band is yellow and above is red, and the same
        // holds for all three bands.
        int[][] puissance = {{135, JAUNE}, {136, VERT}, {164, VERT}, {165, ROUGE}};
        for (int[] cas : puissance) {
            p.pwrPcc.calculatedPowerReceiver.onNewCalculatedPower(0, null, null, new BigDecimal(cas[0]));
            // The reading is in the message, so a failure tells which case broke.
            assertEquals(cas[0] + " W", cas[1], teinte(p, R.id.Bar_puissance));
        }
        int[][] vitesse = {{27, JAUNE}, {28, VERT}, {32, VERT}, {33, ROUGE}};
        for (int[] cas : vitesse) {
            p.pwrPcc.calculatedWheelSpeedReceiver.onNewCalculatedWheelSpeed(0, null, null, new BigDecimal(cas[0]));
            assertEquals(cas[0] + " km/h", cas[1], teinte(p, R.id.progressBar2));
        }
        int[][] cadence = {{84, JAUNE}, {87, VERT}, {94, VERT}, {95, ROUGE}};
        for (int[] cas : cadence) {
            p.pwrPcc.instantaneousCadenceReceiver.onNewInstantaneousCadence(0, null, null, cas[0]);
            assertEquals(cas[0] + " rpm", cas[1], couleur(p, R.id.textView19));
        }
    }

    /** Derny at 30 km/h (8.33 m/s), rider 20 m ahead at start: red when more than 10 m behind, green otherwise. */
    @Test
    public void dernyGapIsRedOnlyMoreThanTenMetresBehind() throws Exception {
        connection c = ecran(connection.class, "capteurs_independants", 1);
        Seances.tics(c, 3); // rider stopped: 25 - 20
        assertEquals(" écart avec le derny : 5 m", texte(c, R.id.ecart));
        // Being 5 m behind is within 10 m, so the gap is green.
        assertEquals(VERT, couleur(c, R.id.ecart));
        Seances.tics(c, 1);
        // At tick 4, 8.33 × 4 = 33.3, less 20, gives 13, which is over 10, so the gap is red.
        assertEquals(" écart avec le derny : 13 m", texte(c, R.id.ecart));
        assertEquals(ROUGE, couleur(c, R.id.ecart));
        c.bsdPcc.calculatedSpeedReceiver.onNewCalculatedSpeed(0, null, new BigDecimal(12)); // 43 km/h: 11.94 m a tick
        Seances.tics(c, 1);
        assertEquals(" écart avec le derny : 9 m", texte(c, R.id.ecart)); // 41 - 31.94
        assertEquals(VERT, couleur(c, R.id.ecart));
    }
}
