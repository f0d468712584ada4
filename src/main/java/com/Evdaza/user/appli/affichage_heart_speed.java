/*
 * Runs the live monitoring screen for one exercise of an interval cycling session: it reads the
 * session lines and rider settings from the launching intent, turns the current line into targets,
 * and compares them with readings from ANT+ heart-rate, speed and cadence sensors. onCreate calls
 * showDataDisplay first, because it binds the views, starts the chronometer and one-second Timer,
 * and reads lignes and num_exo; then parametres parses lignes[num_exo]; then the heart-rate and
 * speed sensors are requested. Sensor callbacks write the latest readings into shared fields
 * (cardio_val, speedint, mesure_watts, mesure_RPM). MyTimerTask reads them each second to drive
 * the countdown, the recovery dialog, the virtual derny race and the recorded samples. The timer
 * field is guarded by a lock on context, because the timer thread and UI handlers can both stop
 * it.
 */
package com.Evdaza.user.appli;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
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

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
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
 * Every view, target and reading is a field, because sensor callbacks, click handlers and the
 * timer task all reach the same values through the enclosing instance.
 */
public class affichage_heart_speed extends AppCompatActivity {

    TextView TITRE;
    TextView Temps_Restant;
    TextView Temps_Exo;
    TextView Pourcent_Freq;
    TextView Pourcent_Freq_max;
    TextView Freq_Card;
    TextView Vitesse;
    TextView Vitesse_capt;
    TextView Cardio;
    TextView Police;
    ProgressBar bar_speed;
    ProgressBar bar_power;
    ProgressBar bar_recup;

    TextView Frequ_Ped;
    TextView Cadence_ped;
    TextView Comment;
    TextView titre_puissance;
    TextView txt_recup;
    TextView titre_recup;
    Button btn_suivant;
    Button btn_precedent;
    Button btn_refaire;
    Button btnCancel;
    ImageView btn_cadence2;

    public Chronometer ch;
    ProgressBar barre;
    String[] lignes;

    /**
     * X position of the last heart-rate point drawn by graphe; it cycles from 1 to 29.
     */
    int i;
    /**
     * Index into lignes of the exercise being shown; precedent lowers it and parametres reads it.
     */
    int num_exo;
    int nombre_rep;
    int num_rep;
    int frequ_max;
    int frequ_rep;
    int pma;
    String L_principal;
    String save_Data;
    String save_cibles;
    boolean sono;

    /**
     * Last computed heart rate in beats per minute. It is written on the sensor callback thread
     * and read by graphe, the timer task and the sample string.
     */
    int cardio_val;
    /**
     * Heart rate of the previous event, used as the start point of the next graph segment.
     */
    int puls_old;
    /**
     * Target speed in km/h from field 3 of the line. The timer task may replace a 0 with a value
     * derived from the power target.
     */
    int vitesse_cible;
    int cadence_cible;
    int frequence_cible;

    /**
     * Target power in watts, either given directly or computed as a percentage of pma in
     * parametres.
     */
    int puissance_cible;
    int recul;
    /**
     * Virtual grade in percent, loaded from prefs and changed by the reglage_pente slider. Its
     * only effect on the readings is as a factor in the power estimate.
     */
    int degre_pente;
    /**
     * Whole metres the target speed covers in the exercise time; used as the maximum of both
     * distance bars.
     */
    int distance_course;
    TextView distance_a_parcourir;
    TextView tv_ecart;
    /**
     * Metres counted for the rider. It restarts at 20 whenever the exercise (re)starts and grows
     * on each timer tick.
     */
    double distance_parcourue;
    /**
     * Derny distance minus rider distance in whole metres; a positive value means the rider is
     * behind.
     */
    int ecart;
    int pourcent_FCmax;
    int pourcent_FC_effort;
    private MediaPlayer cloche;
    private MediaPlayer klaxon;

    public String duree_exo;
    /**
     * Recovery time in seconds taken from field 8 of the line.
     */
    int duree_rec;
    int dur_mls;

    TextView p_cible;
    TextView cardio;
    TextView Repet;
    TextView cardio2;
    private EditText input1;

    SeekBar curseur;
    SeekBar curseur2;
    SeekBar reglage_pente;
    SeekBar bar_distanceD;
    SeekBar bar_distanceC;
    LinearLayout layout_recup;
    boolean vue_cardio;
    boolean vue_puiss;
    boolean vue_vitesse;
    boolean vue_cadence;
    int taille_police1;
    int taille_police2;
    /**
     * Estimated power in watts from the last speed event, stored in each sample.
     */
    int mesure_watts;
    TextView puissance;
    TextView pente;

    TextView tv_PMA;
    /**
     * Last cadence truncated to whole rpm, stored in each sample.
     */
    int mesure_RPM;
    /**
     * Last speed truncated to whole km/h. It feeds the speed bar, the power estimate, the rider's
     * distance and the samples.
     */
    int speedint;
    /**
     * Timer ticks since the exercise started. Reset to 0 by refaire, precedent and the end of the
     * exercise.
     */
    private int tec;
    /**
     * Exercise time in seconds, computed from field 1 in parametres.
     */
    private int duree;
    Timer timer;
    MyTimerTask myTimerTask;
    double speed_capt;

    /**
     * Serves as the dialog context and as the lock shared by the suivant button, the timer task
     * and onDestroy.
     */
    final Context context = this;
    Dialog dialog;


