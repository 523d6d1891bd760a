/*
 * Shows the saved history photos as a list and opens the one the user taps. onCreate starts a
 * background thread that loads items through home.historyHelper while a progress dialog is shown.
 * That thread hands the result to the UI thread, which fills the adapter and dismisses the dialog.
 * A tapped received photo is copied over receivetab.filename and opened in savephoto, while a
 * tapped sent photo is passed to sendphoto by absolute path.
 */
package dalsalio.cloud8studios;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class historytab extends ListActivity {
    private ProgressDialog m_ProgressDialog = null; 
    private ArrayList<HistoryItem> m_items = null;
    private HistoryItemAdapter m_adapter;
    private Runnable viewHistoryItems;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historytab);
        
        m_items = new ArrayList<HistoryItem>();
        m_adapter = new HistoryItemAdapter(this,R.layout.historyrow,m_items);
        setListAdapter(m_adapter);
        
        viewHistoryItems = new Runnable() {
			@Override
			public void run() { getHistoryItems(); }
		};
		// Loading runs on its own thread so reading files and decoding thumbnails stay off the UI
		// thread; returnRes later dismisses the dialog shown next.
		Thread thread = new Thread(null,viewHistoryItems,"MagentoBackground");
		thread.start();
		m_ProgressDialog = ProgressDialog.show(historytab.this,"Please wait...", "Retrieving photos...",true);
		
        // Records this as tab 2 (send 0, receive 1, history 2, settings 3), which home.onResume
        // selects again when it resumes.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(home.homeContext);
		settings.edit().putInt("tab", 2).commit();
    } // End onCreate
	
    @Override
    public void onStart() {
    	super.onStart();
    	
    } // End onStart

	/** getHistoryItems - returns an ArrayList<HistoryItem> of the most recently received photos
	 * 					(to a max of 20 currently; 10 received and 10 sent)
	 */
	private void getHistoryItems() {
		try {
			// Replaces m_items with a new list; if this throws, m_items keeps the empty list from
			// onCreate and no rows appear.
			m_items = (ArrayList<HistoryItem>)home.historyHelper.LoadHistoryItems();
		} catch (Exception e) {	}
		
	    runOnUiThread(returnRes);
	} // End getHistoryItems
	
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			if (m_items != null && m_items.size() > 0) {
				m_adapter.notifyDataSetChanged();
				// m_items now refers to the freshly loaded list, so each item is added to the
				// adapter in turn.
				for (int i = 0; i < m_items.size(); i++) m_adapter.add(m_items.get(i));
			}
			
			// Dismissed even when nothing was loaded, so the dialog does not stay up over an empty
			// history.
			m_ProgressDialog.dismiss();
			m_adapter.notifyDataSetChanged();
		}
	}; // End Runnable

	/**	Copies selected item's photo bitmap to the photosave temp file.
	 *  Client is then sent to savephoto activity w/ correct displayed photo.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l,v,position,id);
    	HistoryItem item = (HistoryItem)getListView().getItemAtPosition(position);
    	
    	String source = item.mySource;
    	
    	if (source.contentEquals("received")) { // received photo
	    	String origFilename = home.historyHelper.GetFilename(item.mySource,item.myIndex);
	    	
	        try {
	        	FileInputStream fis = openFileInput(origFilename);
	        	FileChannel src = fis.getChannel();
	        	// Overwrites the same file receivetab writes each fetched photo to, so savephoto
	        	// opens a history photo the same way as a new one.
	        	FileOutputStream fos = openFileOutput(receivetab.filename,Context.MODE_PRIVATE);
	        	FileChannel dst = fos.getChannel();
	        	dst.transferFrom(src,0,src.size());
	        	
	        	src.close();
	        	dst.close();
	        	fis.close();
	        	fos.close();
	        
	        	Intent intent = new Intent(historytab.this,savephoto.class);
	        	Bundle bundle = new Bundle();
	        	bundle.putString("filename",receivetab.filename);
	        	intent.putExtras(bundle);
	        	startActivity(intent);
	        } catch (Exception e) { e.printStackTrace(); }
    	} else if (source.contentEquals("sent")) { // sent photo
    		String origFilename = home.historyHelper.GetFilename(item.mySource,item.myIndex);
	    	
	        try {
	        	// sendphoto gets an absolute path rather than a name, e.g. the app's files
	        	// directory followed by /sent.3.jpg.
	        	String imagePath = home.homeContext.getFilesDir().getPath();
	        	imagePath += "/" + origFilename;
	      
	        	Intent intent = new Intent(historytab.this,sendphoto.class);
	        	Bundle bundle = new Bundle();
	        	bundle.putString("imagePath",imagePath);
	        	intent.putExtras(bundle);
	        	startActivity(intent);
	        } catch (Exception e) { e.printStackTrace(); }
    	}
    }
} // End historytab
