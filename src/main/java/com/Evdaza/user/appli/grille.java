package com.Evdaza.user.appli;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;

/**
 * Session screen: shows the title, the exercises and the total duration of a session, opens it in
 * the editor, and runs every exercise its number of repetitions on the monitoring screen chosen in
 * the settings. What the screens recorded is saved to Derny/Saved when the last one ends.
 */
public class grille extends AppCompatActivity {
    /**
     * Record of the run, one line per exercise run, appended by the sensor screens.
     */
    public static String enregistrement = "";
    /**
     * Repetition being run, from 1 to the exercise's number of repetitions.
     */
    public static int numero_rep;
    String[] lignes;
    String titre;
    int nb_lignes, duree_totale, num_exo;
    TextView tv_titre, tv_duree;
    Button btnEditer, btnDemarrer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grille);
        Intent intent = getIntent();
        lignes = intent.getStringArrayExtra(MainActivity.tableau);
        nb_lignes = intent.getIntExtra("taille_tab", 0);
        titre = intent.getStringExtra("titre");

        // idem opens this session again from the name kept here.
        SharedPreferences prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editeur = prefs.edit();
        editeur.putString("seance", titre);
        editeur.commit();

        tv_titre = (TextView) findViewById(R.id.titre);
        tv_duree = (TextView) findViewById(R.id.duree);
        btnEditer = (Button) findViewById(R.id.button_editer);
        btnDemarrer = (Button) findViewById(R.id.button_demarrer);

        TableLayout tl = (TableLayout) findViewById(R.id.tableau1);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(2, 2, 2, 2);
        // The title row comes first, then one row per exercise, each of nine fields, empty ones
        // kept.
        for (int l = 0; l < nb_lignes; l++) {
            TableRow tr = new TableRow(this);
            String[] data = lignes[l].split(";", -1);
            for (int c = 0; c < 9; c++) {
                tr.addView(moniteur.generateTextView(this, data[c], layoutParams));
            }
            tl.addView(tr);
            if (l > 0) {
                duree_totale += (secondes(data[1]) + secondes(data[8])) * repetitions(l);
            }
        }
        tv_titre.setText(titre);
        tv_duree.setText("Durée totale : " + duree_totale / 60 + "mn " + duree_totale % 60 + " s");

        btnEditer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent1 = new Intent(grille.this, editeur.class);
                intent1.putExtra(MainActivity.tableau, lignes);
                intent1.putExtra("nomb_exos", nb_lignes);
                intent1.putExtra("titre_seance", titre);
                startActivity(intent1);
            }
        });

        btnDemarrer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                enregistrement = "";
                num_exo = 1;
                numero_rep = 1;
                if (num_exo < nb_lignes) lancer();
            }
        });
    }

    /**
     * Seconds of an hh:mm:ss field, minutes and seconds only as the screens count them; 0 when
     * empty.
     */
    static int secondes(String duree) {
        if (duree.equals("")) return 0;
        String[] temps = duree.split(":");
        return Integer.parseInt(temps[1]) * 60 + Integer.parseInt(temps[2]);
    }

    /**
     * Repetitions of row l, field 2: once where it is empty or 0.
     */
    int repetitions(int l) {
        String rep = lignes[l].split(";", -1)[2];
        return rep.equals("") ? 1 : Math.max(1, Integer.parseInt(rep));
    }

    /**
     * Starts the screen chosen in the settings for repetition numero_rep of row num_exo.
     */
    void lancer() {
        SharedPreferences params_perso = getSharedPreferences("params_perso.xml", Context.MODE_PRIVATE);
        Class<?> ecran = affichage_power2.class;
        if (params_perso.getBoolean("capteurs_independants", false)) ecran = connection.class;
        if (params_perso.getBoolean("pas_capteurs", false)) ecran = moniteur.class;
        String priorite = "aucun";
        if (params_perso.getBoolean("prio_heart", true)) priorite = "cardio";
        if (params_perso.getBoolean("prio_power", false)) priorite = "puiss";
        if (params_perso.getBoolean("prio_speed", false)) priorite = "vitesse";
        if (params_perso.getBoolean("prio_cadence", false)) priorite = "cadence";

        Intent intent = new Intent(this, ecran);
        intent.putExtra(MainActivity.grille, lignes);
        intent.putExtra("EXO", num_exo);
        intent.putExtra("nomb_exos", nb_lignes);
        intent.putExtra("titre_seance", titre);
        intent.putExtra("duree_seance", duree_totale);
        intent.putExtra("nombre_rep", repetitions(num_exo));
        intent.putExtra("numero_rep", numero_rep);
        intent.putExtra("F_max", params_perso.getInt("fcmax", 180));
        intent.putExtra("F_rep", params_perso.getInt("fcrep", 50));
        intent.putExtra("PMA", params_perso.getInt("pma", 200));
        intent.putExtra("priorite", priorite);
        intent.putExtra("vue_cardio", params_perso.getBoolean("vue_heart", true));
        intent.putExtra("vue_puiss", params_perso.getBoolean("vue_power", true));
        intent.putExtra("vue_vitesse", params_perso.getBoolean("vue_speed", true));
        intent.putExtra("vue_cadence", params_perso.getBoolean("vue_cadence", true));
        intent.putExtra("sono", params_perso.getBoolean("sono", false));
        startActivityForResult(intent, num_exo);
    }

    /**
     * A screen has ended: the next repetition, else the next exercise, else the record is saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (numero_rep < repetitions(num_exo)) {
            numero_rep++;
        } else {
            num_exo++;
            numero_rep = 1;
        }
        if (num_exo < nb_lignes) {
            lancer();
        } else if (!enregistrement.equals("")) {
            String nom = titre + "_" + DateFormat.format("yyyy-MM-dd_HH-mm-ss", new Date());
            try {
                com.Evdaza.user.appli.enregistrement.ecrire("Saved", nom, enregistrement);
                Toast.makeText(this, "Séance enregistrée dans Derny/Saved/" + nom, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "Séance non enregistrée : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            enregistrement = "";
        }
    }
}
