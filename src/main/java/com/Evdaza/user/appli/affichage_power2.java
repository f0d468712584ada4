package com.Evdaza.user.appli;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Monitoring screen for one exercise of a session. It shows the targets from lignes[num_exo] and
 * live heart rate, power, speed and cadence from ANT+ sensors. It also compares the runner against
 * a derny pace, then runs a recovery pause and appends the exercise's samples to
 * grille.enregistrement before finishing.
 */
public class affichage_power2 extends AppCompatActivity {
    final Context context = this;
    Dialog dialog;
    Button btnCancel;
    Button btn_suivant, btn_precedent, btn_refaire;
    ImageView btn_cadence, btn_cadence2;
    Timer timer;
    MyTimerTask myTimerTask;
    public  String duree_exo;
    //DONNEES DERNY:
    int cardio_val,pourcent_FCmax, pourcent_FC_effort, mesure_RPM, degre_pente;
    double speed_capt, distance_parcourue;
    int speedint;
    int ecart, cadence_cible, duree_rec, puls_old, nombre_rep, i, nomb_exos, vitesse_cible,puissance_cible,
            frequence_cible, frequ_max, frequ_rep, distance_course, pma, mesure_watts, dur_mls;
    TextView titre_recup, txt_recup;
    // engin de mesure de vitesse
    AntPlusBikeSpeedDistancePcc bsdPcc = null;
    PccReleaseHandle<AntPlusBikeSpeedDistancePcc> bsdReleaseHandle = null;
    /**
     * Wheel circumference used to turn the power meter's wheel revolutions into speed and
     * distance.
     */
    BigDecimal wheelCircumferenceInMeters = new BigDecimal("2.07");
    // engin de mesure de puissance
    AntPlusBikePowerPcc pwrPcc = null;
    PccReleaseHandle<AntPlusBikePowerPcc> PccreleaseHandle = null;
    // engin de mesure de frequence cardiaque
    AntPlusHeartRatePcc hrPcc = null;
    protected PccReleaseHandle<AntPlusHeartRatePcc> releaseHandle = null;

    // menu 1
    TextView TITRE, Temps_Restant, Temps_Exo, Freq_Card;
    TextView Vitesse, Repet, Frequ_Ped, Cadence_ped, Pourcent_Freq, Pourcent_Freq_max, Police, Comment, cardio, cardio2,
            puissance,pente;
    ProgressBar barre,bar_power,bar_recup;
    ProgressBar bar_speed;
    // menu 2
    private int tec;
    // menu 3
    SeekBar curseur, curseur2, reglage_pente, bar_distanceD, bar_distanceC;
    int taille_police2, taille_police1, recul;
    TextView tv_PMA, distance_a_parcourir, tv_ecart, tv_p_cible;
    private MediaPlayer cloche, klaxon;
    private EditText input1;
    boolean  sono,vue_cardio,vue_puiss,vue_vitesse,vue_cadence;
    LinearLayout layout_recup,layout_pente;
    // menu 4 : sauvegarde du résultat; sert à créer la variable "Save_Data" dans ce fichier. le record est enregistré exo par exo.
    String save_Data, L_principal, save_cibles;//ajout "cible" pour distanguer ces données des précédentes.

    // compteur
    public Chronometer ch;
    private int duree;

    //liens primaires
    String[] lignes;//liaison buffer vers le fichier à décomposer
    String titre;
    int num_exo, num_rep; //numero d'exercice à afficher
    private int tps_recup;

