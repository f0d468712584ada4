package com.Evdaza.user.appli;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Opens again the last session opened, whose name grille keeps in prefs.xml under "seance".
 */
public class idem extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nom = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getString("seance", null);
        if (nom == null || !filebrowser.ouvrir(this, nom)) {
            Toast.makeText(this, "Pas de dernière séance à rouvrir dans le dossier DERNY", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
