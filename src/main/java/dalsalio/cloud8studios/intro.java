/*
 * The next button stores the flag with commit, which writes synchronously, so it is saved before
 * finish returns control to home.
 */
package dalsalio.cloud8studios;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/** Shown by home until "lauchedOnce" is stored. */
public class intro extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
    } // End onCreate
	
	public void nextBtnOnClick(View v) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("lauchedOnce", true).commit();
		finish();
	} // End nextBtnOnClick
} // End intro
