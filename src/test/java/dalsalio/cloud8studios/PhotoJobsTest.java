/*
 * Tests sending through sendphoto, receiving through receivetab and the privacy button of
 * settingstab, each against the PhotoService started by Jobs. They check toasts, finished screens,
 * button states, files under home's files directory and what home.myConnector can fetch at a given
 * fix.
 */
package dalsalio.cloud8studios;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import connector.cloud8studios.LocationService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5 and 8: send, receive and privacy through the photo service stand-in. */
public class PhotoJobsTest extends Jobs {

	private sendphoto openSendPhoto(home h, int width, int height) throws Exception {
		Intent intent = new Intent().putExtra("imagePath", photoFile(h.getCacheDir(), "pick.jpg", width, height));
		return Robolectric.buildActivity(sendphoto.class, intent).setup().get();
	}

	/** Moves the finger dx in one step and lifts it; a short step makes it a fling. */
	private static void drag(View v, float dx, long step) {
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t, and the move and the up come step and 2 × step
		// later. The speed is therefore dx over step: 40 pixels in 10 ms is 4 pixels per ms, and
		// 2000 pixels in 1000 ms is 2.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + step, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * step, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
	}

	private static long sentFiles(home h) {
		// Counts files in home's files directory whose names begin with "sent.", the prefix that
		// history uses for sent photos.
		return Arrays.stream(h.fileList()).filter(f -> f.startsWith("sent.")).count();
	}

	@Test
	public void sendByButtonAndByDragUploadsWithLocation() throws Exception {
		home h = openApp();
		// 1200x1200 decodes to 300x300, the preview's own size: the shown bitmap must stay usable.
		sendphoto s = openSendPhoto(h, 1200, 1200);
		assertFalse(((BitmapDrawable)((ImageView)s.findViewById(R.id.imageView1)).getDrawable()).getBitmap().isRecycled());
		s.findViewById(R.id.sendBtn).performClick();
		waitFor(s::isFinishing);
		assertEquals("Photo sent successfully!", ShadowToast.getTextOfLatestToast());
		// A send also records the photo in history and stores tab 2, the history tab, for home to
		// reopen.
		assertEquals(1, sentFiles(h));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(h).getInt("tab", -1));
		assertNotNull(home.myConnector.GetPhoto());

		// A drag that leaves less than a third of the photo off screen sends nothing; more does.
		s = openSendPhoto(h, 160, 120);
		View photo = s.findViewById(R.id.imageView1);
		Object loading = ShadowDialog.getLatestDialog();
		drag(photo, 20, 1000);
		assertFalse(s.isFinishing());
		assertSame(loading, ShadowDialog.getLatestDialog());
		// 2000 pixels carries the 160-pixel photo far off screen. The one-second step keeps this a
		// drag and not a fling.
		drag(photo, 2000, 1000);
		waitFor(s::isFinishing);
		assertEquals(2, sentFiles(h));
		// A fling sends once its animation has carried the photo off screen.
		s = openSendPhoto(h, 160, 120);
		drag(s.findViewById(R.id.imageView1), 40, 10);
		waitFor(s::isFinishing);
		assertEquals(3, sentFiles(h));

		// The upload carries the phone's location: a phone far away finds none of it.
		LocationService.myLoc = fix(HERE_LAT + 1, HERE_LON);
		assertNull(home.myConnector.GetPhoto());
	}

	@Test
	public void sendWithServiceDownShowsError() throws Exception {
		home h = openApp();
		// With the server stopped the connection fails, SendPhoto gives -1, and sendphoto shows
		// the error toast and writes no history file.
		service.stop(0);
		sendphoto s = openSendPhoto(h, 160, 120);
		s.findViewById(R.id.sendBtn).performClick();
		waitFor(s::isFinishing);
		assertEquals("Error sending photo.  Please try again.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, sentFiles(h));
	}

	@Test
	public void refreshReceivesNewestPhotoNearOnly() throws Exception {
		home h = openApp();
		byte[] photo = Files.readAllBytes(new File(photoFile(h.getCacheDir(), "x.jpg")).toPath());
		// The first upload comes from a fix one degree away, so a refresh at the Jobs fix finds
		// nothing and shows the Crickets toast.
		LocationService.myLoc = fix(HERE_LAT + 1, HERE_LON);
		home.myConnector.SendPhoto(photo);
		LocationService.myLoc = fix(HERE_LAT, HERE_LON);

		receivetab r = Robolectric.buildActivity(receivetab.class).setup().get();
		View refresh = r.findViewById(R.id.refreshBtn);
		refresh.performClick();
		// The button is disabled while the fetch runs and enabled again when it ends, which is
		// what waitFor polls.
		assertFalse(refresh.isEnabled());
		waitFor(refresh::isEnabled);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Crickets"));
		assertNull(shadowOf(r).getNextStartedActivity());

		home.myConnector.SendPhoto(photo);
		refresh.performClick();
		waitFor(refresh::isEnabled);
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(savephoto.class.getName(), next.getComponent().getClassName());
		assertEquals(receivetab.filename, next.getStringExtra("filename"));
		// The received photo is written under receivetab.filename in home's files directory and is
		// also kept in history as a "received." file.
		assertTrue(new File(h.getFilesDir(), receivetab.filename).length() > 0);
		assertTrue(Arrays.asList(h.fileList()).stream().anyMatch(f -> f.startsWith("received.")));
	}

	@Test
	public void goMakesSentPhotosPrivateOrShowsError() throws Exception {
		home h = openApp();
		home.myConnector.SendPhoto(Files.readAllBytes(new File(photoFile(h.getCacheDir(), "x.jpg")).toPath()));
		settingstab st = Robolectric.buildActivity(settingstab.class).setup().get();
		View go = st.findViewById(R.id.settingsBtn);
		go.performClick();
		// The privacy call runs behind a progress dialog. On success the button stays disabled and
		// the earlier upload no longer comes back.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(go.isEnabled());
		assertNull(home.myConnector.GetPhoto());

		service.stop(0);
		st = Robolectric.buildActivity(settingstab.class).setup().get();
		View goAgain = st.findViewById(R.id.settingsBtn);
		goAgain.performClick();
		// On failure the button is enabled again for another try.
		waitFor(goAgain::isEnabled);
		assertEquals("Error setting your photos to private.  Please try again.", ShadowToast.getTextOfLatestToast());
	}
}
