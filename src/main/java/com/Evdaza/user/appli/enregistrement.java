package com.Evdaza.user.appli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the session text that editeur sends under "TEXTE" to Derny/seances/<Nom_Fichier> on
 * external storage, says whether it was saved, and closes back to the editor.
 */
public class enregistrement extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String texte = intent.getStringExtra("TEXTE");
        String nom = intent.getStringExtra("Nom_Fichier");
        if (nom == null || nom.trim().equals("")) {
            Toast.makeText(this, "Séance non enregistrée : donnez-lui un titre", Toast.LENGTH_SHORT).show();
        } else {
            try {
                ecrire("seances", nom, texte);
                Toast.makeText(this, "Séance enregistrée : " + nom, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "Séance non enregistrée : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    /**
     * Writes texte to Derny/dossier/nom on external storage, creating the folder where needed.
     */
    static void ecrire(String dossier, String nom, String texte) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory() + "/Derny/" + dossier + "/");
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, nom));
        try {
            out.write(texte.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
