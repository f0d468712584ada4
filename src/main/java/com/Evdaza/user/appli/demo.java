/*
 * Reads the raw resource demo line by line into a 30-slot array and at once opens grille with
 * those lines, their count and the title "demo". The work ends with startActivity in onCreate.
 */
package com.Evdaza.user.appli;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class demo  extends ListActivity {

    public static final String tableau = null;
    TextView tv;
    /**
     * Holds at most 30 lines; a longer resource would overflow the array.
     */
    String[] ligne=new String[30];
    private String path;
    int num_li;
    int nb_lignes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liste_fichiers);

        String fichier = "demo";

        try {
            InputStream is = getResources().openRawResource(R.raw.demo);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            String Line= new String();
            int num_li = 0;
            while ((Line = buf.readLine()) != null) {
                ligne[num_li]=Line;
                num_li++;
            }
            buf.close();
            // If reading fails, a toast shows the message and nb_lignes stays 0, yet grille is
            // still started with that count.
            nb_lignes=num_li;
        }catch( FileNotFoundException e ) {
            Toast.makeText(getBaseContext(), e.getMessage(),
                    Toast.LENGTH_SHORT).show();

        }catch( IOException e ) { Toast.makeText(getBaseContext(), e.getMessage(),
                Toast.LENGTH_SHORT).show();  }

        Intent intent = new Intent(this, grille.class);
        // tableau is null here too, the same key that MainActivity.tableau gives.
        intent.putExtra(tableau,  ligne);
        intent.putExtra("taille_tab",  nb_lignes);
        intent.putExtra("titre", fichier);
        startActivity(intent);


    }}
