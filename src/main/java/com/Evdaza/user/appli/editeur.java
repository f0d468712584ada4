/*
 * Edits a session held as rows of nine ';'-separated fields: row 0 fills the nine labels, and one
 * row at a time, from row 1 on, fills the nine input fields. All handlers share lignes, the parsed
 * row data, the index l and the count nb_lignes; next, previous, add, save and return first write
 * the shown fields back into lignes[l]. Save joins the rows into text for enregistrement; the
 * return action sends the row array back to grille.
 */
package com.Evdaza.user.appli;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class editeur extends Activity  {
	public final static String tableau = null;
	public final static String titre_seance = null;
	public final static String duree_seance = null;
	public final static String nombre_rep = null;
	public final static String nomb_exos = null;
	public final static String EXO = null;
	public final static String grille = null;
	Button btnSuppr;
	Button btnAjout;
	Button btnSuiv;
	Button btnAvant;
	Button btnSave;
	private MediaPlayer mediaPlayer;
	String [] data;
	String [] lignes;
	String  Texto;
	int l,nb_lignes;
	private int duree_totale;
   String duree,titre;
	EditText E1 ,E2,E3,E4,E5,E6,E7,E8,E9,titreseance;
	TextView T1 ,T2,T3,T4,T5,T6,T7,T8,T9;

	String state = Environment.getExternalStorageState();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editeur);
		btnSuiv = (Button)findViewById(R.id.buttonSuivant);
		btnAvant=(Button)findViewById(R.id.buttonAv);
		btnSave=(Button)findViewById(R.id.buttonENR);
		btnSuppr=(Button)findViewById(R.id.buttonSuppr);
		btnAjout=(Button)findViewById(R.id.buttonAjout);

		titreseance=(EditText)findViewById(R.id.titre_seance);
		T1=(TextView)findViewById(R.id.textView1);
		T2=(TextView)findViewById(R.id.textView2);
		T3=(TextView)findViewById(R.id.textView3);
		T4=(TextView)findViewById(R.id.textView4);
		T5=(TextView)findViewById(R.id.textView5);
		T6=(TextView)findViewById(R.id.textView6);
		T7=(TextView)findViewById(R.id.textView7);
		T8=(TextView)findViewById(R.id.textView8);
		T9=(TextView)findViewById(R.id.textView9);
		E1=(EditText)findViewById(R.id.EditText1);
		E2=(EditText)findViewById(R.id.EditText2);
		E3=(EditText)findViewById(R.id.EditText3);
		E4=(EditText)findViewById(R.id.EditText4);
		E5=(EditText)findViewById(R.id.EditText5);
		E6=(EditText)findViewById(R.id.EditText6);
		E7=(EditText)findViewById(R.id.EditText7);
		E8=(EditText)findViewById(R.id.EditText8);
		E9=(EditText)findViewById(R.id.EditText9);

		Intent intent = getIntent();
		// Rows come under MainActivity.tableau and the count under "nomb_exos"; a missing count
		// reads as 0.
		lignes = intent.getStringArrayExtra(MainActivity.tableau);
		nb_lignes= intent.getIntExtra("nomb_exos",0);
		titre= intent.getStringExtra("titre_seance");

		l=0;
		// Every row must split into at least nine fields. The limit -1 keeps trailing empty
		// fields, so a row with an empty ninth field still has nine.
		data=lignes[l].split(";", -1);
		titreseance.setText(titre);
		T1.setText(data[0]);
		T2.setText(data[1]);
		T3.setText(data[2]);
		T4.setText(data[3]);
		T5.setText(data[4]);
		T6.setText(data[5]);
		T7.setText(data[6]);
		T8.setText(data[7]);
		T9.setText(data[8]);
		// Editing starts at row 1; row 0 stays in the labels.
		l=1;
		data=lignes[l].split(";", -1);
		E1.setText(data[0]);
		E2.setText(data[1]);
		E3.setText(data[2]);
		E4.setText(data[3]);
		E5.setText(data[4]);
		E6.setText(data[5]);
		E7.setText(data[6]);
		E8.setText(data[7]);
		E9.setText(data[8]);

		btnSuiv.setOnClickListener(new View.OnClickListener()
		{ 	public  void onClick(View arg0)
		{

			data[0]=E1.getText().toString();
			data[1]=E2.getText().toString();
			data[2]=E3.getText().toString();
			data[3]=E4.getText().toString();
			data[4]=E5.getText().toString();
			data[5]=E6.getText().toString();
			data[6]=E7.getText().toString();
			data[7]=E8.getText().toString();
			data[8]=E9.getText().toString();
			// Rebuilds the row with a ';' after each field, so a later split with limit -1 yields
			// ten items, the last empty: "1;a;b;c;d;e;f;g;h;" gives nine fields plus "".
			lignes[l]="";
			for (int i=0;i<9;i++){
				lignes[l]=lignes[l]+data[i]+";";
			}
			// At the last row (index nb_lignes-1) l stays put and the same row is redisplayed.
			if (l<nb_lignes-1)l++;
			data=lignes[l].split(";", -1);
			E1.setText(data[0]);
			E2.setText(data[1]);
			E3.setText(data[2]);
			E4.setText(data[3]);
			E5.setText(data[4]);
			E6.setText(data[5]);
			E7.setText(data[6]);
			E8.setText(data[7]);
			E9.setText(data[8]);
		}});


		 btnAvant.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{

				data[0]=E1.getText().toString();
				data[1]=E2.getText().toString();
				data[2]=E3.getText().toString();
				data[3]=E4.getText().toString();
				data[4]=E5.getText().toString();
				data[5]=E6.getText().toString();
				data[6]=E7.getText().toString();
				data[7]=E8.getText().toString();
				data[8]=E9.getText().toString();
				lignes[l]="";
				for (int i=0;i<9;i++){
					lignes[l]=lignes[l]+data[i]+";";
				}
				// Stops at 1 so Previous never brings header row 0 into the input fields.
				if (l>1)l--;
				data=lignes[l].split(";", -1);
				E1.setText(data[0]);
				E2.setText(data[1]);
				E3.setText(data[2]);
				E4.setText(data[3]);
				E5.setText(data[4]);
				E6.setText(data[5]);
				E7.setText(data[6]);
				E8.setText(data[7]);
				E9.setText(data[8]);

				}



				});

 		btnSave.setOnClickListener(new View.OnClickListener()
		{
			public  void onClick(View arg0)
			{
				titre=titreseance.getText().toString();
				data[0]=E1.getText().toString();
				data[1]=E2.getText().toString();
				data[2]=E3.getText().toString();
				data[3]=E4.getText().toString();
				data[4]=E5.getText().toString();
				data[5]=E6.getText().toString();
				data[6]=E7.getText().toString();
				data[7]=E8.getText().toString();
				data[8]=E9.getText().toString();
				lignes[l]="";
				for (int i=0;i<9;i++){
					lignes[l]=lignes[l]+data[i]+";";
				}

	            Texto="";
				// This loop's l shadows the field; every row from 0 to nb_lignes-1, header
				// included, is followed by a CRLF pair.
				for (int l=0;l<nb_lignes;l++)
	            {
	                Texto=Texto +lignes[l]+"\r\n";
	            }
				// enregistrement gets the text under "TEXTE" and the edited title under
				// "Nom_Fichier".
				Intent intent2 = new Intent( editeur.this,com.Evdaza.user.appli.enregistrement.class);
				intent2.putExtra("TEXTE",Texto);
				intent2.putExtra("Nom_Fichier", titre);
				startActivity(intent2);
	}});

		btnSuppr.setOnClickListener(new View.OnClickListener()
		{
			public  void onClick(View arg0)
			{

				// Moves the rows after l up one place, renumbered, and counts one row less. The
				// shown row is the one that took l's place, or the new last row.
				nb_lignes=nb_lignes-1;
				// Example: with nb_lignes 5 and l 2, the count drops to 4 and rows 3 and 4 move to
				// slots 2 and 3 with their first field set to "2" and "3"; the shown row's edits
				// are discarded with it.
				for(int m=l;m<nb_lignes;m++)
				{
					data=lignes[m+1].split(";", -1);
					data[0]=String.valueOf(m);
					lignes[m]="";
					for (int i=0;i<9;i++){
						lignes[m]=lignes[m]+data[i]+";";
					}
				}
				// Deleting the last row leaves l past the end, so it steps back one.
				if (l>nb_lignes-1)l--;
				data=lignes[l].split(";", -1);
				E1.setText(data[0]);
				E2.setText(data[1]);
				E3.setText(data[2]);
				E4.setText(data[3]);
				E5.setText(data[4]);
				E6.setText(data[5]);
				E7.setText(data[6]);
				E8.setText(data[7]);
				E9.setText(data[8]);

	}});

		btnAjout.setOnClickListener(new View.OnClickListener()
		{
			public  void onClick(View arg0)
			{

				// Keeps the edits of the shown row, then shifts the rows after l up one place to
				// free slot l+1. lignes is a fixed-size array and needs a free slot at the count.
				lignes[l]=E1.getText()+";"+E2.getText()+";"+E3.getText()+";"+E4.getText()+";"+E5.getText()+";"
						+E6.getText()+";"+E7.getText()+";"+E8.getText()+";"+E9.getText()+";";
				nb_lignes=nb_lignes+1;
				// Example: nb_lignes 4 to 5 with l 2: only lignes[4] gets lignes[3], then l
				// becomes 3. The new row lives only in the input fields until a later handler
				// writes them into lignes[3], which until then still holds a copy of the old row
				// 3.
				for (int i=nb_lignes-1;i>l+1;i--)
				{
					lignes[i]=lignes[i-1];
				}
				l=l+1;
				for (int h=0;h<9;h++){data[h]="";}
				// The new row is numbered by its index, field 1 gets 00:01:00 and field 2 gets 1;
				// the other fields start empty.
				data[0]=String.valueOf(l);
				data[1]="00:01:00";
				// The ninth field gets a recovery time of zero.
				data[8]="00:00:00";
				data[2]="1";
				E1.setText(data[0]);
				E2.setText(data[1]);
				E3.setText(data[2]);
				E4.setText(data[3]);
				E5.setText(data[4]);
				E6.setText(data[5]);
				E7.setText(data[6]);
				E8.setText(data[7]);
				E9.setText(data[8]);

				// renumber the lines following the inserted one
				for(int m=l+1;m<nb_lignes;m++)
				{
					data=lignes[m].split(";", -1);
					data[0]=String.valueOf(m);

					lignes[m]="";
					for (int i=0;i<9;i++){
						lignes[m]=lignes[m]+data[i]+";";
					}

				}

	}});
	}



	/**
	 * Writes back the shown row and title, then opens grille with the row array, its count under
	 * "taille_tab" and the title under "titre", the same keys demo uses.
	 */
	public void onBtnReturnClick(View view) {
		titre=titreseance.getText().toString();
		data[0]=E1.getText().toString();
		data[1]=E2.getText().toString();
		data[2]=E3.getText().toString();
		data[3]=E4.getText().toString();
		data[4]=E5.getText().toString();
		data[5]=E6.getText().toString();
		data[6]=E7.getText().toString();
		data[7]=E8.getText().toString();
		data[8]=E9.getText().toString();

		lignes[l]="";
		for (int i=0;i<9;i++){
			lignes[l]=lignes[l]+data[i]+";";
		}

		 Texto="";
		for (int l=0;l<nb_lignes;l++)
		{
			Texto=Texto +lignes[l]+"\r\n";
		}

		Intent intent2 = new Intent(editeur.this, com.Evdaza.user.appli.grille.class);
		// tableau is null, so the rows go under the same null key demo and MainActivity use.
		intent2.putExtra(tableau,lignes);
		intent2.putExtra("taille_tab",nb_lignes);
		intent2.putExtra("titre",titre);

		startActivity(intent2);}



}
