/*
 * Runs one exercise repetition of a cycling workout screen: it reads the current line of a workout
 * grid from the launching intent, shows its targets, and connects to ANT+ heart-rate and
 * bike-power sensors to show live values beside them. Sensor callbacks arrive off the UI thread,
 * store the latest readings in fields and post view updates with runOnUiThread. A java.util.Timer
 * ticks once a second, counting the exercise and then the recovery time. Each tick moves the
 * progress bars, the remaining time, a virtual pacer race and the heart-rate reserve percentage.
 * The activity finishes when the count reaches exercise plus recovery, or when the suivant button
 * is pressed. A lock on the activity keeps those two endings apart.
 */
package com.Evdaza.user.appli;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.EnumSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views are bound and the intent read in showDataDisplay, so every other method depends on it
 * having run first; the fields below are shared between the UI thread, the timer thread and the
 * sensor callbacks.
 */
public class affichage_power extends Activity {

    ProgressBar bar_speed;
    /**
     * Exercise length in seconds, taken from field 1 of the grid line by parametres; the timer
     * compares its tick count against it.
     */
    private int duree;
    SeekBar curseur;
    SeekBar curseur2;
    SeekBar reglage_pente;
    SeekBar bar_distanceD;
    SeekBar bar_distanceC;
    ProgressBar barre;
    ProgressBar bar_power;
    ProgressBar bar_recup;
    public String duree_exo;
    public Chronometer ch;
    /**
     * Tick counter of the timer task, one per second, counting first the exercise and then the
     * recovery; reset to 0 when the timer ends the screen.
     */
    private int tec;
    Button btnCancel;
    Button btn_suivant;
    private MediaPlayer mediaPlayer;
    private EditText input1;
    TextView Police;
    MyTimerTask  myTimerTask;
    Timer timer;
    /**
     * Recovery length in seconds, taken from field 8 of the grid line.
     */
    int duree_rec;
    int nombre_rep;
    int num_rep;
    TextView Cadence_ped;
    TextView tv_ecart;
    TextView tv_PMA;
    TextView tv_p_cible;
    TextView puissance;
    TextView Temps_Exo;
    TextView Temps_Restant;
    TextView Freq_Card;
    TextView Pourcent_Freq;
    TextView Vitesse;
    TextView Vitesse_capt;
    TextView Frequ_Ped;
    TextView Comment;
    TextView Repet;
    TextView Cardio;
    TextView TITRE;
    TextView cardio;
    TextView pente;
    TextView distance_a_parcourir;
    /**
     * X position of the latest heart-rate segment on the graph; graphe advances it on each reading
     * and sends it back to 1 at 30.
     */
    int i;
    /**
     * Workout grid as semicolon-separated lines; only the line at index num_exo is parsed.
     */
    String[] lignes;
    String L_principal;
    int num_exo;
    int pma;

    TextView txt_recup;
    TextView titre_recup;
    TextView cardio2;
    ImageView btn_cadence;
    ImageView btn_cadence2;

    LinearLayout layout_recup;
    LinearLayout layout_pente;
    /**
     * Latest heart rate from the sensor, written on the callback thread and read by graphe and by
     * the timer's reserve percentage; it stays 0 until a first reading arrives.
     */
    int cardio_val;
    /**
     * Previous heart rate, the start point of the next graph segment; 0 before the first reading.
     */
    int puls_old;
    boolean sono;
    /**
     * Targets parsed from the grid line, in beats per minute, km/h and watts; they set the colour
     * bands, bar limits and the pacer speed.
     */
    int frequence_cible;
    int vitesse_cible;
    int puissance_cible;
    int dur_mls;
    boolean vue_cardio;
    boolean vue_puiss;
    boolean vue_vitesse;
    boolean vue_cadence;

    /**
     * Metres covered by the rider in the virtual race, built up one tick at a time from the
     * measured speed.
     */
    double distance_parcourue;

    int pourcent_FCmax;
    int frequ_max;
    int frequ_rep;
    int taille_police1;
    int taille_police2;
    int degre_pente;
    int distance_course;
    /**
     * Pacer distance minus rider distance in whole metres; positive while the rider is behind.
     */
    int ecart;
    double speed_capt;
    /**
     * Measured wheel speed truncated to whole km/h; the timer task integrates this value, not the
     * decimal speed.
     */
    int speedint;