    /**
     * Binds the views, starts the chronometer and the one-second timer, reads the session extras
     * and restores the saved font sizes and slope. The font sizes are set once the listeners that
     * apply them are attached.
     */
    protected void showDataDisplay() {
        btnCancel = (Button) findViewById(R.id.suivant);
        btn_cadence2 = (ImageView) findViewById(R.id.button_image_green);
        btn_suivant = (Button)findViewById(R.id.suivant);
        btn_precedent = (Button)findViewById(R.id.precedent);
        btn_refaire = (Button)findViewById(R.id.refaire);
        ch = (Chronometer) findViewById(R.id.chronometer);
        barre = (ProgressBar) findViewById(R.id.progressBar1);
        barre.setVisibility(View.VISIBLE);
        ch.setBase(SystemClock.elapsedRealtime());
        ch.start();
        // bouton suivant (saute un exo)
        btn_suivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the exercise ends the timer is already null and the activity is finishing,
                // so a late click does nothing. The lock keeps the click apart from the last tick.
                synchronized (context) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        ch.stop();
                        finish();
                    }
                }

            }
        });
        //bouton "précédent" (revient à l'exercice précédent)
        btn_precedent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recul=1;
                precedent();
            }
        });

        //bouton "refaire" (reprend depuis le début )
        btn_refaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same timer keeps running. Resetting tec restarts the countdown at the next
                // tick, the runner's distance and the samples start again, and parametres reloads
                // the same exercise.
                ch.stop();
                ch.setBase(SystemClock.elapsedRealtime());
                tec = 0;
                distance_parcourue = 20;
                save_Data = "";
                ch.start();
                parametres();


        }
        });

        btn_cadence2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //définition du minuteur : un passage par seconde
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // First tick after 1 s, then one per second on the Timer's own thread. tec counts these
        // ticks, and text updates in the task are posted with runOnUiThread.
        timer.schedule(myTimerTask, 1000, 1000);


        // récupération des données de MainActivity  :
        Intent intent = getIntent(); // récupération des données. Cet appel utilisera intent pour rappeler les données
        lignes = intent.getStringArrayExtra(MainActivity.grille); // les données sont stockées dans ce tableau.
        num_exo = intent.getIntExtra("EXO", 0);// EXO : etiquette partagée entre les deux menus
        nomb_exos = intent.getIntExtra("nomb_exos", 0); //idem
        titre = intent.getStringExtra("titre_seance"); //idem
        int duree_seance = intent.getIntExtra("duree_seance",0); //idem

        nombre_rep =  intent.getIntExtra("nombre_rep",0); //idem
        num_rep =  intent.getIntExtra("numero_rep",0); //idem
        frequ_max = intent.getIntExtra("F_max", 0);//idem
        frequ_rep = intent.getIntExtra("F_rep", 0);//idem
        pma = intent.getIntExtra("PMA", 0);//idem
        intent.getStringExtra("priorite");//priorité donnée au paramêtre à afficher: cardio, puiss, vitesse, cadence

        vue_cardio = intent.getBooleanExtra("vue_cardio",false);//quelles données seront affichées?
        vue_puiss = intent.getBooleanExtra("vue_puiss",true);//
        vue_vitesse = intent.getBooleanExtra("vue_vitesse",true);//
        vue_cadence = intent.getBooleanExtra("vue_cadence",true);//

        L_principal = intent.getStringExtra("priorite");//paramètre à mettre en évidence
        sono =  intent.getBooleanExtra("sono",false);

        //Mis en forme : minutes et secondes à partir de la donnée en  secondes:
        String seance = String.valueOf(duree_seance/60) + "mn " +String.valueOf(duree_seance%60) + " s";

        //définition des zones à afficher:
        TITRE = (TextView)findViewById(R.id.textView1);
        Temps_Restant = (TextView) findViewById(R.id.textView4);
        Temps_Exo = (TextView) findViewById(R.id.textView5);
        Pourcent_Freq = (TextView) findViewById(R.id.textView6);
        Pourcent_Freq_max = (TextView) findViewById(R.id.textView15);
        Freq_Card = (TextView) findViewById(R.id.textView7);//objectif cardio
        Vitesse = (TextView) findViewById(R.id.textView8);
        bar_speed = (ProgressBar) findViewById(R.id.progressBar2);
        bar_power = (ProgressBar)findViewById(R.id.Bar_puissance);
        Frequ_Ped = (TextView) findViewById(R.id.textView9);
        Cadence_ped = (TextView) findViewById(R.id.textView19);
        btn_cadence = (ImageView) findViewById(R.id.button_image_green);
        Comment = (TextView) findViewById(R.id.textView10);
        txt_recup = (TextView)findViewById(R.id.Recup);
        titre_recup = (TextView)findViewById(R.id.titre_recup);

        cardio2 = (TextView) findViewById(R.id.textView16);//affichage vitesse mesurée
        Repet = (TextView) findViewById(R.id.textView11);

        // sons:
        cloche = MediaPlayer.create(this, R.raw.cloche);
        klaxon= MediaPlayer.create(this, R.raw.klaxon);

        // affichage des curseurs, derny, etc....
        curseur = (SeekBar) findViewById(R.id.seekBar);//barres de réglage de police d'écriture pour cadence
        curseur2 = (SeekBar) findViewById(R.id.seekBar2);//réglage differé carrdio
        reglage_pente = (SeekBar)findViewById(R.id.reglage_pente);//réglage de la pente pour la vue du  derny.
        bar_distanceD = (SeekBar) findViewById(R.id.distance_derny);//barre de distance pour derny.
        bar_distanceC = (SeekBar) findViewById(R.id.distance_coureur);//barre de distance pour le coureur.
        distance_a_parcourir = (TextView)findViewById(R.id.textView24);//marquage à droite de la barre distance
        tv_ecart = (TextView)findViewById(R.id.ecart);
        pente = (TextView)findViewById(R.id.textView20);
        puissance = (TextView) findViewById(R.id.textView21);//recevra les données de bike power
        tv_PMA = (TextView)findViewById(R.id.textView27);
        tv_p_cible = (TextView)findViewById(R.id.textView29);

        LinearLayout  L_cardio = (LinearLayout)findViewById(R.id.layout_graphe);
        LinearLayout L_puiss = (LinearLayout)findViewById(R.id.layout_puissance);
        LinearLayout L_vitesse = (LinearLayout)findViewById(R.id.layout_vitesse);
        LinearLayout L_cadence = (LinearLayout)findViewById(R.id.layout_cadence);
        RelativeLayout L_derny = (RelativeLayout)findViewById(R.id.layout_derny);
        LinearLayout layout_pente = (LinearLayout)findViewById(R.id.L_pente);
         //affichage selon préférence
       btn_cadence.setVisibility(View.GONE);

      //on n'affiche pas tous les modules d'affichage, selon l'inititialisation:
        if (vue_cardio == false) {L_cardio.setVisibility(View.GONE);}
        if (vue_puiss == false) {L_puiss.setVisibility(View.GONE);}
        // Hiding the speed view also hides the derny comparison, which depends on speed.
        if (vue_vitesse == false) {L_vitesse.setVisibility(View.GONE); L_derny.setVisibility(View.GONE);}
        if (vue_cadence == false) {L_cadence.setVisibility(View.GONE);}

         //On met en évidence le paramètre le + important:
        if (L_principal.equals("cardio")) {L_cardio.setBackgroundResource(R.drawable.layout_first);}
        if (L_principal.equals("puiss")) {L_puiss.setBackgroundResource(R.drawable.layout_first);}
        if (L_principal.equals("vitesse")) {L_vitesse.setBackgroundResource(R.drawable.layout_first);}
        if (L_principal.equals("cadence")) {L_cadence.setBackgroundResource(R.drawable.layout_first);}


        layout_pente.setVisibility(View.GONE);
        //on chope la taille de la police et autres préférences dans le fichier XML
        SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
        taille_police1 = prefs.getInt("taillepolice1", 5);
        taille_police2 = prefs.getInt("taillepolice2", 20);
        degre_pente = prefs.getInt("pente",5);
        pente.setText("pente virtuelle : "+ degre_pente +" %");
        // The slope listener is attached further down, so setting the progress here does not write
        // the pente preference back.
        reglage_pente.setProgress(degre_pente);

        //initialisation d'un point de départ pour la mesure de distance Coureur en vue Derny
        nomb_exos = nomb_exos - 1;
        // Head start for the runner, which makes ecart begin around -20 m.
        distance_parcourue = 20;//Le coureur part légèrement avant le point de départ.
        save_Data=""; // création de la variable String en début de séquence....

        //affichage des items ci dessus selon la séance et les réglages d'affichage.
        cardio = (TextView) findViewById(R.id.textView14);

        TITRE.setText("  "+ titre +" ; " + nomb_exos + " exercices ;"+"   Durée totale : "+seance+"  " );


        //bouton first : pour agir sur la taille de titre secondaire:
        curseur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

           public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // The displayed size is progress + 5 sp, but the stored preference is the raw
                // progress value.
                Frequ_Ped.setTextSize(progressValue + 5);
                cardio2.setTextSize(progressValue+5);
                puissance.setTextSize(progressValue+5);//données puissance instantannée.
                taille_police1 = progressValue;
                // rappel du fichier xml pour y modifier la taille de police1:
                SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
                SharedPreferences.Editor editeur = prefs.edit();
                editeur.putInt("taillepolice1", taille_police1);
                // commit() writes synchronously on every step of the bar.
                editeur.commit();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //bouton second : curseur2 pour agir sur la taille de la police primaire
        curseur2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar2, int progressValue2, boolean fromUser2) {

                cardio.setTextSize(progressValue2 + 5);
                taille_police2 = progressValue2;
                // rappel du fichier xml pour y modifier la taille de police2:
                SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
                SharedPreferences.Editor editeur = prefs.edit();
                editeur.putInt("taillepolice2", taille_police2);
                editeur.commit();

            }

            public void onStartTrackingTouch(SeekBar seekBar2) {
            }

            public void onStopTrackingTouch(SeekBar seekBar2) {
            }
        });


        //bouton reglage_pente : pour agir sur la pente virtuelle
        //on enregistre également le réglage de pente pour le prochain exo.
        reglage_pente.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar reglage_pente, int progressValue2, boolean fromUser2) {
                degre_pente = progressValue2;
                pente.setText("pente virtuelle : "+ degre_pente +" %");
                // rappel du fichier xml pour y modifier la pente:
                SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
                SharedPreferences.Editor editeur = prefs.edit();
                editeur.putInt("pente", degre_pente);
                editeur.commit();

            }

            public void onStartTrackingTouch(SeekBar reglage_pente) {
            }

            public void onStopTrackingTouch(SeekBar reglage_pente) {
            }
        });

        // The saved sizes reach the texts through the listeners above.
        curseur.setProgress(taille_police1);
        curseur2.setProgress(taille_police2);

    }