    AntPlusBikeSpeedDistancePcc bsdPcc = null;
    PccReleaseHandle<AntPlusBikeSpeedDistancePcc> bsdReleaseHandle = null;


    /**
     * Only the DEAD state is handled. It drops the speed handle on the UI thread; the release
     * handle stays open until resetPcc or onDestroy.
     */
    AntPluginPcc.IDeviceStateChangeReceiver mDeviceStateChangeReceiver =
            new AntPluginPcc.IDeviceStateChangeReceiver() {
                @Override
                public void onDeviceStateChange(final DeviceState newDeviceState) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            if (newDeviceState == DeviceState.DEAD) {
                                bsdPcc = null;
                            }
                        }
                    });
                }
            };

    /**
     * On SUCCESS it keeps the speed handle and subscribes; otherwise it shows a toast. Java
     * matches case labels whatever their order, so ADAPTER_NOT_DETECTED still gets its own message
     * even though it comes after default, and the break after default keeps the two messages
     * apart.
     */
    AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikeSpeedDistancePcc> mResultReceiver =
            new AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikeSpeedDistancePcc>() {
                @Override
                public void onResultReceived(AntPlusBikeSpeedDistancePcc result, RequestAccessResult resultCode, DeviceState initialDeviceState) {
                    switch (resultCode) {
                        case SUCCESS:
                            bsdPcc = result;
                            subscribeToEvents();
                            break;

                        default:
                            Toast.makeText(affichage_heart_speed.this, "Pas de connexion avec le capteur de vitesse ", Toast.LENGTH_LONG).show();
                            break;

                        case ADAPTER_NOT_DETECTED:
                            Toast.makeText(affichage_heart_speed.this, "ANT Adapter Not Available. Built-in ANT hardware or external adapter required.", Toast.LENGTH_SHORT).show();

                            break;
                    }
                }

                // Calls parametres before subscribing, so targets such as vitesse_cible and
                // puissance_cible are set again before the first speed event is compared with
                // them.
                private void subscribeToEvents() {
                    parametres();
                    bsdPcc.subscribeCalculatedSpeedEvent(new AntPlusBikeSpeedDistancePcc.CalculatedSpeedReceiver(new BigDecimal(2.095))
                    {
                        @Override
                        public void onNewCalculatedSpeed(final long estTimestamp,
                                                         final EnumSet<EventFlag> eventFlags, final BigDecimal calculatedSpeed) {
                            // Each speed event is handled on the UI thread, where it updates the
                            // speed text, the speed bar and the estimated power together.
                            runOnUiThread(new Runnable() {

                                public void run() {

                                    // The receiver was built with 2.095 as the wheel
                                    // circumference. The reported value, in metres per second, is
                                    // multiplied by 3.6 before display and before every later use,
                                    // so a reported 8.4 shows as 30.2 km/h.
                                    double speed = 3.6 * calculatedSpeed.doubleValue();

                                    // At most one decimal is kept, and a trailing zero is dropped,
                                    // so 30.0 prints as 30.
                                    DecimalFormat df = new DecimalFormat("#.#");
                                    String formatted = df.format(speed);
                                    cardio2.setText(" Vitesse mesurée : " + formatted + "  km/h ");
                                    speed_capt = speed;
                                    // The cast truncates, so 30.9 km/h counts as 30 everywhere
                                    // else.
                                    speedint = (int) speed;

                                    // The bar spans 0 to target+10, so at a target of 30 it is
                                    // full at 40 km/h.
                                    bar_speed.setMax(vitesse_cible +10);
                                    // Bands for whole km/h: yellow at target-3 and below, green
                                    // from target-2 to target+2, red at target+3 and above. With
                                    // target 30: 27 is yellow, 28–32 green, 33 red. The tests
                                    // never overlap.
                                    if (speedint < vitesse_cible - 2) {
                                        bar_speed.setProgressTintList(ColorStateList.valueOf(Color.YELLOW));
                                    }
                                    if (speedint > vitesse_cible - 3 && speedint < vitesse_cible + 3) {
                                        bar_speed.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                    }
                                    if (speedint > vitesse_cible + 2) {
                                        bar_speed.setProgressTintList(ColorStateList.valueOf(Color.RED));
                                    }
                                    bar_speed.setProgress(speedint);
                                    // The secondary progress marks the target speed on the same
                                    // bar.
                                    bar_speed.setSecondaryProgress(vitesse_cible);


                                    titre_puissance.setText("Puissance estimée");

                                    // Power estimate from speed and grade only: 30 km/h at 5 %
                                    // gives 30*5*2 = 300 watts. A grade of 0 always gives 0.
                                    int watts = speedint * degre_pente *2;
                                    mesure_watts = watts;
                                    puissance.setText(watts + " watts");

                                    bar_power.setProgress(watts);
                                    bar_power.setSecondaryProgress(puissance_cible);

                                    // The bar spans up to one and a half times the target,
                                    // truncated: a 250 W target gives a 375 W maximum.
                                    double maxi_bar = puissance_cible * 1.5;
                                    int max = (int) maxi_bar;
                                    bar_power.setMax(max);


                                    // Yellow at target-15 and below, green from target-14 to
                                    // target+14, red at target+15 and above. With target 200: 185
                                    // is yellow, 186–214 green, 215 red.
                                    if (watts < puissance_cible - 14) {
                                        bar_power.setProgressTintList(ColorStateList.valueOf(Color.YELLOW));
                                    }
                                    if (watts > puissance_cible - 15 && watts < puissance_cible + 15) {
                                        bar_power.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                    }
                                    if (watts > puissance_cible + 14) {
                                        bar_power.setProgressTintList(ColorStateList.valueOf(Color.RED));
                                    }


                                }
                            });
                        }

                    });
                }
            };

    /**
     * Sets up the screen: binds views, starts the chronometer and the one-second timer, reads the
     * intent extras, applies panel visibility and highlight, loads the font and grade preferences,
     * wires the sliders and draws the progress row. It must run before parametres, which needs
     * lignes, num_exo, pma and frequ_max from here.
     */
    protected void showDataDisplay() {
        btn_suivant = (Button) findViewById(R.id.suivant);
        btn_precedent = (Button) findViewById(R.id.precedent);
        btn_refaire = (Button) findViewById(R.id.refaire);
        btn_cadence2 = (ImageView) findViewById(R.id.button_image_green);
        ch = (Chronometer) findViewById(R.id.chronometer);
        barre = (ProgressBar) findViewById(R.id.progressBar1);

        barre.setVisibility(View.VISIBLE);

        // With the base set to now, the chronometer shows time elapsed since this screen opened.
        ch.setBase(SystemClock.elapsedRealtime());
        ch.start();

        btn_suivant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the timer runs; once MyTimerTask has stopped it, timer is null
                // and the press is ignored. The lock keeps the press apart from the last tick.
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

        btn_precedent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recul = 1;
                precedent();
            }
        });

        btn_refaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting tec restarts the countdown in MyTimerTask, the rider's distance and
                // the samples start again, and parametres reloads the targets.
                ch.stop();
                ch.setBase(SystemClock.elapsedRealtime());
                tec = 0;
                distance_parcourue = 20;
                save_Data = "";
                ch.start();
                parametres();
            }
        });
        // The cadence sensor is requested only when this image is pressed, not in onCreate. Each
        // press closes the previous request and starts a new one.
        btn_cadence2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPcc2();
            }
        });

        // The first tick comes after one second, then one comes every second on the Timer's own
        // thread rather than the UI thread.
        timer = new Timer();

        myTimerTask = new MyTimerTask();

        timer.schedule(myTimerTask, 1000, 1000);

        Intent intent = getIntent();
        // Each element is one exercise line, split on ';' in parametres.
        lignes = intent.getStringArrayExtra(MainActivity.grille);
        num_exo = intent.getIntExtra("EXO", 0);
        // Number of exercises; it is reduced by one below before it is used in the title and the
        // indicator row.
        int nomb_exos = intent.getIntExtra("nomb_exos", 0);
        String titre = intent.getStringExtra("titre_seance");
        int duree_seance = intent.getIntExtra("duree_seance", 0);
        nombre_rep = intent.getIntExtra("nombre_rep", 0);
        num_rep = intent.getIntExtra("numero_rep", 0);
        frequ_max = intent.getIntExtra("F_max", 0);
        frequ_rep = intent.getIntExtra("F_rep", 0);
        pma = intent.getIntExtra("PMA", 0);
        vue_cardio = intent.getBooleanExtra("vue_cardio", false);
        // By default the heart-rate panel is hidden and the power, speed and cadence panels are
        // shown.
        vue_puiss = intent.getBooleanExtra("vue_puiss", true);
        vue_vitesse = intent.getBooleanExtra("vue_vitesse", true);
        vue_cadence = intent.getBooleanExtra("vue_cadence", true);
        sono = intent.getBooleanExtra("sono", false);
        L_principal = intent.getStringExtra("priorite");

        sono = intent.getBooleanExtra("sono", false);

        // duree_seance is in seconds: 754 becomes "12mn 34 s".
        String seance = String.valueOf(duree_seance / 60) + "mn " + String.valueOf(duree_seance % 60) + " s";

        TITRE = (TextView) findViewById(R.id.textView1);

        Temps_Restant = (TextView) findViewById(R.id.textView4);
        Temps_Exo = (TextView) findViewById(R.id.textView5);
        Pourcent_Freq = (TextView) findViewById(R.id.textView6);
        Freq_Card = (TextView) findViewById(R.id.textView7);
        Pourcent_Freq_max = (TextView) findViewById(R.id.textView15);
        Vitesse = (TextView) findViewById(R.id.textView8);
        bar_speed = (ProgressBar) findViewById(R.id.progressBar2);
        bar_power = (ProgressBar) findViewById(R.id.Bar_puissance);
        Frequ_Ped = (TextView) findViewById(R.id.textView9);
        Cadence_ped = (TextView) findViewById(R.id.textView19);
        titre_puissance = (TextView) findViewById(R.id.textView18);
        Comment = (TextView) findViewById(R.id.textView10);
        txt_recup = (TextView) findViewById(R.id.Recup);
        titre_recup = (TextView) findViewById(R.id.titre_recup);
        cardio2 = (TextView) findViewById(R.id.textView16);
        Repet = (TextView) findViewById(R.id.textView11);

        cloche = MediaPlayer.create(this, R.raw.cloche);
        klaxon = MediaPlayer.create(this, R.raw.klaxon);

        curseur = (SeekBar) findViewById(R.id.seekBar);
        curseur2 = (SeekBar) findViewById(R.id.seekBar2);
        reglage_pente = (SeekBar) findViewById(R.id.reglage_pente);
        bar_distanceD = (SeekBar) findViewById(R.id.distance_derny);
        bar_distanceC = (SeekBar) findViewById(R.id.distance_coureur);

        distance_a_parcourir = (TextView) findViewById(R.id.textView24);
        tv_ecart = (TextView) findViewById(R.id.ecart);
        pente = (TextView) findViewById(R.id.textView20);
        puissance = (TextView) findViewById(R.id.textView21);
        tv_PMA = (TextView) findViewById(R.id.textView27);
        p_cible = (TextView) findViewById(R.id.textView29);

        LinearLayout L_cardio = (LinearLayout) findViewById(R.id.layout_graphe);
        LinearLayout L_puiss = (LinearLayout) findViewById(R.id.layout_puissance);
        LinearLayout L_vitesse =(LinearLayout) findViewById(R.id.layout_vitesse);
        LinearLayout L_cadence = (LinearLayout) findViewById(R.id.layout_cadence);
        RelativeLayout L_derny = (RelativeLayout) findViewById(R.id.layout_derny);
        LinearLayout L_pente = (LinearLayout) findViewById(R.id.L_pente);

        // The slope row is shown whatever the view flags say.
        L_pente.setVisibility(View.VISIBLE);
        pente.setVisibility(View.VISIBLE);
        reglage_pente.setVisibility(View.VISIBLE);

        if (vue_cardio == false) {
            L_cardio.setVisibility(View.GONE);
        }
        if (vue_puiss == false) {
            L_puiss.setVisibility(View.GONE);
        }
        // Hiding the speed panel also hides the derny race panel.
        if (vue_vitesse == false) {
            L_vitesse.setVisibility(View.GONE);
            L_derny.setVisibility(View.GONE);
        }
        if (vue_cadence == false) {
            L_cadence.setVisibility(View.GONE);
        }

        // The strings differ, so at most one panel gets the highlighted background; any other
        // value highlights none.
        if (L_principal.equals("cardio")) {
            L_cardio.setBackgroundResource(R.drawable.layout_first);
        }
        if (L_principal.equals("puiss")) {
            L_puiss.setBackgroundResource(R.drawable.layout_first);
        }
        if (L_principal.equals("vitesse")) {
            L_vitesse.setBackgroundResource(R.drawable.layout_first);
        }
        if (L_principal.equals("cadence")) {
            L_cadence.setBackgroundResource(R.drawable.layout_first);
        }

        // The same file is written by the three slider listeners below, so the values chosen last
        // time come back here. The defaults are 5, 20 and 5.
        SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);

        taille_police1 = prefs.getInt("taillepolice1", 5);
        taille_police2 = prefs.getInt("taillepolice2", 20);
        degre_pente = prefs.getInt("pente", 5);
        pente.setText("pente virtuelle : " + degre_pente + " %");
        // The grade slider's listener is attached further down, so this call only moves the thumb
        // and does not write the preference back.
        reglage_pente.setProgress(degre_pente);

        nomb_exos = nomb_exos - 1;

        // The rider starts 20 m ahead of zero; refaire and precedent reset to the same value.
        distance_parcourue = 20;
        save_Data = "";
        TITRE.setText("  " + titre + " ; " + nomb_exos + " exercices ;   Durée totale : " + seance + "  ");


        cardio = (TextView) findViewById(R.id.textView14);

        // The text size is the slider value plus 5, so 15 gives 20 sp. It is applied to the
        // cadence target, measured speed and power texts, and committed at once.
        curseur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar curseur, int progressValue, boolean fromUser) {
                Frequ_Ped.setTextSize(progressValue + 5);
                cardio2.setTextSize(progressValue + 5);
                puissance.setTextSize(progressValue + 5);
                taille_police1 = progressValue;

                //enregistrement des préférences
                SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
                SharedPreferences.Editor editeur = prefs.edit();
                editeur.putInt("taillepolice1", taille_police1);
                editeur.commit();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Only the measured heart-rate text follows this slider, also at value plus 5.
        curseur2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar curseur2, int progressValue, boolean fromUser) {
                cardio.setTextSize(progressValue + 5);
                taille_police2 = progressValue;

                //enregistrement des préférences
                SharedPreferences prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
                SharedPreferences.Editor editeur = prefs.edit();
                editeur.putInt("taillepolice2", taille_police2);
                editeur.commit();

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // A new grade changes the power estimate from the next speed event on.
        reglage_pente.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar reglage_pente, int progressValue, boolean fromUser) {
                degre_pente = progressValue;
                pente.setText("pente virtuelle : " + degre_pente + " %");

                //enregistrement des préférences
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


        // One row of lamps, one per exercise, shows how far the session has got.
        TableLayout tl = (TableLayout) findViewById(R.id.tableau1);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT);
        layoutParams.setMargins(2, 2, 2, 2);

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));


        tl.addView(tr, layoutParams);
        // Example: num_exo 3 and 6 exercises after the decrement give three green lamps followed
        // by three red ones.
        int voyant = 0;

        // exercices already done in green, remaining ones in red
        while (voyant < nomb_exos) {
            if (voyant < num_exo) {
                tr.addView(generateImageView("", layoutParams));
            } else {
                tr.addView(generateImageView2("", layoutParams));
            }

            voyant++;
        }

    }

    /**
     * The previous speed request is closed before a new one is made, so at most one speed handle
     * is held here. Results come to mResultReceiver.
     */
    private void resetPcc() {
        if (bsdReleaseHandle != null) {
            bsdReleaseHandle.close();
        }
        bsdReleaseHandle = AntPlusBikeSpeedDistancePcc.requestAccess(this, this,
                mResultReceiver, mDeviceStateChangeReceiver);
    }

    /**
     * Order matters: showDataDisplay reads the extras that parametres needs; the heart-rate
     * request comes before the speed request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecran_monitoring);
        showDataDisplay();
        parametres();
        // The horn marks the start of the exercise only when sound is on.
        if (sono) {
            klaxon.start();
        }
        handleReset();
        resetPcc();
    }

    @Override
    protected void onDestroy() {
        // bcReleaseHandle stays null unless the cadence button was pressed. Leaving the screen
        // also stops the ticks, closes the recovery dialog and frees the sounds.
        if (bsdReleaseHandle != null) bsdReleaseHandle.close();
        if (bcReleaseHandle != null) bcReleaseHandle.close();
        if (releaseHandle != null) releaseHandle.close();
        synchronized (context) {
            if (timer != null) timer.cancel();
        }
        if (dialog != null) dialog.dismiss();
        cloche.release();
        klaxon.release();
        super.onDestroy();
    }

    /**
     * Builds one green lamp with the row's layout params and 2 px padding; generateImageView2 does
     * the same in red.
     */
    public ImageView generateImageView(String texte, TableRow.LayoutParams ly) {
        ImageView result = new ImageView(this);
        result.setImageDrawable(getResources().getDrawable(R.drawable.med_bouton_vert));
        result.setPadding(2, 2, 2, 2);
        result.setLayoutParams(ly);
        return result;
    }

    public ImageView generateImageView2(String texte, TableRow.LayoutParams ly) {
        ImageView result = new ImageView(this);
        result.setImageDrawable(getResources().getDrawable(R.drawable.med_bouton_rouge));
        result.setPadding(2, 2, 2, 2);
        result.setLayoutParams(ly);
        return result;
    }


    /**
     * Draws one segment per heart-rate event on a fixed window of 0–30 on x and 45–200 bpm on y,
     * plus the target line. On the call where i reaches 30, every series is removed and drawing
     * restarts at x = 1, so the chart shows at most 29 segments.
     */
    protected void graphe() {

        i++;

        GraphView graph = (GraphView) findViewById(R.id.graph);
        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0);
        graph.getViewport().setMaxX(30);
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(45);
        graph.getViewport().setMaxY(200);
        // i % 30 is 0 only when i is 30; then i becomes 1 and the new segment runs from x = 0 to
        // 1.
        if (i % 30 < 1) {
            i = 1;
            graph.removeAllSeries();

        }
        graph.getViewport().setScrollable(true);

        LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(new DataPoint[]{
                new DataPoint(i - 1, puls_old),
                new DataPoint(i, cardio_val)

        });
        series.setColor(Color.BLUE);
        series.setThickness(4);

        graph.addSeries(series);
        // Yellow at target-5 and below, green from target-4 to target+4 and drawn thicker, red at
        // target+5 and above. With target 150: 145 is yellow, 146–154 green, 155 red.
        if (cardio_val < frequence_cible - 4) {
            series.setColor(Color.YELLOW);
            series.setThickness(6);
        }
        if (cardio_val > frequence_cible - 5 && cardio_val < frequence_cible + 5) {
            series.setColor(Color.GREEN);
            series.setThickness(8);
        }
        if (cardio_val > frequence_cible + 4) {
            series.setColor(Color.RED);
            series.setThickness(6);
        }

        // A white line at the target heart rate across the whole window; one is added on every
        // call until the next clear.
        LineGraphSeries<DataPoint> series2 = new LineGraphSeries<DataPoint>(new DataPoint[]{
                new DataPoint(0, frequence_cible),
                new DataPoint(30, frequence_cible)
        });
        series2.setColor(Color.WHITE);
        series2.setThickness(4);
        graph.addSeries(series2);

        // Kept so the next event's segment starts where this one ended.
        puls_old = cardio_val;
    }

    /**
     * Parses the current exercise line into targets and labels on the UI thread. It runs from
     * onCreate, from refaire, from precedent and when the speed sensor subscribes, and each run
     * overwrites every target.
     */
    protected void parametres() {
        runOnUiThread(new Runnable() {
            public void run() {


                // Field layout of a line, by index: 1 exercise time hh:mm:ss, 2 only defaulted
                // here, 3 speed km/h, 4 power (watts or "N%" of PMA), 5 heart rate (bpm or "N%" of
                // F_max), 6 cadence rpm, 7 comment, 8 recovery time hh:mm:ss. The limit -1 keeps
                // trailing empty fields, so an empty recovery field at the very end is index 8.
                String[] data2 = lignes[num_exo].split(";", -1);

                // Empty numeric fields become "0" so the parseInt calls below get a number.
                if (data2[5].equals("")) {
                    data2[5] = "0";
                }
                if (data2[2].equals("")) {
                    data2[2] = "0";
                }
                if (data2[3].equals("")) {
                    data2[3] = "0";
                }
                if (data2[6].equals("")) {
                    data2[6] = "0";
                }
                if (data2[4].equals("")) {
                    data2[4] = "0";
                }

                int pourcent_puissance_cible;
                int pourcent_frequence_cible;
                // A trailing '%' makes the value a share of pma: "80%" with a pma of 300 gives
                // 300*80/100 = 240 W. The multiply comes before the integer divide.
                if (data2[4].contains("%")) {
                    data2[4] = data2[4].substring(0,data2[4].length() - 1);
                    pourcent_puissance_cible = Integer.parseInt(data2[4]);
                    puissance_cible = pma * pourcent_puissance_cible /100;

                }else{
                    puissance_cible = Integer.parseInt(data2[4]);
                }
                // "85%" with a frequ_max of 190 gives 16150/100 = 161 bpm, truncated.
                if (data2[5].contains("%")) {
                    data2[5] = data2[5].substring(0,data2[5].length() - 1);
                    pourcent_frequence_cible = Integer.parseInt(data2[5]);
                    frequence_cible = frequ_max * pourcent_frequence_cible /100;

                }else{
                    frequence_cible = Integer.parseInt(data2[5]);
                }
                // Empty times count as zero so the splits below always find three parts.
                if (data2[8].equals("")) {
                    data2[8] = "00:00:00";
                }
                if (data2[1].equals("")) {
                    data2[1] = "00:00:00";
                }

                cadence_cible = Integer.parseInt(data2[6]);

                // duree_exo = duree de l'exo en type " hh:mm:ss"
                duree_exo = data2[1];
                String[] temps = duree_exo.split(":");

                // Only minutes and seconds are read; the hours part is ignored. "00:05:30" gives
                // 330 s.
                duree = (Integer.parseInt(temps[1]) * 60) + (Integer.parseInt(temps[2]));

                String[] tempsR = data2[8].split(":");


                // Same rule for recovery: "00:01:00" gives 60 s.
                duree_rec = (Integer.parseInt(tempsR[1]) * 60) + (Integer.parseInt(tempsR[2]));


                Temps_Exo.setText(" Durée de l'exercice : " + temps[1] + " mn " + temps[2] + " sec ");
                Freq_Card.setText("  FC cible : " + frequence_cible + " pls/min ");
                Vitesse.setText(" Vitesse cible: " + data2[3] + " km/h  ");
                vitesse_cible = Integer.parseInt(data2[3]);
                // Speed is multiplied by seconds, then converted to whole metres. Example: 30 km/h
                // for 330 s gives 2750 m. Both distance bars use this value as their maximum.
                distance_course = vitesse_cible * 1000 * duree / 3600;
                distance_a_parcourir.setText(distance_course + "  mètres");
                bar_distanceD.setMax(distance_course);
                bar_distanceC.setMax(distance_course);

                Frequ_Ped.setText("Fréquence cible: " + data2[6] + " rpm   ");
                Comment.setText(" > " + data2[7] + " < ");
                tv_PMA.setText(" PMA : " + pma + " watts");
                p_cible.setText("P. cible : " + puissance_cible + " W");
                Repet.setText("Exercice N° " + num_exo + ";   Répétition N° " + num_rep + " sur " + nombre_rep);
                // Six comma-separated targets: heart rate, power, speed, cadence, max heart rate
                // and pma. The timer task writes them at the head of this exercise's record.
                save_cibles = frequence_cible + "," + puissance_cible + "," + data2[3] + "," + data2[6] + "," + frequ_max + "," + pma;

                // Sizes here are taken from the stored values directly, without the +5 the sliders
                // apply.
                Vitesse.setTextSize(taille_police1);
                Comment.setTextSize(taille_police1);
                Frequ_Ped.setTextSize(taille_police1);
                Pourcent_Freq.setTextSize(taille_police2);
                Freq_Card.setTextSize(taille_police2);
                // When the value changes, moving the sliders runs their listeners, which resize
                // their texts and commit the same values to prefs again.
                curseur.setProgress(taille_police1);
                curseur2.setProgress(taille_police2);

            }
        });


    }

    AntPlusHeartRatePcc hrPcc = null;
    protected PccReleaseHandle<AntPlusHeartRatePcc> releaseHandle = null;

    /**
     * On SUCCESS it keeps the heart-rate handle and subscribes; any other result only shows a
     * toast.
     */
    protected AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc> base_IPluginAccessResultReceiver = new AntPluginPcc.IPluginAccessResultReceiver<AntPlusHeartRatePcc>() {
        //Handle the result, connecting to events on success or reporting failure to user.
        @Override
        public void onResultReceived(AntPlusHeartRatePcc result, RequestAccessResult resultCode, DeviceState initialDeviceState) {
            switch (resultCode) {
                case SUCCESS:
                    hrPcc = result;
                    subscribeToHrEvents();
                    // A successful heart-rate connection requests the speed sensor again; the
                    // request made in onCreate is closed first.
                    resetPcc();
                    break;
                default:
                    Toast.makeText(affichage_heart_speed.this, "Pas de connexion avec le capteur cardiaque ", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    protected AntPluginPcc.IDeviceStateChangeReceiver base_IDeviceStateChangeReceiver = new AntPluginPcc.IDeviceStateChangeReceiver() {
        @Override
        public void onDeviceStateChange(final DeviceState newDeviceState) {
            affichage_heart_speed.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Each heart-rate event stores the value at once on the callback thread, then updates the text
     * and the graph on the UI thread. A "*" is added to the shown value when the plugin reports
     * ZERO_DETECTED; cardio_val gets the bare number.
     */
    public void subscribeToHrEvents() {
        hrPcc.subscribeHeartRateDataEvent(new AntPlusHeartRatePcc.IHeartRateDataReceiver() {
            @Override
            public void onNewHeartRateData(final long estTimestamp,
                                           EnumSet<EventFlag> eventFlags, int computedHeartRate,
                                           final long heartBeatCount, final BigDecimal heartBeatEventTime,
                                           final AntPlusHeartRatePcc.DataState dataState) {
                final String textHeartRate = String.valueOf(computedHeartRate)
                        + (AntPlusHeartRatePcc.DataState.ZERO_DETECTED.equals(dataState) ? "*" : "");
                cardio_val = computedHeartRate;
                affichage_heart_speed.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        cardio.setText(" Fréquence cardiaque mesurée : " + textHeartRate + " pls/min ");
                        graphe();
                    }
                });
            }
        });
    }

    /**
     * Results come to base_IPluginAccessResultReceiver; the handle is kept so handleReset and
     * onDestroy can close it.
     */
    protected void requestAccessToPcc() {
        releaseHandle = AntPlusHeartRatePcc.requestAccess(this, this, base_IPluginAccessResultReceiver,
                base_IDeviceStateChangeReceiver);
    }

    /**
     * Closes any earlier heart-rate request before asking again, so only one heart-rate handle is
     * held.
     */
    protected void handleReset() {
        if (releaseHandle != null) {
            releaseHandle.close();
        }
        requestAccessToPcc();
    }


    AntPlusBikeCadencePcc bcPcc = null;
    PccReleaseHandle<AntPlusBikeCadencePcc> bcReleaseHandle = null;

    /**
     * Closes any earlier cadence request before asking again. Results come to mResultReceiver2.
     */
    private void resetPcc2() {
        if (bcReleaseHandle != null) {
            bcReleaseHandle.close();
        }
        bcReleaseHandle = AntPlusBikeCadencePcc.requestAccess(this, this, mResultReceiver2,
                mDeviceStateChangeReceiver2);
    }

    /**
     * Only the DEAD state is handled; it drops the cadence handle on the UI thread.
     */
    AntPluginPcc.IDeviceStateChangeReceiver mDeviceStateChangeReceiver2 =
            new AntPluginPcc.IDeviceStateChangeReceiver() {

                @Override
                public void onDeviceStateChange(final DeviceState newDeviceState) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (newDeviceState == DeviceState.DEAD) {
                                bcPcc = null;
                            }
                        }
                    });
                }
            };

    /**
     * On SUCCESS the cadence button turns green and cadence events are subscribed; any other
     * result shows the code in a toast.
     */
    AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikeCadencePcc> mResultReceiver2 =
            new AntPluginPcc.IPluginAccessResultReceiver<AntPlusBikeCadencePcc>() {

                @Override
                public void onResultReceived(AntPlusBikeCadencePcc result,
                                             RequestAccessResult resultCode, DeviceState initialDeviceState) {
                    switch (resultCode) {
                        case SUCCESS:
                            bcPcc = result;
                            btn_cadence2.setBackgroundResource(R.drawable.bouton_vert);
                            subscribeToEvents();


                            break;
                        default:
                            Toast.makeText(affichage_heart_speed.this, "Unrecognized result: " + resultCode,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                private void subscribeToEvents() {
                    bcPcc.subscribeCalculatedCadenceEvent(new AntPlusBikeCadencePcc
                            .ICalculatedCadenceReceiver() {
                        @Override
                        public void onNewCalculatedCadence(final long estTimestamp,
                                                           EnumSet<EventFlag> eventFlags, final BigDecimal calculatedCadence) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Mostrar la cadencia en el campo de texto
                                    DecimalFormat df2 = new DecimalFormat("#");

                                    // "#" rounds half-even to a whole number, while mesure_RPM
                                    // truncates, so 89.7 is shown as 90 but judged as 89 by the
                                    // colour bands.
                                    final String cad_formatted = df2.format(calculatedCadence);

                                    Cadence_ped.setText("  " + cad_formatted + "  rpm  ");

                                    mesure_RPM = calculatedCadence.intValue();


                                    // A fixed grey background behind the cadence reading.
                                    Cadence_ped.setBackgroundColor(0xff8f908f);

                                    // Bands are yellow at target-5 and below, green from target-4 to
                                    // target+4, red at target+5 and above. Example with target 90: 85 is
                                    // yellow, 86–94 green, 95 red.
                                    if (mesure_RPM < cadence_cible - 4) {
                                        Cadence_ped.setTextColor(ColorStateList.valueOf(Color.YELLOW));
                                    }
                                    if (mesure_RPM > cadence_cible - 5 && mesure_RPM < cadence_cible + 5) {
                                        Cadence_ped.setTextColor(ColorStateList.valueOf(Color.GREEN));
                                    }
                                    if (mesure_RPM > cadence_cible + 4) {
                                        Cadence_ped.setTextColor(ColorStateList.valueOf(Color.RED));
                                    }
                                }
                            });
                        }
                    });

                }
            };

    /**
     * Steps back one exercise and restarts the timing, the rider's distance and the samples.
     * parametres indexes lignes with the new value, so the first exercise, 1, is started again.
     */
    private void precedent() {

        if (num_exo > 1) num_exo = num_exo - 1;

        ch.stop();
        ch.setBase(SystemClock.elapsedRealtime());
        tec = 0;
        distance_parcourue = 20;
        save_Data = "";
        ch.start();
        parametres();

    }

    /**
     * Runs once a second on the Timer thread. Ticks 1 to duree count the exercise. Tick duree+1
     * opens the recovery dialog. Tick duree+duree_rec records the exercise and closes the screen.
     * Every tick posts a UI update, and every even tick appends a sample.
     */
    class MyTimerTask extends TimerTask {
        @Override

        public void run() {

            tec++;

            // Example: duree 330 and duree_rec 60 open the dialog at tick 331 and finish at tick
            // 390.
            final int dureeMax = duree;

            barre.setMax(dureeMax);
            final int cran = tec;
            barre.setProgress(cran);
            if (tec == dureeMax + 1) {
                if(sono) {
                    cloche.start();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        dur_mls = duree_rec * 1000;

                        dialog = new Dialog(context);
                        dialog.setContentView(R.layout.dialog_recup);
                        dialog.setTitle("Intervalle de récupération");
                        dialog.show();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView text = (TextView) dialog.findViewById(R.id.Recup);
                        text.setText("Récupération : " + duree_rec + " secondes ");

                        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar_R);
                        progressBar.getBackground().setAlpha(100);
                        dialog.show();

                        dur_mls = duree_rec * 1000;
                        // Animates the progress property from 0 to 500 over dur_mls milliseconds:
                        // 60 s of recovery gives 60000 ms.
                        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, 500);
                        animation.setDuration(dur_mls);
                        animation.start();

                    }

                });
            }


            // With a duree_rec of 0 this fires at tick duree, one tick before the recovery dialog
            // would open, so no dialog appears. cancel() only stops later ticks, so the rest of
            // this run still executes after finish().
            // A press on suivant may have ended the screen already.
            synchronized (context) {
                if (tec == duree + duree_rec && timer != null) {
                    timer.cancel();
                    timer = null;
                    tec = 0;
                    ch.stop();
                    // Appends one line per exercise: "exercise-repetition,targets;samples" ended
                    // by CRLF, for example "3-1,161,240,30,90,190,300;150,300,30,90;...".
                    // save_Data is then emptied for the next start.
                    grille.enregistrement = grille.enregistrement + num_exo + "-" + grille.numero_rep + "," + save_cibles + ";" + save_Data + "\r\n";
                    save_Data = "";
                    finish();
                }
            }
            runOnUiThread(new Runnable() {
                public void run() {

                    // Seconds left in the exercise; it goes negative during recovery. With duree
                    // 330 at tick 340 it is -10, shown as "0mn -10 s" because Java's / and % keep
                    // the sign.
                    int TR = duree - tec;


                    String temps_restant = (String.valueOf(TR / 60)) + "mn " + (String.valueOf(TR % 60) + " s  ");
                    Temps_Restant.setTextColor(Color.parseColor("#0000FF"));
                    Temps_Restant.setText(" - " + temps_restant);

                    barre.setProgress(cran);


                    // With no speed target, one is derived from the power target. The integer
                    // ratio watts/speed equals grade*2 under the estimate above: at 5 % the ratio
                    // is 10, so 250 W gives 25 km/h. Once non-zero it is not derived again.
                    if (vitesse_cible == 0 && speedint > 0 && mesure_watts / speedint > 0) {
                        vitesse_cible = puissance_cible / (mesure_watts / speedint);
                    }

                    // The derny moves at the target speed from tick 0, converted to whole metres
                    // after multiplying, so 30 km/h counts 25 m in 3 s.
                    bar_distanceD.setProgress(vitesse_cible * 1000 * tec / 3600);
                    // Each tick adds the current speed in metres per second, starting from the 20
                    // set in showDataDisplay.
                    distance_parcourue = distance_parcourue + (speedint * 1000 / 3600.0);
                    bar_distanceC.setProgress((int) distance_parcourue);
                    // Example at tick 60 with a 30 km/h target: the derny is at 500 m. A rider at
                    // a steady 28 km/h is at 20 + 60*7.78 = 486.7 m. The gap is 13 m, shown red.
                    ecart = (int) (vitesse_cible * 1000 * tec / 3600 - distance_parcourue);
                    distance_a_parcourir.setText("distance totale " + distance_course + "  mètres      écart avec le derny : " + ecart + " m");
                    tv_ecart.setText(" écart avec le derny : " + ecart + " m");
                    // A gap of exactly 10 matches neither test, so the colour from the previous
                    // tick stays.
                    if (ecart > 10) {
                        tv_ecart.setTextColor(ColorStateList.valueOf(Color.RED));
                    }
                    if (ecart < 10) {
                        tv_ecart.setTextColor(ColorStateList.valueOf(Color.GREEN));
                    }

                    // Example with 150 bpm, frequ_max 190 and frequ_rep 60: 150*100/190 = 78 % of
                    // max, and (150-60)*100/(190-60) = 69 % of the effort range, both truncated.
                    pourcent_FCmax = cardio_val * 100 / frequ_max;
                    pourcent_FC_effort = (cardio_val - frequ_rep) * 100 / (frequ_max - frequ_rep);

                    Pourcent_Freq_max.setText(pourcent_FCmax + " % de FC Max");
                    Pourcent_Freq.setText(pourcent_FC_effort + "  % de FC d'effort");


                }
            });
            // A sample of heart rate, power, speed and cadence is appended every second tick, each
            // ended by ';'.
            if (tec % 2 == 0) {
                String donnees = cardio_val + "," + mesure_watts + "," + speedint + "," + mesure_RPM;
                save_Data = save_Data + donnees + ";";
            }

        }

    }

}