    AntPlusBikeSpeedDistancePcc bsdPcc =  null;
    PccReleaseHandle<AntPlusBikeSpeedDistancePcc> bsdReleaseHandle = null;
    /**
     * Wheel circumference handed to the wheel speed and wheel distance receivers of the power
     * sensor.
     */
    BigDecimal wheelCircumferenceInMeters = new BigDecimal("2.07");

    AntPlusBikePowerPcc pwrPcc =  null;
    PccReleaseHandle<AntPlusBikePowerPcc> PccreleaseHandle = null;

    AntPlusHeartRatePcc hrPcc = null;
    protected PccReleaseHandle<AntPlusHeartRatePcc> releaseHandle = null;

    /**
     * Any result other than SUCCESS only shows a toast, so heart-rate values and the graph stay
     * empty for this screen.
     */
    protected AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> base_IPluginAccessResultReceiver = new AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>() {
        @Override
        public void onResultReceived(AntPlusHeartRatePcc result, RequestAccessResult resultCode, DeviceState initialDeviceState) {
            // subscribeToHrEvents uses hrPcc, so it must be assigned before the subscription is
            // made.
            switch (resultCode) {
                case SUCCESS:
                    hrPcc = result;
                    subscribeToHrEvents();
                    break;

                default:
                    Toast.makeText(affichage_power.this, "Pas de connexion avec le capteur cardiaque ", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * Passed to the heart-rate access request; each state change is posted to the UI thread and
     * nothing more is done with it.
     */
    protected AntPluginPcc.IDeviceStateChangeReceiver base_IDeviceStateChangeReceiver = new AntPluginPcc.IDeviceStateChangeReceiver() {
        @Override
        public void onDeviceStateChange(final DeviceState newDeviceState) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };







    /**
     * The order matters: showDataDisplay reads the intent, which fills lignes, num_exo and the
     * vue_ flags; parametres parses lignes[num_exo]; the two sensor requests run only if their
     * vue_ flag is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecran_monitoring);


        showDataDisplay();
        parametres();
        handleReset();
        resetPcc4();

    }

    @Override
    protected void onDestroy() {
        // Both access handles opened in onCreate are released here, with the timer and the bell.
        if (PccreleaseHandle != null) {
            PccreleaseHandle.close();
        }
        if (releaseHandle != null) {
            releaseHandle.close();
        }
        // The timer may already be null here if the suivant button or the timer task ended the
        // screen.
        synchronized (affichage_power.this) {
            if (timer != null) timer.cancel();
        }
        // The bell player is created in showDataDisplay; it is released even if sono is false and
        // the bell never rang.
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Binds the views, starts the stopwatch and the one-second timer, reads every intent extra,
     * applies the chosen visibility and highlight, restores text sizes and slope from preferences,
     * and draws one marker per exercise.
     */
    protected void showDataDisplay() {
        btnCancel = (Button)findViewById(R.id.suivant);
        btn_cadence2= (ImageView) findViewById(R.id.button_image_green);
        btn_suivant= (Button) findViewById(R.id.suivant);

        ch = (Chronometer) findViewById(R.id.chronometer);
        barre= (ProgressBar) findViewById(R.id.progressBar1);
        barre.setVisibility(View.VISIBLE);
        // The stopwatch counts from the moment the screen opens.
        ch.setBase(SystemClock.elapsedRealtime());
        ch.start();

        // The activity is closed only while the timer is still set. The timer task sets it to null
        // when recovery ends; the lock keeps the two apart.
        btn_suivant.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (affichage_power.this) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                        ch.stop();

                        finish();

                    }
                }

            }
        });
        btn_cadence2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // The task reads duree, which parametres sets later in onCreate; the one-second initial
        // delay below leaves room for that.
        timer = new Timer();
        myTimerTask = new MyTimerTask();
        // First run after one second, then once a second, so tec equals the elapsed whole seconds.
        timer.schedule(myTimerTask, 1000, 1000);

        Intent intent = getIntent();

