/*
 * Drives home through Robolectric as the launcher would. The tests check its four tabs, its wait
 * for a first location fix, the intro on a first launch and the tab restored on resume. Each test
 * starts from the state Jobs sets up before it.
 */
package dalsalio.cloud8studios;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import connector.cloud8studios.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 1 (launch) and job 2 (intro), started as the launcher starts home. */
public class HomeTest extends Jobs {

	@Test
	public void launchShowsTabsWaitsForLocationAndReopensLastTab() {
		// Clearing the fix that Jobs sets makes home show its waiting dialog until a location
		// arrives.
		LocationService.myLoc = null;
		ActivityController<home> launch = Jobs.launchHome();
		home h = launch.get();
		TabHost tabHost = (TabHost)h.findViewById(android.R.id.tabhost);
		String[] labels = { "send", "receive", "history", "settings" };
		Class<?>[] tabs = { sendtab.class, receivetab.class, historytab.class, settingstab.class };
		for (int i = 0; i < 4; i++) {
			tabHost.setCurrentTab(i);
			TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
			assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(tabs[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}

		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		LocationManager lm = (LocationManager)home.homeContext.getSystemService(Context.LOCATION_SERVICE);
		// The simulated fix reaches LocationService through the listener home registered, which
		// lets home's loading thread go on. waitFor runs the main looper so the dialog can close.
		shadowOf(lm).simulateLocation(Jobs.fix(42.0, -71.0));
		Jobs.waitFor(() -> !waiting.isShowing());
		assertEquals(42.0, LocationService.myLoc.getLatitude(), 0);

		// First launch: the intro opens.
		assertEquals(intro.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());

		// The stored tab, not the one on screen, decides which tab home reopens after pause and
		// resume.
		PreferenceManager.getDefaultSharedPreferences(h).edit().putInt("tab", 2).commit();
		tabHost.setCurrentTab(0);
		launch.pause().resume();
		assertEquals(2, tabHost.getCurrentTab());
	}

	@Test
	public void introNextIsShownOnceOnly() {
		home h = Jobs.launchHome().get();
		Intent started = shadowOf(h).getNextStartedActivity();
		intro i = Robolectric.buildActivity(intro.class, started).setup().get();
		i.findViewById(R.id.nextBtn).performClick();
		assertTrue(i.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(h).getBoolean("lauchedOnce", false));

		home again = Jobs.launchHome().get();
		// The first intro stored lauchedOnce, so a second launch starts no activity at all.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
