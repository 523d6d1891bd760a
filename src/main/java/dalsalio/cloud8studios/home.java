/*
 * Hosts the four app tabs and holds state the tab activities share through static fields: the
 * application context, the network connector, the location service and the history helper.
 * onCreate sets that state, builds the tabs, starts the location service, opens the intro when
 * needed and shows a dialog until a background thread sees the first location. onResume reselects
 * the tab last recorded under the "tab" preference, and onDestroy stops the location service.
 */
package dalsalio.cloud8studios;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.tapjoy.TapjoyConnect;

import connector.cloud8studios.Cloud8Connector;
import connector.cloud8studios.LocationService;

public class home extends TabActivity {
	/**
	 * Read by HistoryHelper and the tab activities, including in their onCreate; it is null until
	 * this activity's onCreate assigns it.
	 */
	public static Context homeContext;
	public static Cloud8Connector myConnector;
	public static LocationService locationService = new LocationService();
	public static HistoryHelper historyHelper = new HistoryHelper();
	
	private ProgressDialog m_ProgressDialog = null; 
	TabHost tabHost = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
   
        // Set context value
        homeContext = getApplicationContext();
        
        //  Initialize Cloud8Connector object
        myConnector = new Cloud8Connector();
        
        // Set BG Image for tabhost
        Drawable bg = getResources().getDrawable(R.drawable.bg);
        // Alpha runs from 0 to 255, so 100 draws the background at about 40% opacity.
        bg.setAlpha(100);
        this.findViewById(R.id.LinearLayout01).setBackgroundDrawable(bg);
        
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        
        TabSpec tab1 = tabHost.newTabSpec("tid1");
        TabSpec tab2 = tabHost.newTabSpec("tid1");	
        TabSpec tab3 = tabHost.newTabSpec("tid1");	
        TabSpec tab4 = tabHost.newTabSpec("tid1");	
        
        tab1.setIndicator("send",getResources().getDrawable(R.drawable.send_30)).setContent(new Intent(this,sendtab.class));
        tab2.setIndicator("receive",getResources().getDrawable(R.drawable.receive_30)).setContent(new Intent(this,receivetab.class));
        tab3.setIndicator("history",getResources().getDrawable(R.drawable.history_30)).setContent(new Intent(this,historytab.class));
        tab4.setIndicator("settings",getResources().getDrawable(R.drawable.settings_30)).setContent(new Intent(this,settingstab.class));
        
        // The order of these calls fixes the indexes the tabs store under "tab": send 0, receive
        // 1, history 2, settings 3.
        tabHost.addTab(tab1);
    	tabHost.addTab(tab2);
    	tabHost.addTab(tab3);
    	tabHost.addTab(tab4);
        
        // Start the location service when application is initialized
		locationService.StartLocationService();
		
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);	
		// Opens the intro activity over the tabs whenever the lauchedOnce preference is absent.
		if (!settings.contains("lauchedOnce")) {
			Intent intent = new Intent(home.this,intro.class);
			startActivity(intent);
		}
		
		// Loading dialog while waiting for first location update
		final Runnable showWaitDialog = new Runnable() { // Needs to happen on seperate Thread than runOnUiThread
			public void run() {
				while (LocationService.myLoc == null) {
					// Wait until the first location is found
				}
					
				m_ProgressDialog.dismiss();
			}
		};

		// Loading Dialog which will appear
		m_ProgressDialog = ProgressDialog.show(home.this,"Loading...", "Finding your location...",true);
		
		// Started only after m_ProgressDialog is assigned, since the thread dismisses it as soon
		// as a location exists.
		Thread t = new Thread(showWaitDialog);
		t.start();

		// TapJoy Connect Call
		TapjoyConnect.requestTapjoyConnect(homeContext, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
    } // End onCreate
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    } // End onStart
    
    protected void onResume() {
    	super.onResume();
    	
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if (settings.contains("tab")) {
        	// For example, a stored 2, written by historytab, reopens the history tab.
        	int tab = settings.getInt("tab", 0);
        	tabHost.setCurrentTab(tab);
        }	
    } // End onResume
    
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Stops the service started in onCreate.
    	locationService.StopLocationService();
    }
} // End home