        lignes = intent.getStringArrayExtra(MainActivity.grille);
        num_exo= intent.getIntExtra("EXO",0);
        int nomb_exos=intent.getIntExtra("nomb_exos",0);
        String titre=intent.getStringExtra("titre_seance");
        int duree_seance=intent.getIntExtra("duree_seance",0);
        nombre_rep=intent.getIntExtra("nombre_rep",0);
        num_rep=intent.getIntExtra("numero_rep",0);
        frequ_max=intent.getIntExtra("F_max",0);
        frequ_rep=intent.getIntExtra("F_rep",0);
        pma=intent.getIntExtra("PMA",0);
        intent.getStringExtra("priorite");
        vue_cardio=intent.getBooleanExtra("vue_cardio",false);
        // Power, speed and cadence blocks are shown unless the extras say false; the heart-rate
        // block, and with it the heart-rate sensor request, is off by default.
        vue_puiss=intent.getBooleanExtra("vue_puiss",true);
        vue_vitesse=intent.getBooleanExtra("vue_vitesse",true);
        vue_cadence=intent.getBooleanExtra("vue_cadence",true);
        // One of cardio, puiss, vitesse or cadence picks the block to highlight; any other string
        // highlights none.
        L_principal=intent.getStringExtra("priorite");
        sono=intent.getBooleanExtra("sono",false);

        // Session length in seconds formatted as minutes and seconds, e.g. 754 becomes "12mn 34
        // s".
        String seance= String.valueOf(duree_seance/60)+ "mn "+String.valueOf(duree_seance%60)+" s";

        TITRE=(TextView) findViewById(R.id.textView1);
        Temps_Restant=(TextView) findViewById(R.id.textView4 );
        Temps_Exo=(TextView) findViewById(R.id.textView5 );
        Pourcent_Freq=(TextView) findViewById(R.id.textView6 );
        Freq_Card=(TextView) findViewById(R.id.textView7 );
        Vitesse=(TextView) findViewById(R.id.textView8 );
        bar_speed= (ProgressBar) findViewById(R.id.progressBar2);
        bar_power= (ProgressBar) findViewById(R.id.Bar_puissance);
        Frequ_Ped=(TextView) findViewById(R.id.textView9 );
        Cadence_ped=(TextView) findViewById(R.id.textView19 );
        btn_cadence=(ImageView) findViewById(R.id.button_image_green );
        Comment=(TextView) findViewById(R.id.textView10 );
        txt_recup=(TextView) findViewById(R.id.Recup );
        titre_recup=(TextView) findViewById(R.id.titre_recup );
        cardio2=(TextView) findViewById(R.id.textView16 );
        Repet=(TextView) findViewById(R.id.textView11 );
        mediaPlayer = MediaPlayer.create(this, R.raw.cloche);
        curseur= (SeekBar) findViewById(R.id.seekBar);
        curseur2= (SeekBar) findViewById(R.id.seekBar2);
        reglage_pente= (SeekBar) findViewById(R.id.reglage_pente);

        bar_distanceD= (SeekBar) findViewById(R.id.distance_derny);
        bar_distanceC= (SeekBar) findViewById(R.id.distance_coureur);
        distance_a_parcourir=(TextView) findViewById(R.id.textView24 );
        tv_ecart=(TextView) findViewById(R.id.ecart );
        pente=(TextView) findViewById(R.id.textView20 );
        puissance=(TextView) findViewById(R.id.textView21 );
        tv_PMA=(TextView) findViewById(R.id.textView27 );
        tv_p_cible=(TextView) findViewById(R.id.textView29 );


        LinearLayout L_cardio= (LinearLayout)  findViewById(R.id.layout_graphe);
        LinearLayout L_puiss = (LinearLayout) findViewById(R.id.layout_puissance);
        LinearLayout L_vitesse= (LinearLayout) findViewById(R.id.layout_vitesse);
        LinearLayout L_cadence= (LinearLayout) findViewById(R.id.layout_cadence);
        RelativeLayout L_derny= (RelativeLayout) findViewById(R.id.layout_derny);

        LinearLayout layout_pente= (LinearLayout) findViewById(R.id.L_pente);

        btn_cadence.setVisibility(View.GONE);

        if (vue_cardio==false){L_cardio.setVisibility(View.GONE);}
        if (vue_puiss==false){L_puiss.setVisibility(View.GONE);}
        // Hiding speed also hides the pacer race block, whose bars use the measured speed.
        if (vue_vitesse==false){L_vitesse.setVisibility(View.GONE);L_derny.setVisibility(View.GONE);}
        if (vue_cadence==false){L_cadence.setVisibility(View.GONE);}

