/*
 * Robolectric tests of the edit path. Before each test, a grille is built from a title row, two
 * exercise rows and R3, and its edit button is followed into editeur. Tests then fill editeur's
 * fields and click its buttons by id, checking either the fields shown or the intent editeur
 * starts. retour follows that intent back to grille, and enregistrer follows it into
 * enregistrement. lignes checks the row count sent in taille_tab and the leading rows of the
 * array.
 */
package com.Evdaza.user.appli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** grille → editeur, rows edited, added, deleted, back to grille, saved through enregistrement. */
@RunWith(RobolectricTestRunner.class)
public class EditeurTest {
    /**
     * Third exercise row, nine fields plus a trailing ';'; after rows move, tests renumber it by
     * swapping its first character, as in "4" + R3.substring(1).
     */
    static final String R3 = "3;00:00:10;1;40;300;160;100;fort;00:00:05;";
    editeur ed;

    @Before
    public void ouvrir() {
        Seances.derny("seances");
        // Row 0 is the title row and rows 1 to 3 are the exercises, so editeur opens on exercise
        // 1.
        grille g = Robolectric.buildActivity(grille.class,
                Seances.versGrille("seance", Seances.SEANCE[0], Seances.SEANCE[1], Seances.SEANCE[2], R3)).setup().get();
        g.findViewById(R.id.button_editer).performClick();
        // Under Robolectric the start is only recorded, so editeur is built by hand from the
        // recorded intent, with the extras grille put in it.
        Intent i = shadowOf(g).getNextStartedActivity();
        assertEquals(editeur.class.getName(), i.getComponent().getClassName());
        ed = Robolectric.buildActivity(editeur.class, i).setup().get();
    }

    void clic(int id) { ed.findViewById(id).performClick(); }

    /**
     * Also reads EditText fields, since EditText is a TextView.
     */
    String champ(int id) { return ((TextView) ed.findViewById(id)).getText().toString(); }

    void saisir(int id, String texte) { ((EditText) ed.findViewById(id)).setText(texte); }

