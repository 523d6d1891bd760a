/*
 * Screen with one button that asks home.myConnector to set every photo sent from this phone to
 * private, running the call on a background task behind a progress dialog. Opening the screen
 * stores tab 3 in the default shared preferences. The button is disabled while the task runs and
 * is enabled again only if the call fails.
 */
package dalsalio.cloud8studios;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class settingstab extends Activity {
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingstab);
        
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(home.homeContext);
		// commit writes the value synchronously before the layout is used.
		settings.edit().putInt("tab", 3).commit();
        
	}//onCreate
	
	@Override
	public void onStart(){
		super.onStart();
	}//onStart
	
	public void goBtnOnClick(View v) {
		Button goBtn = (Button) findViewById(R.id.settingsBtn);
		// Disabling the button before execute stops a second tap from starting another Go. After a
		// success it stays disabled.
		goBtn.setEnabled(false);
		new Go().execute("");
	 }//goBtnOnClick
	
    private class Go extends AsyncTask<String, Void, Void> {
        //Declare Variables
        private ProgressDialog Dialog = new ProgressDialog(settingstab.this);
        private String Error = null;
        
        
		@Override
        protected void onPreExecute() {
        	Dialog.setTitle("Please wait...");
        	Dialog.setMessage("Setting all photos sent from your phone to private...");
        	Dialog.show();
        }//onPreExecute

		@Override
        protected void onPostExecute(Void unused) {
			// Success only dismisses the dialog, with no toast.
			if(Error != null)
			{
				Dialog.dismiss();				
				Toast.makeText(settingstab.this, Error,
  					      Toast.LENGTH_LONG).show();
				Button goBtn = (Button) findViewById(R.id.settingsBtn);
				goBtn.setEnabled(true);
			}//if
			else
			{
				Dialog.dismiss();				
			}//else
       }//onPostExecute

        
        @Override
        protected Void doInBackground(String... params)
        {
       	 // This runs on the worker thread, and a false result becomes the error message shown in
       	 // onPostExecute.
       	 boolean result = home.myConnector.SetAllUserImagesAsPrivate();       	      	 
       	 if(result == false)
         {
   			  //the error is reported in onPostExecute
   			  Error = "Error setting your photos to private.  Please try again.";
   		 }//if
       	 
       	 return null;
        }//doInBackground        	
    }//Go
	
	
}//settingstab
