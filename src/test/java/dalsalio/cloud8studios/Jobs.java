/*
 * Base class for the Robolectric tests. Before each test it sets a known fix, gives home a fresh
 * HistoryHelper and starts PhotoService on the port of service_local; after the test it stops that
 * server. Its static helpers launch home, build fixes and JPEG files, and wait for background work
 * by pumping the main looper.
 */
package dalsalio.cloud8studios;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.location.Location;
import android.os.Looper;

import connector.cloud8studios.LocationService;

import photoservice.PhotoService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs each test with the photo service stand-in on the port of service_local, starts the app as a
 * user does and waits for its background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {
	/**
	 * A fix set before launch lets home's wait for a location end at once in the tests that do not
	 * clear it.
	 */
	static final double HERE_LAT = 42.4075, HERE_LON = -71.1190;
	HttpServer service;

	@Before
	public void startService() throws Exception {
		LocationService.myLoc = fix(HERE_LAT, HERE_LON);
		home.historyHelper = new HistoryHelper(); // as a new app process has
		// The port is read from service_local so that Cloud8Connector's URLs reach this server.
		service = PhotoService.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.service_local)).getPort());
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	static ActivityController<home> launchHome() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(home.class, launcher).setup();
	}

	/** Launches home for a job, taking the intro it opens on a first launch off the started list. */
	static home openApp() {
		home h = launchHome().get();
		// getNextStartedActivity removes the intent from the started list, so later checks see
		// only activities started after this point.
		shadowOf(h).getNextStartedActivity();
		return h;
	}

	static Location fix(double lat, double lon) {
		Location loc = new Location("gps");
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setTime(System.currentTimeMillis());
		return loc;
	}

	/** Writes a real JPEG photo and returns its path. */
	static String photoFile(File dir, String name) throws Exception {
		return photoFile(dir, name, 160, 120);
	}

	static String photoFile(File dir, String name, int width, int height) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		File f = new File(dir, name);
		FileOutputStream fos = new FileOutputStream(f);
		// JPEG compression at quality 90 gives a real file that BitmapFactory can decode and the
		// service can store.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		return f.getPath();
	}

	/** Runs the main looper until the condition holds; background threads post to it. */
	static void waitFor(BooleanSupplier condition) {
		// The ten-second limit makes a condition that never holds fail the test instead of hanging
		// it.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Idling runs whatever the background threads have posted to the main thread. The
			// short sleep gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}
}
