/*
 * Checks a server for a newer build of the app, asks the user whether to install it, downloads the
 * package and starts the system installer. checkUpdate first checks for an active network and then
 * starts CheckUpdateThread, which fetches a text reply and parses it into a version code and name.
 * The callback stores these in static fields and posts showAvailablesDialog to the UI thread. If
 * the user confirms, downloadAndInstall starts a DownloadFileFromURL task, and when it finishes
 * doSelfUpdate launches the installer for the saved file. The status flags and version fields are
 * static, so every Updater instance shares them.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.NetServices;
import com.lanvitix.jb_clube.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Updater {
	
	/**
	 * Called by doSelfUpdate once the installer activity has been started.
	 */
	public interface UpdateInterface {
		void onFinish();
	}
	
	/**
	 * Result is "ok" with args holding an Integer version code and a String name, or "err" with
	 * args holding one message string.
	 */
	public interface UpdateCheckInterface{
		void onCheckCompleted( String Result, Object args[] );
	}

    /**
     * Written by the check callback and read by showAvailablesDialog, so the dialog must only run
     * after a successful check.
     */
    private static int availableVersionNumber;
    private static String availableVersionName;

	private final static String TAG = "Updater";
	private final static String SERVER = NetServices.SERVER_BASE + "service/apk/";
	private final static String GET_VER_PAGE = "getverjb.php";
	private static String APK_NAME = "JB.apk";
	
	/**
	 * Busy is set by checkUpdate and cleared in onPostExecute; the download flags stay set while
	 * hDownloadThread runs.
	 */
	private static boolean Busy = false;
	private static boolean Downloading = false;
	private static boolean DownloadingGame = false;
    private static boolean Updating = false;
	private static AsyncTask<String, Integer, String> hDownloadThread = null;
	
	private Activity context;
	private AlertDialog dialog;
	private UpdateInterface listener;
	
	public Updater( Activity context ){
		this.context = context;
	}



	private void doSelfUpdate(){

        Updating = true;
		// This path must match the destination path that downloadAndInstall passes to the download
		// task.
		File toInstall = new File(context.getFilesDir() + "/" + APK_NAME);
        toInstall.setReadable(true, false);
        toInstall.setExecutable(true, false);

		Intent intent;

		// On Android N and later, a content URI from FileProvider is used and the installer gets a
		// read grant; the authority "<package>.provider" has to match a provider declared for the
		// app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", toInstall);
			intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else {
			Uri apkUri = Uri.fromFile(toInstall);
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}


		// Updating is cleared as soon as the installer activity is started, not when installation
		// ends.
		context.startActivityForResult(intent, 1);
        Updating = false;
		Log.d(TAG, "Fim.");
		if( listener != null )
			listener.onFinish();
	}
	
	private void showAvailablesDialog( boolean silent ){
		dialog = new AlertDialog.Builder(context).create();
		
		dialog.setTitle( context.getString(R.string.atualiza_o));
		
		// Only a strictly higher remote code prompts: remote 12 against installed 11 shows the
		// offer, while 11 against 11 counts as up to date.
		if( availableVersionNumber > Globals.VERSION_CODE ){
			dialog.setMessage( context.getString(R.string.foi_encontrada_uma_nova_vers_o_) + availableVersionName + context.getString(R.string._instalar_agora_));
			
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.sim), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					Updater.this.dialog.dismiss();
					downloadAndInstall();
				}            
			});
			
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.n_o), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				}            
			});
			
			// Not cancelable, so the prompt closes only through one of its two buttons.
			dialog.setCancelable( false );
			dialog.show();
			
		}else{
			// In silent mode only the "already latest" notice is hidden; an available update is
			// still offered.
			if( !silent ){
				dialog.setMessage( context.getString(R.string.a_vers_o_mais_recente_j_est_instalada_));
				
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}            
				});	
				
				dialog.setCancelable( true );
				dialog.show();
			}
		}
	}	
	
	private void downloadAndInstall(){
		Log.d( TAG, "Baixando" );
    	Downloading = true;
    	DownloadingGame = true;
    	
    	// The task gets the APK URL and the local destination path; its finish callback posts
    	// doSelfUpdate to the UI thread, which starts the installer.
    	hDownloadThread = new DownloadFileFromURL( context, new DownloadFileFromURL.DownloaderInterface(){

			@Override
			public void onFinished(String reponse) {
				hDownloadThread = null;
    			Downloading=false;
    			DownloadingGame=false;
    			Log.d(TAG, "H download finished");
    			context.runOnUiThread( new Runnable(){
					@Override
					public void run() {
						doSelfUpdate();
					}
    			});
			}

    	}).execute( new String[]{
    			"https://" + SERVER + APK_NAME,
    			context.getFilesDir() + "/" + APK_NAME
    	});	
	}
	
	/**
	 * Returns false at once when there is no active connection; otherwise returns true after
	 * starting the check, and the result arrives later through the callback.
	 */
	public boolean checkUpdate( final boolean Silent ){
		 Log.d( TAG, "Checando...");
    	 ConnectivityManager coiManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo net = coiManager.getActiveNetworkInfo();
         if( net == null || !net.isConnectedOrConnecting() ){
        	 return false;
         }
        
    	Busy = true;
    	new CheckUpdateThread( new UpdateCheckInterface(){
			@Override
			public void onCheckCompleted(String Result, Object[] args) {
				// "ok" only means the reply split into two fields; showAvailablesDialog decides
				// whether it is newer.
				if( Result.equals("ok") ){				
					/* args Contain two parameters
					 * [0] - version number
					 * [1] - version name*/
					
					availableVersionNumber = (Integer) args[0];
					availableVersionName = (String) args[1];
					
					context.runOnUiThread( new Runnable(){
						public void run(){
							showAvailablesDialog( Silent );
						}						
					});
				}else{
					if( !Silent )
						Globals.showMessage(context, context.getString(R.string.houve_um_erro_));
				}
			}        		
    	}).execute( new String[]{""} );
    			
    	return true;
	}
	
	private class CheckUpdateThread extends AsyncTask<String, Void, String>{
		UpdateCheckInterface listener;
		
		CheckUpdateThread( UpdateCheckInterface listener ){
			this.listener = listener;
		}
		
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			String response = "";
			Log.d(TAG, "BG Init" );
			try {
				// Plain GET with 10-second connect and read timeouts.
				URL url = new URL( "https://" + SERVER + GET_VER_PAGE );
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(10000);
				Log.d(TAG, "BG Http Response" );
				if( urlConnection.getResponseCode() == 200 ){
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					StringBuilder builder = new StringBuilder();
					
					BufferedReader r = new BufferedReader( new InputStreamReader(in) );
					int len = 0;
					char cbuff[] = new char[100];
					// Reads in 100-char chunks until read reports end of stream.
					while( (len = r.read( cbuff, 0, 100 )) > 0 ){
						builder.append(cbuff, 0, len);
					}
					in.close();
					response = builder.toString();				
				}
				else{
					Log.d(TAG, "BG Http Response Error - " + urlConnection.getResponseCode() );
					// "conn Error" has no comma, so onPostExecute reports it as Internal 1.
					response = "conn Error";
				}
			} catch (IOException e) {
				// A message that contains one comma splits into two parts, fails parseInt and ends
				// up as Internal 2.
				response = "IOException - " + e.getMessage();
				Log.d(TAG, "BG Exception - " + e.getMessage() );
			}finally{
				try{
					// urlConnection is null if opening failed; the empty catch absorbs the
					// resulting exception.
					urlConnection.disconnect();
				}catch(Exception e){}
			}
			
			Log.d(TAG, "BG End" );
				
			return response;
		}
		
		protected void onPreExecute() {
			
		}
		
		protected void onPostExecute(String result) {
			
			try{
				// A reply such as "12,1.2.0" yields code 12 and name "1.2.0". Only the code is
				// trimmed; "12,1.2,0" has three parts and is reported as Internal 1.
				String args[] = result.split(",");
				if( args.length != 2 ){
					if( listener != null ){listener.onCheckCompleted("err", new Object[]{"ERROR - Internal 1 - (" + result + ")"});}
				}
				else{
		    		if( listener != null ){
		    			listener.onCheckCompleted("ok", new Object[]{Integer.parseInt(args[0].trim()), args[1]}); 
		    		}
				}		    				
			}catch( Exception e ){
	    		if( listener != null ){
	    			listener.onCheckCompleted("err", new Object[]{"ERROR - Internal 2 - (" + e.getMessage() + ") (" + result + ")"});
	    		}				
			}
			
            // Cleared after the listener has run, whatever the outcome.
            Busy = false;
        }

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}
		
		
	}
}
