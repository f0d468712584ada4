/*
 * Serves as the launch screen: it asks for storage write access, makes sure a Derny folder exists
 * on external storage and, the first time, fills it with copies of three bundled asset folders,
 * then routes buttons and menu items to other activities. creation_dossier depends on the folder
 * field, which onCreate sets first, and calls copyFolder, which streams each asset through
 * copyFile. The permission request does not wait for an answer, so the Go button repeats the
 * folder creation before opening the file browser.
 */
package com.Evdaza.user.appli;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends AppCompatActivity  {
	/**
	 * Every key constant here holds null, so extras put under any of them share the same null key;
	 * editeur reads its rows back through MainActivity.tableau.
	 */
	public final static String EXTRA_MESSAGE = null;
	public final static String EXO = null;
	public final static String tableau = null;
	public final static String taille_tab = null;
	public final static String grille = null;
    Button btnGo;
	Button btnDemo;
	Button btnIdem;
	Button btnGoApp;
	TextView tv;
	/**
	 * Points at the Derny folder at the root of external storage; it must be set before
	 * creation_dossier runs, since that method only checks and creates this path.
	 */
	File folder ;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnGo=(Button)findViewById(R.id.button1);
		btnDemo=(Button)findViewById(R.id.button2);
		btnIdem=(Button)findViewById(R.id.button3);
		btnGoApp=(Button)findViewById(R.id.button4);
        btnDemo.setText("Séances de Démo");
		btnGo.setText("Choisir une séance du dossier DERNY");
		folder =
				new File(Environment.getExternalStorageDirectory() + "/Derny/");
		// The request is asynchronous; the folder creation on the next line may run before the
		// user has answered.
		isWriteStoragePermissionGranted();
		creation_dossier();


        btnGo.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View arg0)
        	{
				creation_dossier();
				// The alert only explains how to grant storage access; the file browser opens
				// either way.
				if (!folder.exists()){alerte();}
     			Intent intent1 = new Intent(MainActivity.this,filebrowser.class);
        	    startActivity(intent1);
        	} 
       });

		btnIdem.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent intent1 = new Intent(MainActivity.this,idem.class);
				startActivityForResult(intent1, 0);
			}
		});

		btnDemo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				Intent intent1 = new Intent(MainActivity.this,demo.class);
				startActivityForResult(intent1, 0);
			}
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu1, menu);


		return true;
	}

	/**
	 * Each handled item starts its screen and returns true to consume the event; other items go to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {

			case R.id.item2:
				Intent intent1 = new Intent(this,preferences_bio.class);
				startActivityForResult(intent1, 0);
				return true;


			case R.id.item3:
				String url = "http://derny-coach.example";
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				return true;

			case R.id.item1:
				Intent intent2 = new Intent(this,preferences.class);
				startActivityForResult(intent2, 0);
				return true;
			case R.id.graphe:
				Intent intent5 = new Intent(this,graphe.class);
				startActivityForResult(intent5, 0);
				return true;
			case R.id.item4:
				final Dialog dialogversion = new Dialog(this);

				dialogversion.setContentView(R.layout.dialog_version);
				dialogversion.setTitle("Version de Evdaza");
				dialogversion.getWindow().setGravity(Gravity.LEFT);


				dialogversion.show();
				dialogversion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}




	/**
	 * Copies every file of the asset folder nom_dossier to Derny/nom_dossier/ on external storage,
	 * only when the storage is mounted writable; for example copyFolder("Saved") copies asset
	 * Saved/x into .../Derny/Saved/x. A failure on one file is logged and the loop moves on to the
	 * next.
	 */
	private void copyFolder(String nom_dossier) {
		AssetManager assetManager = this.getAssets();
		String[] files = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				files = assetManager.list(nom_dossier);
			} catch (IOException e) {
				Log.e("ERROR", "Failed to get asset file list.", e);
			}
			for (String filename : files) {
				InputStream in = null;
				OutputStream out = null;

				// First create matching directory if necessary
				File folder =
						new File(Environment.getExternalStorageDirectory() + "/Derny/"
								+ nom_dossier + "/");
				boolean success = true;
				// mkdirs also creates the Derny parent if it is missing.
				if (!folder.exists()) {
					folder.mkdirs();
					success = true;
				}
				if (success) {
					try {
						in = assetManager.open(nom_dossier + "/" + filename);
						out =
								new FileOutputStream(Environment.getExternalStorageDirectory()
													+ "/Derny/"
								+ nom_dossier + "/" + filename);
						Log.i("WEBVIEW" , Environment.getExternalStorageDirectory()
								+ "/Derny/"
								+ nom_dossier + "/" + filename);
						copyFile(in, out);
						in.close();
						out.flush();
						out.close();
					} catch (IOException e) {
						Log.e("ERROR", "Failed to copy asset file: " + filename, e);
					} finally {
						// Closes what a failed copy left open.
						try {
							if (in != null) in.close();
							if (out != null) out.close();
						} catch (IOException e) {
							Log.e("ERROR", "Failed to close asset file: " + filename, e);
						}
					}
				}

			}
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
		}
	}


	/**
	 * Streams in to out through a 1024-byte buffer until read returns -1, writing only the bytes
	 * actually read: a 2500-byte asset goes out as 1024, 1024 and 452. The caller closes both
	 * streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}


	/**
	 * Shows a one-button notice telling how to grant storage access in the system settings; the OK
	 * listener is empty, so the button only closes the dialog.
	 */
	private void alerte(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Alert Dialog");
		alertDialog.setMessage("Attention pour un fonctionnement complet vous devez autoriser l'accès au stockage : Paramètres >Applications>Evdaza.0>Autorisations> Stockage. Ensuite redémarrez l'application");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();


	}

	/**
	 * Below API 23 storage access is granted at install, so true is returned directly; from API 23
	 * a missing grant shows a toast, starts a request with code 3 and returns false without
	 * waiting for the answer.
	 */
	public  boolean isReadStoragePermissionGranted() {

		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {

				Toast.makeText(getBaseContext(), "Permission is granted1",
						Toast.LENGTH_SHORT).show();
				return true;



			} else {


				Toast.makeText(getBaseContext(), "Permission is revoked1",
						Toast.LENGTH_SHORT).show();
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
				return false;
			}
		}
		else {

			return true;

		}
	}


	/**
	 * Same check for write access with request code 2; it returns nothing and the user's answer
	 * arrives later.
	 */
	public  void isWriteStoragePermissionGranted() {

		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {

			} else {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
			}
		}
	}

	/**
	 * Runs only when the Derny folder is missing, so the asset copies happen once; a folder that
	 * exists, even empty, is left as it is.
	 */
	private void creation_dossier() {


//creation des dossiers
		if (!folder.exists()) {
			Toast.makeText(getBaseContext(), "Création du dossier DERNY dans le stockage interne ",
					Toast.LENGTH_SHORT).show();

			folder.mkdirs();
			copyFolder("seances");
			copyFolder("Saved");
			copyFolder("Screenshots");
		}
	}

}
