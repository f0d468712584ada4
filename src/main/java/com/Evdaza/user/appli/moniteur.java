/*
 * Shows one exercise of a training session and times it, then its recovery, then closes. The
 * Intent supplies the session's lines of semicolon-separated fields, the index of the exercise to
 * show, the session's counts and totals, the sound switch, and the maximum heart rate and PMA.
 * onCreate turns a percent target into watts or beats per minute and shows the row. It then starts
 * a Timer that ticks once a second on a background thread. Each tick moves the count of seconds,
 * updates the views through runOnUiThread, opens the recovery dialog when the exercise is over,
 * and finishes the activity when the recovery is over. The suivant button, the last tick and
 * onDestroy all lock on the same object before they touch the timer, and the timer is null once
 * one of them has stopped it.
 */
package com.Evdaza.user.appli;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Timer;
import java.util.TimerTask;

public class moniteur extends AppCompatActivity {

    final Context context = this;
    TextView Repet, Temps_Restant, TITRE, Temps_Exo, Pourcent_Freq, Comment, Freq_Card, Vitesse, Frequ_Ped, Police, tv_fmax, tv_pma;
    private EditText input1;
    Button btn_suivant;
    ProgressBar barre;
    MyTimerTask myTimerTask;
    Timer timer;
    SeekBar curseur, curseur2;
    /**
     * duree_rec is the recovery time in seconds, and dur_mls is the same time in milliseconds,
     * which the dialog's animation uses.
     */
    int taille_police1, taille_police2, frequence_cible, puissance_cible, frequ_max, pma, frequ_rep, dur_mls, duree_rec;
    /**
     * Length of the exercise in seconds, read from the minutes and seconds of the row's duration
     * field.
     */
    private int duree;
    /**
     * Every line of the session; only the line at index num_exo is parsed here.
     */
    String[] lignes;
    boolean sono;
    private MediaPlayer mediaPlayer;
    Dialog dialog;

    /**
     * Seconds counted since the timer started. Only the timer thread increments it, and the UI
     * runnables read it later.
     */
    private int tec;
    public Chronometer ch;
    public String duree_exo;
    private com.google.android.gms.common.api.GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moniteur);
        Intent intent = getIntent();
        lignes = intent.getStringArrayExtra(MainActivity.grille); // recupere la liste des exos
        int num_exo = intent.getIntExtra("EXO", 0);
        int nomb_exos = intent.getIntExtra("nomb_exos", 0);
          String titre = intent.getStringExtra("titre_seance");
        int duree_seance = intent.getIntExtra("duree_seance", 0);
        int nombre_rep = intent.getIntExtra("nombre_rep", 0);
        int num_rep = intent.getIntExtra("numero_rep", 0);
        sono = intent.getBooleanExtra("sono", false);
        frequ_max = intent.getIntExtra("F_max", 0);
        frequ_rep = intent.getIntExtra("F_rep", 0);
        pma = intent.getIntExtra("PMA", 0);

        // Converts whole seconds to minutes and seconds; for example 125 gives "2mn 5 s".
        String seance = (String.valueOf(duree_seance / 60) + "mn " + String.valueOf(duree_seance % 60) + " s");


        TITRE = (TextView) findViewById(R.id.textView1);
        Temps_Restant = (TextView) findViewById(R.id.textView4);
        Temps_Exo = (TextView) findViewById(R.id.textView5);
        Pourcent_Freq = (TextView) findViewById(R.id.textView6);
        Freq_Card = (TextView) findViewById(R.id.textView7);
        Vitesse = (TextView) findViewById(R.id.textView8);
        Frequ_Ped = (TextView) findViewById(R.id.textView9);
        Comment = (TextView) findViewById(R.id.textView10);
        btn_suivant = (Button) findViewById(R.id.suivant);
        tv_fmax = (TextView) findViewById(R.id.tv_f_max);
        tv_pma = (TextView) findViewById(R.id.tv_pma);
        Repet = (TextView) findViewById(R.id.textView11);

        mediaPlayer = MediaPlayer.create(this, R.raw.cloche);
        curseur = (SeekBar) findViewById(R.id.seekBar);
        curseur2 = (SeekBar) findViewById(R.id.seekBar2);
        // The title shows this lowered count, and the indicator row below builds the same number
        // of lights.
        nomb_exos -= 1;
        TITRE.setText ("  "+  titre + " ; "+ nomb_exos +" exercices ;   Durée totale : "+ seance + "  ");

        TableLayout tl = (TableLayout) findViewById(R.id.tableau1);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(2, 2, 2, 2);

        //******* on  decode la ligne selectionnee *******
        // The limit -1 keeps empty last fields, such as an empty comment or recovery time.
        String[] data2 = lignes[num_exo].split(";", -1);

        //*** on insere des 0 si colonnes vides ****
        if (data2[5].equals("")) {
            // Empty numeric cells become "0" so the parseInt calls below do not throw. Text that
            // is not a number still throws NumberFormatException. The row needs at least nine
            // fields, or the index 8 read fails.
            data2[5] = ("0");
        }
        if (data2[2].equals("")) {
            data2[2] = ("0");
        }
        if (data2[3].equals("")) {
            data2[3] = ("0");
        }
        if (data2[6].equals("")) {
            data2[6] = ("0");
        }
        if (data2[4].equals("")) {
            data2[4] = ("0");
        }
        // ********* CALCULE de la puissance cible ***************
        if (data2[4].contains("%")) {
            // Drops the trailing "%" and scales the PMA. For example, "75%" with a PMA of 230
            // gives 230*75/100 = 172 watts, since integer division truncates.
            data2[4] = data2[4].substring(0, data2[4].length() - 1);
            int pourcent_puissance_cible = Integer.parseInt(data2[4]);
            puissance_cible = pma * pourcent_puissance_cible / 100;

        } else {
            // Without "%", the cell is taken as watts.
            puissance_cible = Integer.parseInt(data2[4]);

        }

