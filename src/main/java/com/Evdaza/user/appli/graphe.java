/*
 * Lists the record files of Derny/Saved in name order and, when one is tapped, reads it again and
 * redraws the graph from its lines. The folder and the sorted name array are kept in fields so
 * that the tap builds its path from the same folder and the same order the list shows. Each line
 * gives one exercise: its first field is skipped and every later field adds one point to each of
 * the four series. The shared clock is not reset between lines, so a record of several exercises
 * appears as one continuous time axis.
 */
package com.Evdaza.user.appli;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the records of Derny/Saved on external storage and draws the chosen one: heart rate,
 * power, speed and cadence against time, one sample every 2 s, the exercises one after another.
 */
public class graphe extends ListActivity {

    /**
     * Kept from onCreate so the tapped name is opened in the folder that was listed.
     */
    File dossier;
    /**
     * Sorted names, in the adapter's order, so a list position indexes this array directly.
     */
    String[] fichiers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no record the list shows its empty view, which says so.
        setContentView(R.layout.graphe);
        dossier = new File(Environment.getExternalStorageDirectory() + "/Derny/Saved/");
        fichiers = dossier.list();
        // File.list gives null when the folder does not exist or is not a directory; an empty
        // array lets the sort and the adapter run, and the layout's empty view shows instead.
        if (fichiers == null) fichiers = new String[0];
        Arrays.sort(fichiers);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fichiers));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String[] titres = {"FC (pls/min)", "Puissance (W)", "Vitesse (km/h)", "Cadence (rpm)"};
        int[] couleurs = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA};
        // Index k ties each series to the same position in titres, couleurs and the comma fields
        // of a sample: 0 heart rate, 1 power, 2 speed, 3 cadence.
        List<LineGraphSeries<DataPoint>> series = new ArrayList<LineGraphSeries<DataPoint>>();
        for (int k = 0; k < 4; k++) {
            LineGraphSeries<DataPoint> serie = new LineGraphSeries<DataPoint>();
            serie.setTitle(titres[k]);
            serie.setColor(couleurs[k]);
            series.add(serie);
        }
        // X value in seconds, shared by all lines: a line with two samples and then a line with
        // one give x = 0, 2 and 4.
        int temps = 0;
        try {
            BufferedReader buf = new BufferedReader(new FileReader(new File(dossier, fichiers[position])));
            String Line;
            while ((Line = buf.readLine()) != null) {
                // The first field holds the exercise and its targets, then come the
                // "hr,watts,kmh,rpm" samples.
                String[] echantillons = Line.split(";");
                // Starts at 1 to skip the header field; a trailing ';' adds no empty sample,
                // because String.split drops trailing empty strings.
                for (int e = 1; e < echantillons.length; e++) {
                    String[] mesures = echantillons[e].split(",");
                    for (int k = 0; k < 4; k++) {
                        // With scrollToEnd false and a limit of Integer.MAX_VALUE, every point is
                        // kept; temps only grows, so each point lies to the right of the one
                        // before, as appendData requires.
                        series.get(k).appendData(new DataPoint(temps, Integer.parseInt(mesures[k])), false, Integer.MAX_VALUE);
                    }
                    temps += 2;
                }
            }
            buf.close();
        } catch (IOException e) {
            // The points read before the failure are still drawn below.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        GraphView graph = (GraphView) findViewById(R.id.graph);
        // Clears the series of an earlier tap so that a second choice replaces the drawing rather
        // than adding to it.
        graph.removeAllSeries();
        graph.setTitle(fichiers[position]);
        for (LineGraphSeries<DataPoint> serie : series) {
            graph.addSeries(serie);
        }
        graph.getLegendRenderer().setVisible(true);
    }
}
