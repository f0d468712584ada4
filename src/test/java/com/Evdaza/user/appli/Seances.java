package com.Evdaza.user.appli;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimerTask;

/**
 * What the tests share: a small session, the Derny folder on mounted external storage, and the
 * exercise screens' one-second timer driven by hand.
 */
final class Seances {
    static final String TITRES = "N°;Durée;Répétitions;Vitesse km/h;Puissance;FC;Cadence rpm;Commentaire;Récupération;";
    /** Exercise 1: 4 s, twice, 75% of PMA, 80% of max HR, 2 s of recovery; exercise 2: 6 s, once, no recovery. */
    static final String[] SEANCE = {TITRES,
            "1;00:00:04;2;30;75%;80%;90;souple;00:00:02;",
            "2;00:00:06;;36;250;150;95;tenir;;"};

    /** The intent that demo and the browsers send to grille. */
    static Intent versGrille(String titre, String... lignes) {
        String[] ligne = new String[30];
        System.arraycopy(lignes, 0, ligne, 0, lignes.length);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), grille.class);
        intent.putExtra(MainActivity.tableau, ligne);
        intent.putExtra("taille_tab", lignes.length);
        intent.putExtra("titre", titre);
        return intent;
    }

    static File derny(String chemin) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(Environment.getExternalStorageDirectory(), "Derny/" + chemin);
    }

    static void ecrire(File fichier, String texte) throws Exception {
        fichier.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(fichier);
        out.write(texte.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    static String lire(File fichier) throws Exception {
        return new String(Files.readAllBytes(fichier.toPath()), StandardCharsets.UTF_8);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops the screen's own timer and sets its tick count back to 0, so that tics() drives it. */
    static void arreter(Object ecran) throws Exception {
        ((java.util.Timer) champ(ecran, "timer").get(ecran)).cancel();
        idle();
        champ(ecran, "tec").setInt(ecran, 0);
    }

    /** Runs n one-second ticks of the screen's timer task. */
    static void tics(Object ecran, int n) throws Exception {
        TimerTask tache = (TimerTask) champ(ecran, "myTimerTask").get(ecran);
        for (int i = 0; i < n; i++) {
            tache.run();
            idle();
        }
    }

    static Field champ(Object ecran, String nom) throws Exception {
        for (Class<?> c = ecran.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nom);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }
}
