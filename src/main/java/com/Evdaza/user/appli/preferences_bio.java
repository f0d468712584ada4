/*
 * Edits three personal values kept in params_perso.xml with number wheels: the resting heart rate,
 * the maximum heart rate and the PMA, with defaults 50, 180 and 200. Each wheel is bounded, loaded
 * with the stored value, and saves its own key at once on every change. The return button only
 * finishes the screen. Like preferences, it reads the saved session title from prefs.xml and
 * commits it back unchanged.
 */
package com.Evdaza.user.appli;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

public class preferences_bio extends Activity {

    String titre;
    Button btnRetour;
    int pma, F_max, F_rep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_bio);

        SharedPreferences prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editeur = prefs.edit();
        // The session grille keeps for idem is written back as it is.
        titre = prefs.getString("seance", null);
        editeur.putString("seance", titre);
        editeur.commit();


        SharedPreferences params_perso = getBaseContext().getSharedPreferences( "params_perso.xml", Context.MODE_PRIVATE);
        // The defaults apply until the user first turns a wheel.
        F_rep = (params_perso.getInt("fcrep", 50));
        F_max = (params_perso.getInt("fcmax", 180));
        pma = (params_perso.getInt("pma", 200));

        btnRetour = (Button) findViewById(R.id.button);
        final NumberPicker np_rep = (NumberPicker) findViewById(R.id.numberPicker2);
        final NumberPicker np_maxi = (NumberPicker) findViewById(R.id.numberPicker3);
        final NumberPicker np_pma = (NumberPicker) findViewById(R.id.numberPicker4);

        // Allowed ranges: resting 40 to 100, maximum 70 to 200, PMA 100 to 600.
        np_rep.setMinValue(40);
        np_rep.setMaxValue(100);
        np_maxi.setMinValue(70);
        np_maxi.setMaxValue(200);
        np_pma.setMinValue(100);
        np_pma.setMaxValue(600);

        // Turning a wheel past its maximum continues at its minimum, and the other way round.
        np_rep.setWrapSelectorWheel(true);
        np_maxi.setWrapSelectorWheel(true);
        np_pma.setWrapSelectorWheel(true);

        // The bounds are set before the values, so each stored value is applied within its final
        // range.
        np_rep.setValue(F_rep);
        np_maxi.setValue(F_max);
        np_pma.setValue(pma);

        np_rep.clearFocus();
        np_maxi.clearFocus();
        np_pma.clearFocus();

        // Each change of one step is saved at once with commit, under this wheel's key only. The
        // field keeps the same value.
        np_rep.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                SharedPreferences params_perso = getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE);
                SharedPreferences.Editor editeur2 = params_perso.edit();
                editeur2.putInt("fcrep", newVal);
                F_rep = newVal;
                editeur2.commit();
            }
        });

        // Saves the maximum heart rate under "fcmax" as the wheel turns.
        np_maxi.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                SharedPreferences params_perso = getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE);
                SharedPreferences.Editor editeur2 = params_perso.edit();
                editeur2.putInt("fcmax", newVal);
                F_max = newVal;
                editeur2.commit();
            }
        });

        // Saves the PMA under "pma" as the wheel turns.
        np_pma.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                SharedPreferences params_perso = getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE);
                SharedPreferences.Editor editeur2 = params_perso.edit();
                editeur2.putInt("pma", newVal);
                pma = newVal;
                editeur2.commit();
            }
        });

        // Nothing is left to save on return, since every change was already committed.
        btnRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }
}
