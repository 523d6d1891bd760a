package dalsalio.cloud8studios;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.FileOutputStream;

public class receivetab extends Activity {
	/**
	 * One fixed name shared with historytab and savephoto. Each received photo overwrites the
	 * last.
	 */
	static String filename = "ReceivedPhoto.jpg";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivetab);
       
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(home.homeContext);
        // Position 1 in home's tabs, restored by home.onResume.
        settings.edit().putInt("tab", 1).commit();
    } // End onCreate
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    } // End onStart

    public void refreshBtnOnClick(View v) {
    	ImageButton refreshBtn = (ImageButton)findViewById(R.id.refreshBtn);
    	// Stays disabled until onPostExecute, so only one GetPhoto runs at a time.
    	refreshBtn.setEnabled(false);
    	new GetPhoto().execute("");
    } // End refreshBtnOnClick

    /** GetPhoto Private Class for Async call
     * 
     * 
     * doInBackground 	-	executed on seperate thread while loading ProgressDialog
     * 						fetches a photo and saves it to file,
     * 						otherwise populates the Error field
     * onProgressUpdate	-	dismisses the ProgressDialog and shows a "photo found" message
     * onPostExecute	-	re-enables Refresh button; shows the Error message if set,
     * 						otherwise launches SavePhoto
     */
    private class GetPhoto extends AsyncTask<String,Void,Void> {
		private String Error = null;
    	private ProgressDialog Dialog = new ProgressDialog(receivetab.this);
    	
    	protected void onPreExecute() {
    		Dialog.setTitle("Please wait...");
    	    Dialog.setMessage("Checking for new photos near your current location...");
    	    Dialog.show();
    	} // End onPreExecute
    	
    	protected void onPostExecute(Void unused) {
    		ImageButton refreshBtn = (ImageButton)findViewById(R.id.refreshBtn);
	    	refreshBtn.setEnabled(true);
    		
    		// Error is set only when no photo came back. On success, onProgressUpdate has already
    		// dismissed the dialog.
    		if (Error != null) { // No photo was found
    			Dialog.dismiss();
    			Toast.makeText(receivetab.this, Error, Toast.LENGTH_LONG).show();
    		}
    		else {
	    		Intent intent = new Intent(receivetab.this,savephoto.class);
	    		Bundle bundle = new Bundle();
	    		bundle.putString("filename", filename);
	    		intent.putExtras(bundle);
	    		startActivity(intent);
    		}
    	} // End onPostExecute
    	
    	protected void onProgressUpdate(Void... unused) {
    		Dialog.dismiss();
    		Toast.makeText(receivetab.this, "New photo found!  Loading...", Toast.LENGTH_LONG).show();
    	} // End onProgressUpdate
    
		@Override
		protected Void doInBackground(String... params) {    		
    		byte[] photoBytes = home.myConnector.GetPhoto();
    		
    		if (photoBytes != null) { // Found a photo from a sender
    			// Runs onProgressUpdate on the UI thread, which dismisses the dialog before
    			// decoding and saving finish.
    			publishProgress();
    			Log.d("receivetab","photoBytes length = " + photoBytes.length);
    			
    			// Display/Save Photo
    			Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);

    			// Saves bitmap history thumbnail and keeps track of its "index"
    	    	home.historyHelper.InsertHistoryItem("received",bmp);

    	    	// Saves photo to internal storage
	    		try {
	    			// The history copy was written above before bmp is recycled here. Both
	    			// compress calls need the bitmap intact.
	    			FileOutputStream fos = openFileOutput(filename,Context.MODE_PRIVATE);
	    			bmp.compress(CompressFormat.JPEG, 100, fos);
	    			fos.close();
	    			bmp.recycle();
	    		} catch (Exception e) { e.printStackTrace(); Error = "Error saving photo.  Please try again."; }
    		} 
    		else Error = "** Crickets **\n\nSorry, no one sent a photo near you in the past few minutes.";
    		
			// Leaving Error null tells onPostExecute to open savephoto.
			return null;
		} // End doInBackground    	
    } // End GetPhoto
} // End receivetab
