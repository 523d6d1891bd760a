/*
 * Tests the send tab's gallery and camera paths, the history list with its two kinds of row, and
 * the save screen. Each activity is built with Robolectric on top of an app launched through Jobs.
 * Results from other apps are fed in with receiveResult and the media store's answers with fake
 * cursors, so no real gallery or camera is needed.
 */
package dalsalio.cloud8studios;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3, 6 and 7: the send tab, the save screen and the history tab. */
public class ScreensTest extends Jobs {

	private static void assertOpensSendPhoto(Activity from, String imagePath) {
		// Takes the next started intent off the list, so two calls in a row check two different
		// starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(sendphoto.class.getName(), next.getComponent().getClassName());
		assertEquals(imagePath, next.getStringExtra("imagePath"));
	}

	/** The phone's media store answers the row's file path. */
	private static void galleryRow(Activity a, Uri row, String path) {
		// The cursor ignores the projection: it always has a first row and gives the path for
		// every column, which matches sendtab reading column 0.
		shadowOf(a.getContentResolver()).setCursor(row, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public String getString(int column) { return path; }
			@Override public void close() { }
		});
	}

	@Test
	public void sendTabOpensSendPhotoWithGalleryOrCameraFile() throws Exception {
		home h = openApp();
		sendtab st = Robolectric.buildActivity(sendtab.class).setup().get();
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(h).getInt("tab", -1));

		st.findViewById(R.id.libraryBtn).performClick();
		Intent pick = shadowOf(st).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		String galleryPath = photoFile(h.getCacheDir(), "gallery.jpg");
		Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		galleryRow(st, row, galleryPath);
		shadowOf(st).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
		assertOpensSendPhoto(st, galleryPath);

		st.findViewById(R.id.cameraBtn).performClick();
		Intent capture = shadowOf(st).getNextStartedActivity();
		String taken = photoFile(h.getCacheDir(), "camera.jpg"); // the camera app writes the photo
		// The camera result is looked up at the URI that sendtab put in EXTRA_OUTPUT, so the fake
		// row goes there and the result carries null data.
		galleryRow(st, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), taken);
		shadowOf(st).receiveResult(capture, Activity.RESULT_OK, null);
		assertOpensSendPhoto(st, taken);

		st.findViewById(R.id.libraryBtn).performClick();
		// A cancelled pick must start nothing, because sendtab returns before it queries anything.
		shadowOf(st).receiveResult(shadowOf(st).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(st).getNextStartedActivity());
	}

	@Test
	public void historyListsNewestFirstAndOpensEachKind() throws Exception {
		home h = openApp();
		historytab empty = Robolectric.buildActivity(historytab.class).setup().get();
		View emptyText = empty.findViewById(android.R.id.empty);
		assertEquals(h.getString(R.string.empty_history), ((TextView)emptyText).getText().toString());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The count is checked only after the loading dialog closes, because the list fills in the
		// background.
		assertEquals(0, empty.getListAdapter().getCount());
		assertEquals(View.VISIBLE, emptyText.getVisibility());

		// The items are inserted oldest first and the list shows newest first, so row i holds
		// sources[2 - i].
		String[] sources = { "received", "sent", "received" };
		for (String source : sources) {
			// 800x800 decodes to 100x100, the thumbnail's own size.
			home.historyHelper.InsertHistoryItem(source, BitmapFactory.decodeFile(photoFile(h.getCacheDir(), "p.jpg", 800, 800)));
		}
		historytab ht = Robolectric.buildActivity(historytab.class).setup().get();
		ListAdapter rows = ht.getListAdapter();
		waitFor(() -> rows.getCount() == 3);
		for (int i = 0; i < 3; i++) {
			View row = rows.getView(i, null, ht.getListView());
			assertEquals(sources[2 - i], ((TextView)row.findViewById(R.id.toptext)).getText());
			assertFalse(((BitmapDrawable)((ImageView)row.findViewById(R.id.icon)).getDrawable()).getBitmap().isRecycled());
		}

		// Row 0, the newest, is a received photo and opens savephoto. Row 1 is a sent photo and
		// opens sendphoto with the file path from history.
		ht.getListView().performItemClick(null, 0, 0);
		Intent save = shadowOf(ht).getNextStartedActivity();
		assertEquals(savephoto.class.getName(), save.getComponent().getClassName());
		savephoto sp = Robolectric.buildActivity(savephoto.class, save).setup().get();
		assertNotNull(((ImageView)sp.findViewById(R.id.imageView1)).getDrawable());

		ht.getListView().performItemClick(null, 1, 1);
		HistoryItem sent = (HistoryItem)rows.getItem(1);
		// The sent file's path is rebuilt from its history index through GetFilename, under home's
		// files directory.
		assertOpensSendPhoto(ht, new File(h.getFilesDir(), home.historyHelper.GetFilename("sent", sent.myIndex)).getPath());
	}

	@Test
	public void historyStaysNewestFirstAfterTheCounterWraps() throws Exception {
		home h = openApp();
		Bitmap photo = BitmapFactory.decodeFile(photoFile(h.getCacheDir(), "p.jpg"));
		// With ten slots, the twelfth insert takes index 11 % 10 = 1. Newest first, row i has
		// index (11 - i) % 10, so row 0 is 1, row 1 is 0, row 2 is 9, and row 9 is 2.
		for (int i = 0; i < 12; i++) home.historyHelper.InsertHistoryItem("sent", photo); // slots 0..9, then 0 and 1
		historytab ht = Robolectric.buildActivity(historytab.class).setup().get();
		ListAdapter rows = ht.getListAdapter();
		waitFor(() -> rows.getCount() == 10);
		for (int i = 0; i < 10; i++) assertEquals((11 - i) % 10, ((HistoryItem)rows.getItem(i)).myIndex);

		home.historyHelper.InsertHistoryItem("received", photo);
		// The thirteenth insert takes slot 12 % 10 = 2 although it is the first received photo, so
		// the slot counter is shared by both kinds.
		assertTrue(new File(h.getFilesDir(), "received.2.jpg").exists());
	}

	@Test
	public void saveCopiesToGalleryAndCloses() throws Exception {
		home h = openApp();
		// Opening savephoto for a file that does not exist must not break the setup.
		Robolectric.buildActivity(savephoto.class, new Intent().putExtra("filename", "missing.jpg")).setup();
		File received = new File(photoFile(h.getFilesDir(), receivetab.filename));
		Intent open = new Intent().putExtra("filename", receivetab.filename);
		savephoto sp = Robolectric.buildActivity(savephoto.class, open).setup().get();
		sp.findViewById(R.id.saveBtn).performClick();
		assertTrue(sp.isFinishing());

		// The save copies the file into the flickandshare folder on external storage at the
		// original's length. It also registers the copy in the media store with its path in _data.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "flickandshare").listFiles();
		assertEquals(1, saved.length);
		assertEquals(received.length(), saved[0].length());
		InsertStatement insert = shadowOf(sp.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals(saved[0].getPath(), insert.getContentValues().getAsString("_data"));
	}
}