//PARTIE 2: création du menu (grâce aux données renseignées  du menu 1
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecran_monitoring);
        // showDataDisplay must run first: it reads lignes, pma, frequ_max and the vue_* flags that
        // parametres and the sensor requests below depend on.
        showDataDisplay();//cette méthode nous indique les zones de texte, les données à faire afficher,
        // et les boutons à rendre fonctionnels
        parametres(); // lit le numero d'exo,initialise l'affichage des exos,puis créée la zone de sauvegarde (save cible)
        // Heart-rate access is only requested when vue_cardio is set, and power access only when
        // vue_puiss is set; otherwise the measured values stay at 0.
        handleReset();//   activation du capteur cardiaque
        resetPcc4();
    }

    @Override
    protected void onDestroy() {
        // Releases the plugin handles so the sensors are freed when the screen goes away, stops
        // the ticks, closes the recovery dialog and frees the sounds.
        if(PccreleaseHandle != null)
            PccreleaseHandle.close();
        if(releaseHandle != null)
            releaseHandle.close();
        synchronized (context) {
            if (timer != null) timer.cancel();
        }
        if (dialog != null) dialog.dismiss();
        cloche.release();
        klaxon.release();
        super.onDestroy();
    }

 //fonction permettant de placer les voyants verts pour les exercices déjà traités:

    public ImageView generateImageView(String texte, TableRow.LayoutParams ly) {
        ImageView result = new ImageView(this);
        result.setImageDrawable(getResources().getDrawable(R.drawable.med_bouton_vert));
        result.setPadding(2, 2, 2, 2);
        result.setLayoutParams(ly);
        return result;
    }

    //... et rouges pour ceux à venir

    public ImageView generateImageView2(String texte, TableRow.LayoutParams ly) {
        ImageView result = new ImageView(this);
        result.setImageDrawable(getResources().getDrawable(R.drawable.med_bouton_rouge));
        result.setPadding(2, 2, 2, 2);
        result.setLayoutParams(ly);
        return result;
    }

    //FONCTION graphique: dessinne les graphiques de synthèse.
    protected   void graphe(){

        // One call per heart-rate event, so the x axis counts events, not seconds. This is the
        // field i; the loop in allumage_voyants uses its own local i and leaves it alone.
        i++; // abscisse du point courant
        GraphView graph = (GraphView) findViewById(R.id.graph);
        // set manual X bounds
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
    graph.getViewport().setMaxX(30);
        // set manual Y bounds
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(45);
        graph.getViewport().setMaxY(200); // 200 est une limite  de sécurité raisonnable.

      //initialisation du graphique synthèse (tous les 30 points)
        if (i%30<1) {
            // i reaches 30 on the 30th point. It restarts at 1 so the next segment runs from x 0
            // (puls_old) to x 1. Clearing the graph also removes the target line, which is added
            // again below.
            i = 1;
            graph.removeAllSeries(); //nouvelle page  graphique
        }

        // activate horizontal scrolling
       graph.getViewport().setScrollable(true); // enables horizontal scrolling
        LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(new DataPoint[] {
                new DataPoint(i-1, puls_old),
                new DataPoint(i, cardio_val)
        });

    series.setColor(Color.BLUE);
    series.setThickness(4);
    graph.addSeries(series);
    // With integers the three bands do not overlap. For a 150 target, 145 or less is yellow, 146
    // to 154 is green and 155 or more is red.
    if (cardio_val < frequence_cible - 4) {
        series.setColor(Color.YELLOW); series.setThickness(6);}

    if (cardio_val > frequence_cible-5 && cardio_val < frequence_cible+5) {
        series.setColor(Color.GREEN); series.setThickness(8);}
    if (cardio_val > frequence_cible +4) {
        series.setColor(Color.RED); series.setThickness(6);}

     //on affiche la ligne  des consignes cardio:

    LineGraphSeries<DataPoint> series2 = new LineGraphSeries<DataPoint>(new DataPoint[] {
                new DataPoint(0, frequence_cible),
                new DataPoint(30, frequence_cible)
        });
   series2.setColor(Color.WHITE);
   series2.setThickness(3);
   graph.addSeries(series2);



  puls_old = cardio_val;
    }


    //FONCTION: acquisition des données de l'exo, ce qui permet d'indiquer les performances attendues.

    protected void parametres (){

    // Everything here touches views. Called from onCreate or a click, it is already on the UI
    // thread, so the runnable runs at once.
    runOnUiThread(new Runnable() {
        @Override
        public void run() {
            //gestion de la tablette de voyants:
            allumage_voyants();
            // Fields by index: 1 duration, 2 distance, 3 speed, 4 power, 5 heart rate, 6 cadence,
            // 7 comment, 8 recovery, empty last fields kept. Empty numeric fields are set to "0"
            // before parsing.
            String[] Data2 = lignes[num_exo].split(";", -1);//décomposition des données précédement rassemblées
            if (Data2[5].equals("")) Data2[5]="0"; //fréquence cardiaque cible
            if (Data2[2].equals("")) Data2[2]="0"; //distance
            if (Data2[3].equals("")) Data2[3]="0"; //vitesse cible
            if (Data2[6].equals("")) Data2[6]="0"; //cadence cible
            if (Data2[4].equals("")) Data2[4]="0"; //puissance

            //chope les puissances et freq sous forme  de %
            if (Data2[4].contains("%")){//puissance en %?
                Data2[4] = Data2[4].substring(0, Data2[4].length() - 1);//on extrait la donnée num de % et la convertit en entier
                int pourcent_puissance_cible = Integer.parseInt(Data2[4]);//conversion en entier
                // Percent of PMA in integer arithmetic: "75%" with pma 400 gives 300 W. With pma
                // 0, any percentage gives 0.
                puissance_cible = pma*pourcent_puissance_cible/100;
            }else{puissance_cible = Integer.parseInt(Data2[4]);}

            if (Data2[5].contains("%")){
                Data2[5] = Data2[5].substring(0, Data2[5].length() - 1);
                int pourcent_frequence_cible = Integer.parseInt(Data2[5]);
                // "80%" with frequ_max 190 gives 152 bpm, rounded down.
                frequence_cible = frequ_max*pourcent_frequence_cible/100;
            }else{frequence_cible = Integer.parseInt(Data2[5]);
            }
            if (Data2[8].equals("")) Data2[8]="00:00:00";//temps de récupération
            if (Data2[1].equals("")) Data2[1]="00:00:00";


            duree_exo = Data2[1]; // durée de l'exercice (H : mn : sec)
            cadence_cible = Integer.parseInt(Data2[6]);//CADENCE CIBLE DERNY.

            //définition de la durée de l'effort
            String[] temps = duree_exo.split(":");               //     (H : mn : sec)
            // Only the minute and second fields count: "00:05:30" gives 330 s. The string needs at
            // least three ':'-separated parts.
            duree = Integer.parseInt(temps[1])*60+ Integer.parseInt(temps[2]);//   Durée évaluée en secondes


            //on fait la même chose pour le temps de récupération: on veut connaître ce temps en secondes
            String[] temps_rec = Data2[8].split(":");
            // Same layout as the duration: "00:01:00" gives 60 s of recovery after the effort.
            duree_rec = Integer.parseInt(temps_rec[1]) * 60 + Integer.parseInt(temps_rec[2]);   //   Durée évaluée en secondes

            Temps_Exo.setText(" Durée de l'exercice : " + temps[1] + " mn " + temps[2] + " sec ");  //suppression des ":"

            //fréquences cardiaques:
            Freq_Card.setText("  FC cible : " + frequence_cible + " pls/min ");//cardio: ENTIER


            Vitesse.setText(" Vitesse cible: " + Data2[3] + " km/h  "); //idem
            // The speed field must be a whole number for parseInt.
            vitesse_cible = Integer.parseInt(Data2[3]);

            // Integer arithmetic, converted to whole metres last: 30 km/h for a 600 s exercise
            // gives 5000 m. The derny bar counts the same way, so it reaches this maximum exactly
            // at tec == duree.
            distance_course = vitesse_cible*1000*duree/3600; // l'objectif du coureur est de parcourir cette distance en un temps limité
            distance_a_parcourir.setText(distance_course+"  mètres");

            bar_distanceD.setMax(distance_course);//FIXE la borne maxi de la barre distance
            bar_distanceC.setMax(distance_course);

            Frequ_Ped.setText("Cadence cible: " + Data2[6] + " rpm   ");//idem
            Comment.setText(" > " + Data2[7] + " < ");
            tv_PMA.setText(" PMA : " + pma + " W");
            tv_p_cible.setText("P. cible : " + puissance_cible + " W");
            Repet.setText("Exercice N° "+num_exo+";   Répétition N° "+num_rep+ " sur " +nombre_rep);

            // mémorisation des cibles pour enregistrement vers le fichier sauvegarde, en fin de séance.
            save_cibles = (frequence_cible + ","+puissance_cible+","+Data2[3]+","+Data2[6]+","+frequ_max+","+pma);//ajout "cible" pour distanguer ces données des précédentes.

        }

    });
}

    //fonction logeant les fréquences cardiaques à afficher pour l'écran:

    public void subscribeToHrEvents()
    {
        hrPcc.subscribeHeartRateDataEvent(new AntPlusHeartRatePcc.IHeartRateDataReceiver() {
            @Override
            public void onNewHeartRateData(final long estTimestamp,
                                           final EnumSet<EventFlag> eventFlags, final int computedHeartRate,
                                           final long heartBeatCount,
                                           final BigDecimal heartBeatEventTime,
                                           final AntPlusHeartRatePcc.DataState dataState)
            {
                // A "*" marks readings the plugin flags as ZERO_DETECTED.
                final String textHeartRate = String.valueOf(computedHeartRate)
                        + (AntPlusHeartRatePcc.DataState.ZERO_DETECTED
                        .equals(dataState) ? "*" : "");

                // Written on the plugin callback thread and read by the timer task and by graphe.
                cardio_val = computedHeartRate;
               runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        cardio.setText(" Fr. cardiaque mesurée : " + textHeartRate + " pls/min ");

                      graphe();
                      }
               });
            }
        });}

    //activation de l'engin cardio:
    protected void requestAccessToPcc()
    {
        releaseHandle = AntPlusHeartRatePcc.requestAccess(this, this, base_IPluginAccessResultReceiver,base_IDeviceStateChangeReceiver);
    }
    //nettoyage avant une nouvelle requête d'accès:

    protected void handleReset()
    {

        // Closing the previous handle first keeps at most one heart-rate access open.
        if(releaseHandle != null)
        {
            releaseHandle.close();
        }
        if(vue_cardio == true)                {
            requestAccessToPcc();
        }
    }
    protected AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>
            base_IPluginAccessResultReceiver = new AntPluginPcc
            .IPluginAccessResultReceiver<AntPlusHeartRatePcc>()
    {

        @Override
        public void onResultReceived(AntPlusHeartRatePcc result,
                                     RequestAccessResult resultCode, DeviceState initialDeviceState)
        {
            switch(resultCode)
            {
                case SUCCESS:
                    hrPcc = result;

                    subscribeToHrEvents();

                    break;

                default:
                    Toast.makeText(affichage_power2.this,"Pas de connexion avec le capteur cardiaque ",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    protected AntPluginPcc.IDeviceStateChangeReceiver base_IDeviceStateChangeReceiver =
            new AntPluginPcc.IDeviceStateChangeReceiver()
            {
                @Override
                public void onDeviceStateChange(final DeviceState newDeviceState)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {

                        }
                    });
                }
            };

    //fonction logeant les vitesse, RPM et puissance à afficher pour l'écran:

    //appel du capteur de puissance
    private AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikePowerPcc> mResultReceiver4 =
            new AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikePowerPcc>()
            {
                @Override
                public void onResultReceived(
                        AntPlusBikePowerPcc result, RequestAccessResult resultCode,
                        DeviceState initialDeviceState)
                {
                    switch(resultCode)
                    {
                        case SUCCESS:
                            pwrPcc = result;
                            subscribeToEvents();
                            break;
                        default:
                            Toast.makeText(affichage_power2.this,
                                    "Unrecognized result: " + resultCode,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                private void subscribeToEvents()
                {
                    pwrPcc.subscribeCalculatedPowerEvent(new AntPlusBikePowerPcc.ICalculatedPowerReceiver()

                    {
                        @Override
                        public void onNewCalculatedPower(final long estTimestamp,
                                                         final EnumSet<EventFlag> eventFlags,
                                                         final AntPlusBikePowerPcc.DataSource dataSource,
                                                         final BigDecimal calculatedPower)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    double power = calculatedPower.doubleValue();
                                    DecimalFormat dFormat = new DecimalFormat("#.#");
                                    String puiss = dFormat.format(power);
                                    puissance.setText(" "+puiss+" W ");

                                    TextView titre = (TextView)findViewById(R.id.textView18);//Calculated power

                                    // Truncated: 249.7 W counts as 249 in the records and in the
                                    // colour bands.
                                    mesure_watts = calculatedPower.intValue();
                                    titre.setText("Puissance mesurée");
                                    bar_power.setProgress(calculatedPower.intValue());
                                    bar_power.setSecondaryProgress(puissance_cible);

                                    // For a 300 W target, 285 or less is yellow, 286 to 314 is
                                    // green and 315 or more is red.
                                    if (calculatedPower.intValue() < puissance_cible-14){
                                        bar_power.setProgressTintList(ColorStateList.valueOf(Color.YELLOW));}
                                    if (calculatedPower.intValue() > puissance_cible-15 &&
                                            calculatedPower.intValue() < puissance_cible + 15){
                                        bar_power.setProgressTintList(ColorStateList.valueOf(Color.GREEN));}
                                    if (calculatedPower.intValue() > puissance_cible + 14){
                                        bar_power.setProgressTintList(ColorStateList.valueOf(Color.RED));}
                                    // The bar scale is 1.5 times the target: 300 W gives a max of
                                    // 450, so the secondary progress marks the target at two
                                    // thirds.
                                    double maxi_bar = puissance_cible*1.5;
                                    int length_bar = (int)maxi_bar;
                                    bar_power.setMax(length_bar);
                                }
                            });

                        }
                    });

                    // vitesse mesurée à partir de la puissance
                    pwrPcc.subscribeCalculatedWheelSpeedEvent(new AntPlusBikePowerPcc.CalculatedWheelSpeedReceiver(wheelCircumferenceInMeters)
                    {
                        @Override
                        public void onNewCalculatedWheelSpeed(final long estTimestamp,
                                                              final EnumSet<EventFlag> eventFlags,
                                                              final AntPlusBikePowerPcc.DataSource dataSource,
                                                              final BigDecimal calculatedWheelSpeed)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {


                                    double speed = calculatedWheelSpeed.doubleValue();
                                    DecimalFormat dFormat = new DecimalFormat("#.#");
                                    String Speed = dFormat.format(speed);
                                    speed_capt = speed;
                                    // Truncated to whole km/h: 27.9 counts as 27 in the bands, the
                                    // distance and the records.
                                    speedint = (int) speed;
                                    cardio2.setText(" Vitesse mesurée : "+Speed+" km/h");
                                    // The scale runs 10 km/h past the target, so a 30 km/h target
                                    // gives a max of 40.
                                    bar_speed.setMax(vitesse_cible+10);
                                    // For a 30 km/h target, 27 or less is yellow, 28 to 32 is
                                    // green and 33 or more is red.
                                    if (speedint < vitesse_cible-2){
                                        bar_speed.setProgressTintList(ColorStateList.valueOf(Color.YELLOW));}
                                    if (speedint > vitesse_cible-3 && speedint < vitesse_cible + 3){
                                        bar_speed.setProgressTintList(ColorStateList.valueOf(Color.GREEN));}
                                    if (speedint > vitesse_cible + 2){
                                        bar_speed.setProgressTintList(ColorStateList.valueOf(Color.RED));}
                                    bar_speed.setProgress(speedint);
                                    bar_speed.setSecondaryProgress(vitesse_cible);
                                }
                            });
                        }
                    });

                    // distance mesurée à partir de la puissance
                    pwrPcc.subscribeCalculatedWheelDistanceEvent(new AntPlusBikePowerPcc.CalculatedWheelDistanceReceiver
                            (wheelCircumferenceInMeters)
                    {
                        @Override
                        public void onNewCalculatedWheelDistance(final long estTimestamp,
                                                                 EnumSet<EventFlag> eventFlags,
                                                                 final AntPlusBikePowerPcc.DataSource dataSource,
                                                                 final BigDecimal calculatedWheelDistance)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                }
                            });
                        }
                    });

                    // cadence mesurée à partir de la puissance
                    pwrPcc.subscribeInstantaneousCadenceEvent(new AntPlusBikePowerPcc.IInstantaneousCadenceReceiver()
                    {
                        @Override
                        public void onNewInstantaneousCadence(long estTimestamp,
                                                                 EnumSet<EventFlag> eventFlags,
                                                                 final AntPlusBikePowerPcc.DataSource dataSource,
                                                                 final int instantaneousCadence)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    mesure_RPM = instantaneousCadence;
                                    Cadence_ped.setBackgroundColor(0xff8F908F);
                                    // For a 90 rpm target, 85 or less is yellow, 86 to 94 is green
                                    // and 95 or more is red.
                                    if (mesure_RPM<cadence_cible-4){
                                        Cadence_ped.setTextColor(ColorStateList.valueOf(Color.YELLOW));}
                                    if (mesure_RPM>cadence_cible-5 && mesure_RPM<cadence_cible + 5){
                                        Cadence_ped.setTextColor(ColorStateList.valueOf(Color.GREEN));}
                                    if (mesure_RPM>cadence_cible + 4){
                                        Cadence_ped.setTextColor(ColorStateList.valueOf(Color.RED));}
                                    // A negative cadence is shown as "--"; the colour tests above
                                    // still run with it.
                                    if (instantaneousCadence >= 0) {
                                        Cadence_ped.setText("" + instantaneousCadence + " RPM");
                                    }
                                    else
                                    {
                                        Cadence_ped.setText("--");
                                    }
                                }
                            });
                        }
                    });
                }
            };

    private void resetPcc4()
    {
        if(PccreleaseHandle != null)
            PccreleaseHandle.close();

        if (vue_puiss == true) {
            PccreleaseHandle = AntPlusBikePowerPcc.requestAccess(this, this,
                    mResultReceiver4,mDeviceStateChangeReceiver4);
        }
    }

    //interruption si l'engin n'est plus détecté :
    AntPluginPcc.IDeviceStateChangeReceiver mDeviceStateChangeReceiver4 = new AntPluginPcc.IDeviceStateChangeReceiver()
    {
        @Override
        public void onDeviceStateChange(final DeviceState newDeviceState){
            runOnUiThread(new Runnable() {
                public void run()
                {
                    // Once the power sensor is reported DEAD the reference is dropped. The last
                    // values stay in mesure_watts, speedint and mesure_RPM and keep being
                    // recorded.
                    if (newDeviceState == DeviceState.DEAD)
                        pwrPcc = null;

                }
            });
        }
    };

    //fonction plaçant les voyants : verts pour les exercices traités, rouges pour les suivants
    protected void allumage_voyants() {
        TableLayout tl = (TableLayout) findViewById(R.id.tableau1);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(2, 2, 2, 2);
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tl.addView(tr, layoutParams);
        // The first num_exo lights are green and the rest red: num_exo 2 with nomb_exos 5 gives 2
        // green and 3 red. Each call appends a new row below the earlier ones.
        for (int i = 0; i < nomb_exos; i++) {
            if (i < num_exo) {
                tr.addView(generateImageView("", layoutParams));
            } else {
                tr.addView(generateImageView2("", layoutParams));
            }
        }
    }