        // highlight the block chosen as the main indicator
        if (L_principal.equals("cardio")){L_cardio.setBackgroundResource(R.drawable.layout_first);}
        if (L_principal.equals("puiss")){L_puiss.setBackgroundResource(R.drawable.layout_first);}
        if (L_principal.equals("vitesse")){L_vitesse.setBackgroundResource(R.drawable.layout_first);}
        if (L_principal.equals("cadence")){L_cadence.setBackgroundResource(R.drawable.layout_first);}

        // The slope block is always hidden on this screen, although the slope value is still
        // loaded and can change.
        layout_pente.setVisibility(View.GONE);


        // Defaults apply on first use: sizes 5 and 20, slope 5 percent.
        SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
        taille_police1 = prefs.getInt("taillepolice1", 5);

        taille_police2 = prefs.getInt("taillepolice2", 20);

        degre_pente= prefs.getInt("pente", 5);
        pente.setText("pente virtuelle : "+degre_pente+" %");
        // The slope listener is attached only further down, so this call does not run it; the
        // label was set explicitly on the line before.
        reglage_pente.setProgress(degre_pente);

        // The extra counts one more than the exercises shown; an extra of 6 gives 5 markers and "5
        // exercices" in the title.
        nomb_exos--;
        // The rider starts 20 m ahead of zero in the virtual race.
        distance_parcourue=20;
        TITRE.setText("  "+titre+" ; "+nomb_exos + " exercices ;   Durée totale : "+seance+"  " );
        cardio= (TextView) findViewById(R.id.textView14);