// ******* CALCUL de la Frequence cardiaque cible ***************
        if (data2[5].contains("%")) {       //si la cellule contient le caractere %
            data2[5] = data2[5].substring(0, data2[5].length() - 1);   //on enleve le caractere %
            int pourcent_frequence_cible = Integer.parseInt(data2[5]);
            // For example, 85% of a maximum of 180 gives 180*85/100 = 153 beats per minute.
            frequence_cible = frequ_max * pourcent_frequence_cible / 100;
        } else {
            frequence_cible = Integer.parseInt(data2[5]);
        }
        // on insere des "0" si colonnes vides
        if (data2[8].equals("")) {
            // An empty recovery becomes zero seconds. The last tick then ends the screen at tec ==
            // duree, before the tec == duree + 1 check, so the bell and the dialog never appear.
            data2[8] = ("00:00:00");
        }

        if (data2[1].equals("")) {
            // An empty duration gives duree = 0, so the screen closes after the first tick plus
            // the recovery.
            data2[1] = ("00:00:00");
        }

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));


        tl.addView(tr, layoutParams);

        duree_exo = data2[1];    //attention c'est le tableau d'exos  ####
        String[] temps = duree_exo.split(":");
        // The time must have three colon-separated parts, and only the minutes and seconds are
        // counted. For example, "00:02:30" gives 2*60 + 30 = 150 seconds.
        duree = Integer.parseInt(temps[1])*60 + Integer.parseInt(temps[2]);

        String[] tempsR = data2[8].split(":");
        // The recovery field is read the same way; for example, "00:00:30" gives 30.
        duree_rec = Integer.parseInt(tempsR[1])*60 + Integer.parseInt(tempsR[2]);
        Temps_Exo.setText("  Durée : " + temps[1] + " mn " + temps[2] + " sec ");
        Pourcent_Freq.setText("Puissance cible: \n" + puissance_cible +" watts ");
        Freq_Card.setText("Fréqu. Cardiaque cible : \n" + frequence_cible + " pls/min ");
        Vitesse.setText(" Vitesse  cible: " + data2[3] + " km/h  ");
        Frequ_Ped.setText("Cadence cible: " + data2[6] + " rpm   ");
        Comment.setText( " > " + data2[7] + " < ");
        tv_fmax.setText("Fréquence cardiaque maxi : \n" + frequ_max + " pls/mn");
        tv_pma.setText("Puissance maximale aérobique  :  \n" + pma + " watts");
        Repet.setText("Exercice N° " + num_exo + ";   Répétition N° " + num_rep + " sur " + nombre_rep);
        // Font sizes persist across sessions in prefs.xml as bar positions, with a default of 20
        // when none is saved; the texts take the position plus 5, as the bars give them.
        SharedPreferences prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        taille_police1 = prefs.getInt("taillepolice1", 20);
        taille_police2 = prefs.getInt("taillepolice2", 20);
        Vitesse.setTextSize(taille_police1 + 5);
        Comment.setTextSize(taille_police1 + 5);
        Frequ_Ped.setTextSize(taille_police1 + 5);
        Pourcent_Freq.setTextSize(taille_police2 + 5);
        Freq_Card.setTextSize(taille_police2 + 5);

        // The bars are positioned before their listeners are attached, so restoring them does not
        // write the preferences back.
        curseur.setProgress(taille_police1);
        curseur2.setProgress(taille_police2);

        // Lights for earlier exercises are green and the rest are red. For example, with num_exo 2
        // and five exercises after the decrement, the row shows two green lights and three red
        // ones.
        for (int i = 0; i < nomb_exos; i++) {      //cree les voyants affichant les exercices deja faits

            //insère les vues
            if (i < num_exo) {
                tr.addView(generateImageView("", layoutParams));             //réalisés
            } else {
                tr.addView(generateImageView2("", layoutParams));            //non faits
            }

        }
        btn_suivant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The timer is null once the task has finished, so a click after that does
                // nothing. The lock keeps the click apart from the task's last tick.
                synchronized (context) {
                    if (timer != null) {
                        // Setting the timer to null under the lock means the task's end check sees
                        // no timer, so finish() is not called a second time.
                        timer.cancel();
                        timer = null;
                        ch.stop();
                        finish();

                    }
                }
            }
        });

        curseur.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                        // The bar's position plus 5 is the text size in sp; for example, position
                        // 20 gives 25.
                        progressValue += 5;
                        Vitesse.setTextSize(progressValue);
                        Comment.setTextSize(progressValue);
                        Frequ_Ped.setTextSize(progressValue);
                        // The bar position itself is saved, without the offset, so the next
                        // onCreate can restore the bar and add 5 again. commit writes
                        // synchronously on every move of the bar.
                        taille_police1 = progressValue - 5;
                        SharedPreferences prefs =    moniteur.this.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editeur = prefs.edit();
                        editeur.putInt("taillepolice1", taille_police1);
                        editeur.commit();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );
        curseur2.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                        // Same offset for the second group of texts, the power and heart rate
                        // targets.
                        progressValue += 5;
                        Pourcent_Freq.setTextSize(progressValue);
                        Freq_Card.setTextSize(progressValue);
                        taille_police2 = progressValue - 5;
                        SharedPreferences prefs = (moniteur.this).getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editeur = prefs.edit();
                        editeur.putInt("taillepolice2", taille_police2);
                        editeur.commit();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );


        ch = (Chronometer) findViewById(R.id.chronometer);
        barre = (ProgressBar) findViewById(R.id.progressBar1);
        barre.setVisibility(View.VISIBLE);
        if (timer != null) {    //au cas ou il y aurait deja un timer
            timer.cancel();
        }
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // The first tick comes one second after start and then every second. run() executes on the
        // Timer's own thread, which is why every view change goes through runOnUiThread.
        timer.schedule(myTimerTask, 1000, 1000);
        ch.setBase(SystemClock.elapsedRealtime()); //compte à partir de cette heure de départ et non de 00.00.00
        ch.start();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Leaving the screen stops the ticks, closes the recovery dialog and frees the bell.
     */
    @Override
    protected void onDestroy() {
        // Uses the same lock as the button and the last tick, so cancelling here cannot overlap
        // their end of screen.
        synchronized (context) {
            if (timer != null) timer.cancel();
        }
        if (dialog != null) dialog.dismiss();
        mediaPlayer.release();
        super.onDestroy();
    }

    public static TextView generateTextView(Context context, String texte, TableRow.LayoutParams ly) {
        TextView result = new TextView(context);
        result.setBackgroundColor(Color.WHITE);
        result.setTextColor(Color.DKGRAY);
        result.setGravity(Gravity.CENTER);
        result.setTextSize(15);
        result.setPadding(4, 2, 8, 2);
        result.setText(texte);
        result.setLayoutParams(ly);
        return result;
    }

    /**
     * Builds a green light for an exercise already done; the layout parameters are shared by every
     * cell.
     */
    public ImageView generateImageView(String texte, TableRow.LayoutParams ly) {

        ImageView result = new ImageView(this);
        result.setImageDrawable(getResources().getDrawable(R.drawable.med_bouton_vert));
        result.setPadding(2, 2, 2, 2);
        result.setLayoutParams(ly);

        return result;
    }

    /**
     * Builds a red light for an exercise not done yet.
     */
    public ImageView generateImageView2(String texte, TableRow.LayoutParams ly) {

        ImageView result = new ImageView(this);
        result.setImageDrawable(getResources().getDrawable(R.drawable.med_bouton_rouge));
        result.setPadding(2, 2, 2, 2);
        result.setLayoutParams(ly);

        return result;
    }

    //*****debut du timer*******
    class MyTimerTask extends TimerTask {
        /**
         * One tick: count a second, start the recovery phase once, refresh the countdown, then end
         * the screen after the recovery.
         */
        @Override
        public void run() {
            tec = tec + 1;

            int dureeMax = duree;
            barre.setMax(dureeMax);
            // A final copy of this tick's count, because tec may have moved on by the time the UI
            // thread runs the runnable.
            final int cran = tec;

            // True on exactly one tick, the first second after the exercise. For example, with
            // duree 150 that tick is tec 151.
            if (tec == (dureeMax) + 1) {
                if (sono) mediaPlayer.start();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Building and showing a Dialog has to happen on the UI thread, so this
                        // runs inside runOnUiThread.
                        dur_mls =  duree_rec * 1000;
                        dialog = new Dialog(context);
                        dialog.setContentView(R.layout.dialog_recup);
                        dialog.setTitle("Intervalle de récupération");
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        final TextView text = (TextView) dialog.findViewById(R.id.Recup);
                        text.setText("Récupération : "+ duree_rec + " secondes ");
                        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar_R);
                        progressBar.getBackground().setAlpha(100);
                        dur_mls = duree_rec * 1000;      //en millisecondes

                        // The dialog's bar runs from 0 to 500 over the recovery time; for example,
                        // 30 seconds of recovery gives a 30000 ms animation.
                        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
                        animation.setDuration(dur_mls);
                        animation.start();
                    }
                });

            }
            runOnUiThread(new Runnable() {   //actualise le temps restant et movement progrs-bar
                @Override
                public void run() {
                    // Remaining exercise time; for example, duree 150 and tec 10 give 140, shown
                    // as "2mn 20 s".
                    int TR = duree - tec; //temps restant
                    String temps_restant = String.valueOf(TR / 60) + "mn " + String.valueOf(TR % 60) + " s  ";
                    Temps_Restant.setTextColor(Color.parseColor("#0000FF"));
                    Temps_Restant.setText(" - " + temps_restant);
                    // During recovery, cran goes past the bar's maximum, and ProgressBar clamps
                    // the value there.
                    barre.setProgress(cran);
                }
            });

            // Fin duree exo et recup, unless a click on suivant has already ended the screen
            synchronized (context) {
                // Ends after the exercise plus its recovery; for example, 150 + 30 ends on the
                // 180th tick.
                if (tec == duree + duree_rec && timer != null) {
                    timer.cancel();
                    timer = null;
                    tec = 0; // par sécu
                    ch.stop();
                    finish();
                }
            }
        }
    }

}
