/*
 * Both buttons start another app for a result. onActivityResult turns the returned content URI,
 * either the picked row or the entry made before the camera started, into a file path through the
 * media store's DATA column. It then opens sendphoto with that path as the imagePath extra.
 */
package dalsalio.cloud8studios;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

/** Send tab: picks a photo from the gallery or takes one with the camera, then opens sendphoto. */
public class sendtab extends Activity {
	/**
	 * Request codes that tell the two kinds of result apart in onActivityResult.
	 */
	static final int PICK_PHOTO = 1;
	static final int TAKE_PHOTO = 2;
	/** The Gallery entry the camera app is asked to write its photo into. */
	Uri cameraUri = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendtab);
        
        // Position 0 in home's tabs, restored by home.onResume.
        PreferenceManager.getDefaultSharedPreferences(home.homeContext).edit().putInt("tab", 0).commit();
    } // End onCreate
	
	public void libraryBtnOnClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_PHOTO);
	} // End libraryBtnOnClick
	
	public void cameraBtnOnClick(View v) {
		// The camera app writes into a new Gallery entry, whose file is read back like a pick.
		ContentValues vals = new ContentValues();
		vals.put(MediaStore.Images.Media.TITLE, "camera photo");
		vals.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, vals);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, TAKE_PHOTO);
	} // End cameraBtnOnClick
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) return; // Cancelled
		
		// For a capture the saved cameraUri is queried, so data may be null. For a pick, the
		// chosen row comes in data.
		Uri photo = (requestCode == TAKE_PHOTO) ? cameraUri : data.getData();
		String imagePath = null;
		String[] columns = { MediaStore.Images.Media.DATA };
		// A null cursor, or one with no row, leaves imagePath null, and then nothing is opened.
		Cursor cursor = getContentResolver().query(photo, columns, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) imagePath = cursor.getString(0);
			cursor.close();
		}
		
		if (imagePath != null) {
			Intent intent = new Intent(sendtab.this, sendphoto.class);
			// Only the file path is passed to sendphoto, so the file must still exist when
			// sendphoto opens.
			intent.putExtra("imagePath", imagePath);
			startActivity(intent);
		}
	} // End onActivityResult
} // End sendtab
