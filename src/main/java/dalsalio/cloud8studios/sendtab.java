package dalsalio.cloud8studios;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/** Send tab: picks a photo from the gallery or takes one with the camera, then opens sendphoto. */
public class sendtab extends Activity {
	static final int PICK_PHOTO = 1;
	static final int TAKE_PHOTO = 2;
	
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
		File photo = GetCameraFile();
		photo.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(intent, TAKE_PHOTO);
	} // End cameraBtnOnClick
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) return; // Cancelled
		
		String imagePath = null;
		if (requestCode == TAKE_PHOTO) imagePath = GetCameraFile().getPath();
		else if (requestCode == PICK_PHOTO && data != null) {
			String[] columns = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) imagePath = cursor.getString(0);
				cursor.close();
			}
		}
		
		if (imagePath != null) {
			Intent intent = new Intent(sendtab.this, sendphoto.class);
			intent.putExtra("imagePath", imagePath);
			startActivity(intent);
		}
	} // End onActivityResult
	
	/** The file the camera app writes its photo to. */
	private File GetCameraFile() {
		return new File(Environment.getExternalStorageDirectory(), "flickandshare/camera.jpg");
	}
} // End sendtab