    /** Clicks "Retour à la séance"; returns the intent for grille. */
    Intent retour() {
        clic(R.id.button_retour);
        Intent i = shadowOf(ed).getNextStartedActivity();
        assertEquals(grille.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Only the first attendu.length entries are compared, because the array may hold more slots
     * than rows.
     */
    static void lignes(Intent i, String... attendu) {
        assertEquals(attendu.length, i.getIntExtra("taille_tab", -1));
        String[] l = i.getStringArrayExtra(MainActivity.tableau);
        assertEquals(Arrays.asList(attendu), Arrays.asList(l).subList(0, attendu.length));
    }

    @Test
    public void nextAndPreviousKeepEditsAndReturnSendsThemToGrille() {
        assertEquals("N°", champ(R.id.textView1));
        assertEquals("1", champ(R.id.EditText1));
        saisir(R.id.EditText8, "edit1");
        saisir(R.id.EditText9, "");
        clic(R.id.buttonSuivant);
        saisir(R.id.EditText4, "37");
        clic(R.id.buttonSuivant);
        // A third click while on the last row leaves row 3 shown, as the next check proves.
        clic(R.id.buttonSuivant);
        assertEquals("3", champ(R.id.EditText1));
        // Going back shows row 2 with the 37 typed earlier, so edits are kept when moving between
        // rows.
        clic(R.id.buttonAv);
        assertEquals("37", champ(R.id.EditText4));
        clic(R.id.buttonAv);
        clic(R.id.buttonAv);
        assertEquals("edit1", champ(R.id.EditText8));
        assertEquals("", champ(R.id.EditText9));
        saisir(R.id.EditText2, "00:00:08");
        saisir(R.id.titre_seance, "nouvelle");
        Intent i = retour();
        // Row 1 carries the edits typed at three different times; row 2's field 3 changed from 36
        // to 37; R3 is unchanged.
        lignes(i, Seances.SEANCE[0], "1;00:00:08;2;30;75%;80%;90;edit1;;",
                "2;00:00:06;;37;250;150;95;tenir;;", R3);
        assertEquals("nouvelle", i.getStringExtra("titre"));
        // Building grille from the return intent checks that the new title reaches grille's title
        // view.
        grille g = Robolectric.buildActivity(grille.class, i).setup().get();
        assertEquals("nouvelle", ((TextView) g.findViewById(R.id.titre)).getText().toString());
    }

    @Test
    public void addInsertsARowAfterTheShownOneAndRenumbers() {
        saisir(R.id.EditText8, "edit1");
        // The new row goes after the shown row 1 and takes number 2, with defaults: 1:00 of work,
        // 1 repetition, no recovery, other fields empty. The later rows become 3 and 4, and the
        // edit1 typed before the click stays in row 1.
        clic(R.id.buttonAjout);
        assertEquals("2", champ(R.id.EditText1));
        assertEquals("00:01:00", champ(R.id.EditText2));
        assertEquals("1", champ(R.id.EditText3));
        assertEquals("00:00:00", champ(R.id.EditText9));
        lignes(retour(), Seances.SEANCE[0], "1;00:00:04;2;30;75%;80%;90;edit1;00:00:02;", "2;00:01:00;1;;;;;;00:00:00;",
                "3;00:00:06;;36;250;150;95;tenir;;", "4" + R3.substring(1));
    }

    @Test
    public void deletingAMiddleRowMovesTheNextRowsUp() {
        clic(R.id.buttonSuivant);
        // The row that moves into place is R3, renumbered 2, whose field 7 is "fort".
        clic(R.id.buttonSuppr);
        assertEquals("2", champ(R.id.EditText1));
        assertEquals("fort", champ(R.id.EditText8));
        lignes(retour(), Seances.SEANCE[0], Seances.SEANCE[1], "2" + R3.substring(1));
    }

    @Test
    public void deletingTheLastRowShowsTheNewLastRow() {
        clic(R.id.buttonSuivant);
        clic(R.id.buttonSuivant);
        // With no row after the deleted one, the row before it, row 2 with "tenir", is shown.
        clic(R.id.buttonSuppr);
        assertEquals("2", champ(R.id.EditText1));
        assertEquals("tenir", champ(R.id.EditText8));
        lignes(retour(), Seances.SEANCE[0], Seances.SEANCE[1], Seances.SEANCE[2]);
    }

    /** Clicks save with this title; runs the enregistrement intent it starts. */
    Intent enregistrer(String titre) {
        saisir(R.id.titre_seance, titre);
        clic(R.id.buttonENR);
        Intent i = shadowOf(ed).getNextStartedActivity();
        assertEquals(enregistrement.class.getName(), i.getComponent().getClassName());
        // enregistrement does all of its work in onCreate and calls finish in every case, so it is
        // already finishing here whether or not the file was written.
        Activity e = Robolectric.buildActivity(enregistrement.class, i).setup().get();
        assertTrue(e.isFinishing());
        return i;
    }

    @Test
    public void saveWritesTheFileInDernySeances() throws Exception {
        saisir(R.id.EditText8, "vite");
        Intent i = enregistrer("ma_seance");
        // Every row, title row included, ends with "\r\n". The same text must arrive as the TEXTE
        // extra and be read back from the file.
        String texte = Seances.SEANCE[0] + "\r\n" + "1;00:00:04;2;30;75%;80%;90;vite;00:00:02;\r\n"
                + Seances.SEANCE[2] + "\r\n" + R3 + "\r\n";
        assertEquals(texte, i.getStringExtra("TEXTE"));
        assertEquals("ma_seance", i.getStringExtra("Nom_Fichier"));
        assertEquals(texte, Seances.lire(Seances.derny("seances/ma_seance")));
        assertEquals("Séance enregistrée : ma_seance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyNameIsRefused() {
        // A blank title is refused before anything is written.
        enregistrer("");
        assertEquals("Séance non enregistrée : donnez-lui un titre", ShadowToast.getTextOfLatestToast());
        String[] fichiers = Seances.derny("seances").list();
        // list() is null when the seances folder was never created, and empty when it exists with
        // no file.
        assertTrue(fichiers == null || fichiers.length == 0);
    }
}
