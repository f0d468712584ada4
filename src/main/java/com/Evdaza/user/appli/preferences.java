/*
 * Lets the user choose a sensor setup, which measures to show, which one has priority, and whether
 * sound is on. It loads each choice from params_perso.xml with a default: the single-unit sensor,
 * all four measures, heart rate priority and sound off. onCheckBoxClick saves the state of every
 * control together, whichever one was clicked. It also reads the saved session title from
 * prefs.xml and commits it back unchanged.
 */
package com.Evdaza.user.appli;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

public class preferences extends Activity {

    String titre;
    Button btnRetour;
    private RadioButton RB_capt_powertape, RB_capt_inde, RB_pas_capt, CB_prio_cardio, CB_prio_puiss, CB_prio_vitesse, CB_prio_aucun, CB_prio_cadence, Button_sono, Button_sono_non;
    private CheckBox CB_vue_cardio, CB_vue_puiss, CB_vue_vitesse, CB_vue_cadence;
    boolean sel_powertape, sel_capteurs_inde, sel_pas_capt, vue_cardio, vue_puiss, vue_vitesse, vue_cadence, prio_cardio, prio_puiss, prio_vitesse, prio_aucun, sono, prio_cadence;
    int pma, F_max, F_rep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);

        SharedPreferences prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editeur = prefs.edit();
        // The session grille keeps for idem is written back as it is.
        titre = prefs.getString("seance", null);
        editeur.putString("seance", titre);
        editeur.commit();


        SharedPreferences params_perso = getBaseContext().getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE);
        // The defaults select the first sensor option, so a first launch shows one radio button
        // checked.
        sel_powertape = params_perso.getBoolean("capteur_powertape", true);
        sel_capteurs_inde = params_perso.getBoolean("capteurs_independants", false);
        sel_pas_capt = params_perso.getBoolean("pas_capteurs", false);

        vue_cardio = params_perso.getBoolean("vue_heart", true);
        vue_puiss = params_perso.getBoolean("vue_power", true);
        vue_vitesse = params_perso.getBoolean("vue_speed", true);
        vue_cadence = params_perso.getBoolean("vue_cadence", true);

        // Without saved values, the heart rate is the priority and the other priorities are off.
        prio_cardio = params_perso.getBoolean("prio_heart", true);
        prio_puiss = params_perso.getBoolean("prio_power", false);
        prio_vitesse = params_perso.getBoolean("prio_speed", false);
        prio_cadence = params_perso.getBoolean("prio_cadence", false);
        prio_aucun = params_perso.getBoolean("prio_null", false);
        sono = params_perso.getBoolean("sono", false);

        RB_capt_powertape = (RadioButton) findViewById(R.id.sel_powertape);
        RB_capt_inde = (RadioButton) findViewById(R.id.sel_capt_inde);
        RB_pas_capt = (RadioButton) findViewById(R.id.sel_pas_capt);
        CB_vue_cardio = (CheckBox) findViewById(R.id.checkBox);
        CB_vue_puiss = (CheckBox) findViewById(R.id.checkBox2);
        CB_vue_vitesse = (CheckBox) findViewById(R.id.checkBox3);
        CB_vue_cadence = (CheckBox) findViewById(R.id.checkBox4);
        CB_prio_cardio = (RadioButton) findViewById(R.id.prio_cardio);
        CB_prio_puiss = (RadioButton) findViewById(R.id.prio_puiss);
        CB_prio_vitesse = (RadioButton) findViewById(R.id.prio_vitesse);
        CB_prio_cadence = (RadioButton) findViewById(R.id.prio_cadence);
        CB_prio_aucun = (RadioButton) findViewById(R.id.prio_aucun);
        Button_sono = (RadioButton) findViewById(R.id.Button_oui);
        Button_sono_non = (RadioButton) findViewById(R.id.Button_non);
        btnRetour = (Button) findViewById(R.id.button);

        // The controls are set from the stored values; no listener is attached here, so restoring
        // writes nothing.
        RB_capt_powertape.setChecked(sel_powertape);
        RB_capt_inde.setChecked(sel_capteurs_inde);
        RB_pas_capt.setChecked(sel_pas_capt);
        CB_vue_cardio.setChecked(vue_cardio);
        CB_vue_puiss.setChecked(vue_puiss);
        CB_vue_vitesse.setChecked(vue_vitesse);
        CB_vue_cadence.setChecked(vue_cadence);
        CB_prio_cardio.setChecked(prio_cardio);
        CB_prio_puiss.setChecked(prio_puiss);
        CB_prio_vitesse.setChecked(prio_vitesse);
        CB_prio_cadence.setChecked(prio_cadence);
        CB_prio_aucun.setChecked(prio_aucun);
        Button_sono.setChecked(sono);
        // The two sound buttons always get opposite states, so exactly one of them is checked.
        Button_sono_non.setChecked(!sono);

        // Returns to MainActivity, which opened this screen.
        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Takes a View, as a click handler named in a layout does. It writes all controls in one
     * commit, so the file always matches the whole screen and not just the last click.
     */
    public void onCheckBoxClick(View view) {

        SharedPreferences params_perso = getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editeur = params_perso.edit();

        // The sensor choices are saved as three separate flags.
        editeur.putBoolean("capteur_powertape", RB_capt_powertape.isChecked());
        editeur.putBoolean("capteurs_independants", RB_capt_inde.isChecked());

        editeur.putBoolean("pas_capteurs", RB_pas_capt.isChecked());
        editeur.putBoolean("vue_heart", CB_vue_cardio.isChecked());
        editeur.putBoolean("vue_power", CB_vue_puiss.isChecked());
        editeur.putBoolean("vue_speed", CB_vue_vitesse.isChecked());
        editeur.putBoolean("vue_cadence", CB_vue_cadence.isChecked());

        // The priority choices are saved as five separate flags.
        editeur.putBoolean("prio_heart", CB_prio_cardio.isChecked());
        editeur.putBoolean("prio_speed", CB_prio_vitesse.isChecked());
        editeur.putBoolean("prio_power", CB_prio_puiss.isChecked());
        editeur.putBoolean("prio_cadence", CB_prio_cadence.isChecked());
        editeur.putBoolean("prio_null", CB_prio_aucun.isChecked());
        editeur.putBoolean("sono", Button_sono.isChecked());

        // The second put for "sono" replaces the first, so the saved value is the opposite of the
        // "non" button.
        editeur.putBoolean("sono", !Button_sono_non.isChecked());

        editeur.commit();
        // Shown after each save as confirmation.
        Toast.makeText(this, "nouvelles valeurs enregistrées ", Toast.LENGTH_SHORT).show();
    }
}