        curseur.setOnSeekBarChangeListener
                (new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar arg0) {
                    }
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }
                    public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {

                        // Text size is progress plus 5 in sp, so progress 10 gives 15 sp.
                        Vitesse.setTextSize(progress + 5);
                        Comment .setTextSize(progress + 5);
                        Frequ_Ped.setTextSize(progress + 5);
                        cardio2.setTextSize(progress + 5);
                        puissance.setTextSize(progress + 5);
                        Cadence_ped.setTextSize(progress + 5);
                        // The raw progress is stored, not the size, so restoring it with
                        // setProgress reproduces the same size.
                        taille_police1 = progress ;
                        SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
                        SharedPreferences.Editor editeur = prefs.edit();
                        editeur.putInt("taillepolice1",taille_police1);
                        // commit writes synchronously, once for every step of the drag.
                        editeur.commit();

                    }
                }
                );

        curseur2.setOnSeekBarChangeListener
                (new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar arg0) {
                    }
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }
                    public void onProgressChanged(SeekBar seekBar,int progress2, boolean fromUser) {

                        Pourcent_Freq.setTextSize(progress2 + 5);
                        Freq_Card.setTextSize(progress2 + 5);
                        cardio .setTextSize(progress2 + 5);
                        taille_police2=progress2;
                        SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
                        SharedPreferences.Editor editeur = prefs.edit();
                        editeur.putInt("taillepolice2",taille_police2);
                        editeur.commit();


                    }
                }
                );


        reglage_pente.setOnSeekBarChangeListener
                (new SeekBar.OnSeekBarChangeListener() {

                    public void onStopTrackingTouch(SeekBar arg0) {

                    }
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }
                    public void onProgressChanged(SeekBar reglage_pente,int progress3, boolean fromUser) {

                        degre_pente=progress3;
                        pente.setText("pente virtuelle : "+degre_pente+" %");

                        SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
                        SharedPreferences.Editor editeur = prefs.edit();
                        editeur.putInt("pente",degre_pente);
                        editeur.commit();



                    }
                }
                );

        // The saved sizes reach the texts through the listeners above.
        curseur.setProgress(taille_police1);
        curseur2.setProgress(taille_police2);



        // one marker per exercise: green for those already done, red for the rest
        TableLayout tl = (TableLayout) findViewById(R.id.tableau1);
        // One layout params object is shared by all markers of the single row.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(2, 2, 2, 2);
        TableRow tr=new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tl.addView(tr,layoutParams);

        // Exercises before num_exo are green; e.g. num_exo 2 with 5 exercises gives two green
        // markers then three red.
        for(int i=0;i<nomb_exos;i++){
            {

                if (i<num_exo) {
                    tr.addView(generateImageView("", layoutParams));
                } else {
                    tr.addView(generateImageView2("", layoutParams));
                }
            }
        }



    }


    /**
     * Builds a green marker with the given row params; the text argument is not used.
     */
    public ImageView generateImageView( String texte, TableRow.LayoutParams ly){

        ImageView result = new ImageView(this);
        result.setImageDrawable(getResources().getDrawable(R.drawable.med_bouton_vert ));
        result.setPadding(2, 2, 2, 2);

        result.setLayoutParams(ly);
        return result;

    }

    /**
     * Same as generateImageView but with the red drawable.
     */
    public ImageView generateImageView2( String texte, TableRow.LayoutParams ly){

        ImageView result = new ImageView(this);
        result.setImageDrawable(getResources().getDrawable(R.drawable.med_bouton_rouge ));
        result.setPadding(2, 2, 2, 2);
        result.setLayoutParams(ly);
        return result;

    }




    /**
     * Runs on the UI thread for each heart-rate reading and draws one line segment from the
     * previous reading to the current one, coloured against the target, plus a flat white line at
     * the target.
     */
    protected void graphe() {

        // i runs 1 to 29; when it reaches 30 the check below clears the graph and sets it to 1, so
        // the next segment goes from x 0 to x 1.
        i++;
        GraphView graph = (GraphView) findViewById(R.id.graph);

        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(30);

        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(45);
        graph.getViewport().setMaxY(200);
        // restart the curve every 30 points
        if((i%30)<1 ){i=1;graph.removeAllSeries();}

        graph.getViewport().setScrollable(true);




        // Segment from (i-1, previous reading) to (i, current reading); the first one starts at 0,
        // below the fixed Y range of 45 to 200.
        LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(new DataPoint[]{ new DataPoint(i-1, puls_old),new DataPoint(i, cardio_val)});
        series.setColor(Color.BLUE);
        series.setThickness(4);
        graph.addSeries(series);

        // Colour bands, e.g. target 150: 148 stays blue and thin, 149 to 152 turn green and thick,
        // 153 and above turn red and keep the thick line.
        if(cardio_val>frequence_cible-2){series.setColor(Color.GREEN);series.setThickness(8);}

        if(cardio_val>frequence_cible+2){series.setColor(Color.RED);}



        LineGraphSeries<DataPoint>  series_cible = new LineGraphSeries<DataPoint>(new DataPoint[]{ new DataPoint(0, frequence_cible),new DataPoint(30,frequence_cible)});
        series_cible.setColor( Color.WHITE);
        series_cible.setThickness(3);
        graph.addSeries(series_cible);

        // Saved so the next reading continues the curve from this point.
        puls_old = cardio_val;

    }







    /**
     * Grid line fields by index: 1 exercise duration, 3 target speed, 4 target power, 5 target
     * heart rate, 6 target cadence, 7 comment, 8 recovery duration; the durations are
     * colon-separated, with elements 1 and 2 read as minutes and seconds.
     */
    protected void parametres() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The line needs at least nine fields, otherwise indexing throws
                // ArrayIndexOutOfBoundsException.
                String[] data2 = lignes[num_exo].split(";");

                duree_exo = data2[1];
                String[] temps = duree_exo.split(":");

                // E.g. "0:02:30" gives 2*60+30 = 150 seconds; element 0 is ignored.
                duree=Integer.parseInt(temps[1])*60+Integer.parseInt(temps[2]);

                String[] tempsR = data2[8].split(":");
                duree_rec=Integer.parseInt(tempsR[1])*60+Integer.parseInt(tempsR[2]);

                Temps_Exo.setText(" Durée de l'exercice : "+temps[1]+" mn "+temps[2]+" sec ");
                Freq_Card.setText("  FC cible : "+data2[5]+" pls/min "  );
                // Targets must be whole numbers, as parseInt throws NumberFormatException on a
                // value like "27.5".
                frequence_cible=Integer.parseInt(data2[5]);

                Vitesse.setText(" Vitesse cible: "+data2[3]+" km/h  " );
                vitesse_cible=Integer.parseInt(data2[3]);

                puissance_cible=Integer.parseInt(data2[4]);


                // km/h times the duration in seconds, converted to metres
                distance_course=vitesse_cible*1000*duree/3600;
                distance_a_parcourir.setText(distance_course +"  mètres");


                // Both race bars share the race length as their maximum, so their positions
                // compare directly; e.g. 30 km/h over 150 s gives 30*1000*150/3600 = 1250 m,
                // integer division truncating.
                bar_distanceD.setMax(distance_course);
                bar_distanceC.setMax(distance_course);

                Frequ_Ped.setText("Fréquence cible: "+data2[6]+" rpm   " );
                Comment.setText(" > "+data2[7]+" < " );

                tv_PMA.setText(" PMA : "+pma+" W");
                tv_p_cible.setText("P. cible : "+puissance_cible+" W");

                Repet.setText("Exercice N° "+num_exo+";   Répétition N° "+num_rep+" sur "+nombre_rep);

            }
        });
    }

    /**
     * Called only after heart-rate access succeeded, when hrPcc is set.
     */
    public void subscribeToHrEvents() {

        hrPcc.subscribeHeartRateDataEvent(new AntPlusHeartRatePcc.IHeartRateDataReceiver() {
            @Override
            public void onNewHeartRateData(final long estTimestamp,
                                           EnumSet<EventFlag> eventFlags, final int computedHeartRate,
                                           long heartBeatCount, final BigDecimal heartBeatEventTime,
                                           final AntPlusHeartRatePcc.DataState dataState) {
                // A star marks readings flagged ZERO_DETECTED.
                final String textHeartRate = String.valueOf(computedHeartRate)
                        + (AntPlusHeartRatePcc.DataState.ZERO_DETECTED.equals(dataState) ? "*" : "");
                // Stored before the UI post, so graphe and the timer task see the new value.
                cardio_val = computedHeartRate;
                // The callback does not arrive on the UI thread, so view changes and graphe are
                // posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardio.setText(" Fréquence cardiaque mesurée : "+textHeartRate+" pls/min ");
                        graphe();


                    }
                });
            }
        });
    }

    /**
     * The activity serves as both context and activity for the request; the result arrives in
     * base_IPluginAccessResultReceiver.
     */
    protected void requestAccessToPcc(){
        releaseHandle = AntPlusHeartRatePcc.requestAccess(this, this,
                base_IPluginAccessResultReceiver, base_IDeviceStateChangeReceiver);
    }

    /**
     * Closes any earlier heart-rate handle before requesting again, so at most one stays open;
     * with vue_cardio false no request is made.
     */
    protected void handleReset()
    {
        if(releaseHandle != null)
        {
            releaseHandle.close();
        }


        // The request is made only when the heart-rate block is shown.
        if(vue_cardio==true) {
            requestAccessToPcc();
        }
    }

    /**
     * Same pattern as handleReset for the power sensor, gated by vue_puiss.
     */
    private void resetPcc4(){

        if(PccreleaseHandle != null)
        {
            PccreleaseHandle.close();
        }


        if(vue_puiss==true) {
            PccreleaseHandle = AntPlusBikePowerPcc.requestAccess(this, this, mResultReceiver4, mDeviceStateChangeReceiver4);
        }
    }
    /**
     * On SUCCESS stores the power sensor and subscribes to power, wheel speed, wheel distance and
     * cadence events.
     */
    private AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikePowerPcc> mResultReceiver4 =
            new AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikePowerPcc>()
            {
                @Override
                public void onResultReceived(AntPlusBikePowerPcc result,
                                             RequestAccessResult resultCode, DeviceState initialDeviceState)
                {
                    switch(resultCode)
                    {
                        case SUCCESS:
                            pwrPcc = result;

                            subscribeToEvents();
                            break;
                        default:
                            // The raw result code is shown, e.g. when the user cancels or the
                            // plugin is missing.
                            Toast.makeText(affichage_power.this, "Unrecognized result: " + resultCode, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                // Each receiver below posts its view updates to the UI thread.
                private void subscribeToEvents()
                {

                    pwrPcc.subscribeCalculatedPowerEvent(new AntPlusBikePowerPcc.ICalculatedPowerReceiver() {
                        @Override
                        public void onNewCalculatedPower(final long estTimestamp,
                                                         final EnumSet<EventFlag> eventFlags,
                                                         final AntPlusBikePowerPcc.DataSource dataSource,
                                                         final BigDecimal calculatedPower)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // "#.#" keeps at most one decimal, e.g. 245.67 gives "245.7"
                                    // and 200.0 gives "200".
                                    double power = calculatedPower.doubleValue();
                                    DecimalFormat df = new DecimalFormat("#.#");
                                    String power_format = df.format(power);
                                    puissance.setText(" "+power_format +" W ");
                                    TextView texte_R=(TextView) findViewById(R.id.textView18);
                                    texte_R.setText("Puissance mesurée");

                                    bar_power.setProgress(calculatedPower.intValue());
                                    bar_power.setSecondaryProgress(puissance_cible);
                                    // Bands around the target, e.g. target 200: 186 to 215 green,
                                    // 184 and below blue, 216 and above red; exactly 185 matches
                                    // none and keeps the previous tint.
                                    if(calculatedPower.intValue()>(puissance_cible-15)){bar_power.setProgressTintList(ColorStateList.valueOf(Color.GREEN));}
                                    if(calculatedPower.intValue()<(puissance_cible-15)){bar_power.setProgressTintList(ColorStateList.valueOf(Color.BLUE));}
                                    if(calculatedPower.intValue()>(puissance_cible+15)){bar_power.setProgressTintList(ColorStateList.valueOf(Color.RED));}

                                    // Bar scale is 1.5 times the target, e.g. 200 W gives a
                                    // maximum of 300; a target of 0 gives a maximum of 0.
                                    double maxi_bar=puissance_cible*1.5;
                                    int max=(int)maxi_bar;
                                    bar_power.setMax(max);


                                }
                            });
                        }
                    });

                    // Wheel speed is computed from the circumference set above and shown as km/h.
                    pwrPcc.subscribeCalculatedWheelSpeedEvent(new AntPlusBikePowerPcc.CalculatedWheelSpeedReceiver(wheelCircumferenceInMeters){
                        @Override
                        public void onNewCalculatedWheelSpeed(final long estTimestamp,
                                                              final EnumSet<EventFlag> eventFlags,
                                                              final AntPlusBikePowerPcc.DataSource dataSource,
                                                              final BigDecimal calculatedWheelSpeed)
                        {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The decimal value is only displayed; speedint, truncated,
                                    // drives the bar and the race distance.
                                    double speed = calculatedWheelSpeed.doubleValue();
                                    DecimalFormat df = new DecimalFormat("#.#");
                                    String speed_format = df.format(speed);

                                    speed_capt=speed;
                                    speedint=(int)speed;


                                    cardio2 .setText(" Vitesse mesurée : "+speed_format+" km/h"  );

                                    // Scale runs to 10 above the target, e.g. target 30 gives a
                                    // maximum of 40.
                                    bar_speed.setMax(vitesse_cible+10);

                                    // Bands of 2 km/h, e.g. target 30: 29 to 32 green, 27 and
                                    // below blue, 33 and above red; 28 matches none and keeps the
                                    // previous tint.
                                    if(speedint>(vitesse_cible-2)){bar_speed.setProgressTintList(ColorStateList.valueOf(Color.GREEN));}
                                    if(speedint<(vitesse_cible-2)){bar_speed.setProgressTintList(ColorStateList.valueOf(Color.BLUE));}
                                    if(speedint>(vitesse_cible+2)){bar_speed.setProgressTintList(ColorStateList.valueOf(Color.RED));}

                                    bar_speed.setProgress(speedint);
                                    bar_speed.setSecondaryProgress(vitesse_cible);



                                }
                            });
                        }
                    });


                    pwrPcc.subscribeCalculatedWheelDistanceEvent(new AntPlusBikePowerPcc.CalculatedWheelDistanceReceiver(wheelCircumferenceInMeters) {
                        @Override
                        public void onNewCalculatedWheelDistance(final long estTimestamp,
                                                                 final EnumSet<EventFlag> eventFlags,
                                                                 final AntPlusBikePowerPcc.DataSource dataSource,
                                                                 final BigDecimal calculatedWheelDistance)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    });

                    // Cadence in revolutions per minute; only shown, not compared with the target.
                    pwrPcc.subscribeInstantaneousCadenceEvent(new AntPlusBikePowerPcc.IInstantaneousCadenceReceiver() {
                        @Override
                        public void onNewInstantaneousCadence
                                (
                                        final long estTimestamp,
                                        final EnumSet<EventFlag> eventFlags,
                                        final AntPlusBikePowerPcc.DataSource dataSource,
                                        final int instantaneousCadence
                                )

                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A negative cadence is shown as "--" instead of a number.
                                    if (instantaneousCadence >= 0) {
                                        Cadence_ped.setText(String.valueOf(instantaneousCadence) + " RPM");
                                    } else {
                                        Cadence_ped.setText("--");
                                    }

                                }
                            });
                        }
                    });

                }


            };

    /**
     * Tracks the power sensor's state; when it goes DEAD the sensor reference is dropped, while
     * the access handle stays open until resetPcc4 or onDestroy.
     */
    AntPluginPcc.IDeviceStateChangeReceiver mDeviceStateChangeReceiver4 =
            new AntPluginPcc.IDeviceStateChangeReceiver()
            {
                @Override
                public void onDeviceStateChange(final DeviceState newDeviceState)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Only DEAD clears pwrPcc; other states leave it as is.
                            if(newDeviceState == DeviceState.DEAD)
                            {   pwrPcc = null;

                            }
                        }
                    });
                }
            };




    /**
     * Runs on the Timer thread once a second: it advances tec, starts recovery one tick after the
     * exercise ends, ends the screen after exercise plus recovery, and posts the on-screen
     * updates.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            // tec is also read by the UI runnable below, after this tick has advanced it.
            tec = tec + 1;
            final int dureeMax = duree;
            // The maximum is reset each tick from duree, so the bar fills over the exercise length
            // and stays full during recovery.
            barre.setMax(dureeMax);

            final int cran = tec;
            barre.setProgress(cran);


            // exercise over: start the recovery phase
            if (tec == dureeMax + 1) {

                // The bell rings once, only when sound was enabled by the sono extra.
                if (sono==true){mediaPlayer.start();}

                // Shows the recovery block and animates its bar from 0 to 500 over the recovery
                // time.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        txt_recup.setVisibility(View.VISIBLE);
                        titre_recup.setVisibility(View.VISIBLE);
                        txt_recup.setText(duree_rec +" secondes "  );

                        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar_R);
                        progressBar.setVisibility(View.VISIBLE);
                        // Recovery in milliseconds, e.g. 60 s gives 60000.
                        dur_mls=duree_rec*1000;
                        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
                        animation.setDuration(dur_mls);
                        animation.start();

                    }
                });
            }

            // The activity ends after duree + duree_rec ticks. With duree_rec 0 this happens at
            // tec == duree, before the recovery tick above. With duree_rec 1 both fire on the same
            // tick.
            // A click on suivant may have ended the screen already.
            synchronized (affichage_power.this) {
                if (tec == duree+duree_rec && timer != null) {
                    timer.cancel();
                    timer = null;
                    // tec goes back to 0 here; the UI update posted below may then show the full
                    // exercise time again.
                    tec = 0;
                    ch.stop();
                    finish();
                }
            }

            // Remaining time, the race bars and the heart-rate reserve are refreshed on the UI
            // thread each tick.
            runOnUiThread(new Runnable() {
                public void run() {

                    // During recovery this goes negative; with duree 150 and tec 160 it is -10,
                    // shown as "0mn -10 s" because Java division and remainder truncate toward
                    // zero.
                    int TR = duree - tec;
                    String temps_restant = String.valueOf(TR / 60) + "mn " + String.valueOf(TR % 60) +" s  ";
                    Temps_Restant.setTextColor(Color.parseColor("#0000FF"));

                    Temps_Restant.setText(" - "+ temps_restant);

                    barre.setProgress(cran);


                    // distance of the pacer at target speed vs. distance covered at measured speed
                    bar_distanceD.setProgress(vitesse_cible*1000*tec/3600);

                    // This adds one step per one-second tick, using the last speed reading
                    // truncated to whole km/h. 25.9 km/h counts as 25, i.e. 25000/3600 = 6.94 m.
                    // Without speed events speedint stays 0 and only the 20 m start value remains.
                    distance_parcourue= distance_parcourue+speedint*1000/3600.0;
                    // Distances over the bar maximum show as a full bar.
                    bar_distanceC.setProgress((int) distance_parcourue);
                    // E.g. pacer 30 km/h at tec 60 is at 500 m; a rider at 480.5 m gives (int)19.5
                    // = 19 m behind.
                    ecart=(int) (vitesse_cible*1000*tec/3600-distance_parcourue);
                    tv_ecart.setText(" écart avec le derny : "+ecart +" m");

                    distance_a_parcourir.setText("distance totale "+distance_course +"  mètres ");




                    // Percentage of heart-rate reserve, e.g. resting 60, max 190, current 150
                    // gives 90*100/130 = 69 with integer division; F_max and F_rep must differ, or
                    // the division by zero throws ArithmeticException.
                    pourcent_FCmax= ((cardio_val-frequ_rep)*100)/(frequ_max-frequ_rep);

                    Pourcent_Freq.setText(pourcent_FCmax +"  % de FC d'effort" );








                }

            });


        }
    }
}