//Minuteur lancé au démarrage de l'exercice.....................
    class MyTimerTask extends TimerTask {

        /**
         * Runs once per second off the UI thread. It advances tec, handles the end of the effort
         * and the end of recovery, then posts the screen update.
         */
        public void run() {

            tec = tec + 1;
            int dureeMax = duree;//va initialisr le maxi de la barre de progression
            // The max is set again every tick. During recovery tec exceeds duree and the bar stays
            // full.
            barre.setMax(dureeMax);// initialisation du curseur avec la valeur maxi déterminée ci dessus
            // A final copy so the runnable below can use this tick's value.
            final int cran = tec;
            barre.setProgress(cran);
            // This is the first tick after the effort. With duree 300 and duree_rec 60, the bell
            // and the recovery dialog come at tick 301 and the activity finishes at tick 360. With
            // duree_rec 0 the finish check below already fired at tick duree, so this branch is
            // never reached.
            if (tec == dureeMax + 1) {
                if (sono == true) {cloche.start();}//(1 fois)


//écran de pause  ///////////////////////////:::::::::::::::::::::
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Recovery countdown in milliseconds: 60 s becomes 60000 ms for the bar
                        // animation.
                        dur_mls = duree_rec*1000;     // le chrono doit décompter la durée de récupération en millisecondes:

                        dialog = new Dialog(context);
                        dialog.setContentView(R.layout.dialog_recup);
                        dialog.setTitle("Intervalle de récupération");
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView txt_recup = (TextView)dialog.findViewById(R.id.Recup);
                        txt_recup.setText("Récupération : "+duree_rec+" secondes ");
                        ProgressBar bar_recup = (ProgressBar)dialog.findViewById(R.id.progressBar_R);
                        bar_recup.getBackground().setAlpha(100);


                        dialog.show();
                        dur_mls = duree_rec * 1000;
                        // Animates the recovery bar from 0 to 500 over the whole recovery time.
                        ObjectAnimator animation = ObjectAnimator.ofInt(bar_recup, "progress", 0, 500);
                        animation.setDuration(dur_mls);
                        animation.start();

                    }
                });
            }

            // End of effort plus recovery, unless "suivant" has ended the screen already. The timer
            // is cancelled and nulled, which also makes the "suivant" button do nothing from here
            // on. Then the record line is appended, on the UI thread after the samples it posted,
            // before finish().
            synchronized (context) {
                if (tec == duree + duree_rec && timer != null) {
                    timer.cancel();
                    timer = null;
                    tec = 0;
                    ch.stop();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //enregistrement: élément de la sequence en cours;
                            grille.enregistrement = (grille.enregistrement + num_exo +"-"+ grille.numero_rep+","+save_cibles+";"+save_Data +"\r\n");
                            //réinitialisation de save_Data:
                            save_Data = "";
                        }
                    });
                    finish();

                }
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    int TR = duree - (tec);
                    final String temps_restant = String.valueOf(TR / 60) + "mn " + String.valueOf(TR % 60) + " s  ";
                    Temps_Restant.setTextColor(Color.parseColor("#0000FF"));
                    Temps_Restant.setText(" - " +temps_restant);
                    //donnees pour Derny
                    barre.setProgress(cran);
                    // sans vitesse cible, on l'estime d'après le rapport puissance / vitesse mesuré
                    if (vitesse_cible == 0 && speedint > 0 && mesure_watts / speedint > 0){
                        // Watts per km/h is an integer ratio: 250 W at 30 km/h gives 8, so a 300 W
                        // target becomes 37 km/h. The test above keeps the divisor non-zero. Once
                        // vitesse_cible is non-zero it is not recomputed until parametres runs
                        // again.
                        vitesse_cible = puissance_cible / (mesure_watts / speedint);
                              }
                    // Theoretical derny distance after tec seconds, in whole metres: at 30 km/h,
                    // 60 ticks put the bar at 500 m.
                    bar_distanceD.setProgress(vitesse_cible*1000*(tec)/3600);//distance parcourue (en théorie!!!)
                    // Each tick adds speedint*1000/3600 metres: 30 km/h adds 8.33 m.
                    distance_parcourue = distance_parcourue + speedint*1000/3600.0; //distance parcourue par le coureur

                    bar_distanceC.setProgress((int) distance_parcourue);//distance parcourue par le coureur

                    // A positive ecart means the runner is behind the derny and a negative one
                    // means ahead. At equal speed it starts near -20 because of the 20 m head
                    // start.
                    ecart = (int) ((vitesse_cible*1000*(tec)/3600) - distance_parcourue);//distance perdue ou gagnée
                    tv_ecart.setText(" écart avec le derny : " + ecart + " m");
                    if(ecart>10) {tv_ecart.setTextColor(ColorStateList.valueOf(Color.RED));}
                    if(ecart<10) {tv_ecart.setTextColor(ColorStateList.valueOf(Color.GREEN));}

                    distance_a_parcourir.setText("distance totale " + distance_course + "  mètres ");
                    // frequ_max must be non-zero and differ from frequ_rep, or these integer
                    // divisions throw. Example: 150 bpm with max 190 and rest 60 gives 78 % of max
                    // and 90*100/130 = 69 % of the effort range.
                    pourcent_FCmax = cardio_val * 100 / frequ_max;
                    pourcent_FC_effort = (cardio_val - frequ_rep) * 100 / (frequ_max - frequ_rep);
                    Pourcent_Freq_max.setText(pourcent_FCmax + " % de FC Max");//info fiable
                    Pourcent_Freq.setText(pourcent_FC_effort + "  % de FC d'effort");

                    //Data enregistree lors du derny:
                    if (tec%2==0) {
                        String datas = cardio_val+","+mesure_watts+","+speedint+","+mesure_RPM ;
                        save_Data = save_Data + datas + ";"; // on enregistre une mesure toutes les 2 secondes (analyse excel)
                    }
                }
            });
        }
    }
//..................Fin de minuteur......


    private void Screenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            // image naming and path  to include sd card  appending name you choose for file
            String mPath = Environment.getExternalStorageDirectory().toString() + "/Download/seances-derny/Screenshots/" + titre + num_exo + now + ".jpg";
            // create bitmap screen capture
            View v1 = getWindow().getDecorView().findViewById(android.R.id.content);
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(getBaseContext(), "Enregistrement de l'image dans Download /seances-derny/screenshots réussi", Toast.LENGTH_SHORT).show();
                 } catch (Throwable e) {
                // Several error may come out with file handling or OOM
                e.printStackTrace();}
    }

    private void precedent() {
        // num_exo stays at least 1, the first exercise, since parametres then reads
        // lignes[num_exo]. The timer is not restarted; tec goes back to 0, and the runner's
        // distance and the samples start again.
        if (num_exo > 1) num_exo=num_exo-1;
        ch.stop();
        ch.setBase(SystemClock.elapsedRealtime());
        tec = 0;
        distance_parcourue = 20;
        save_Data = "";
        ch.start();
        parametres();

    }

}
