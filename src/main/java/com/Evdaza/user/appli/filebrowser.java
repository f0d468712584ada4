package com.Evdaza.user.appli;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lists the session files of Derny/seances on external storage and opens the chosen one in grille.
 */
public class filebrowser extends ListActivity {

    String[] fichiers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liste_fichiers);
        fichiers = new File(Environment.getExternalStorageDirectory() + "/Derny/seances/").list();
        if (fichiers == null) fichiers = new String[0];
        Arrays.sort(fichiers);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fichiers));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ouvrir(this, fichiers[position]);
    }

    /**
     * Reads Derny/seances/nom into a String[30] as demo does and starts grille with its lines, their
     * count and the name as title. Returns false when the file cannot be read.
     */
    static boolean ouvrir(Activity activite, String nom) {
        String[] ligne = new String[30];
        int nb_lignes = 0;
        try {
            BufferedReader buf = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory() + "/Derny/seances/" + nom));
            String Line;
            while ((Line = buf.readLine()) != null) {
                ligne[nb_lignes] = Line;
                nb_lignes++;
            }
            buf.close();
        } catch (IOException e) {
            return false;
        }
        Intent intent = new Intent(activite, grille.class);
        intent.putExtra(MainActivity.tableau, ligne);
        intent.putExtra("taille_tab", nb_lignes);
        intent.putExtra("titre", nom);
        activite.startActivity(intent);
        return true;
    }
}
