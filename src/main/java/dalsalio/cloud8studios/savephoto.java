package dalsalio.cloud8studios;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/** savephoto activity
 *  Displays a photo from internal storage and lets the user save it to the phone's Gallery.
 *
 */
public class savephoto extends Activity {
	/**
	 * Set only once setPhoto reads the extra. saveBtnOnClick does nothing while it is null.
	 */
	String filename;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savephoto);
        
        setPhoto();
    } // End onCreate
    
    /** Reads the filename Extra passed to this activity from its launch activity
     *  Then extract the byte[] from the file, decode to Bitmap, and then set the ImageView to the new Bitmap
     * 
     * @services InternalFileSystem
     */
    private void setPhoto() {
    	// Expects a "filename" extra naming a file in this app's private files directory, since it
    	// is opened with openFileInput.
    	if (this.getIntent().getExtras() != null) { // Received activity has sent us a photo filename
	    	final Bundle bundle = this.getIntent().getExtras();
	    	
	    	ImageView img1 = (ImageView)findViewById(R.id.imageView1);
	        byte[] photoBytes = null;
	        
	        try {
	        	filename = bundle.getString("filename");
	        	InputStream is = this.openFileInput(filename);
		    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    	byte[] b = new byte[1024];
		    	int bytesRead;
		    	while (true) {
		    		bytesRead = is.read(b);
		    		if (bytesRead == -1) break;
		    		bos.write(b,0,bytesRead);
		    	}
		    	photoBytes = bos.toByteArray();
		    	
		    	is.close();
		    	bos.close();
	        } catch (Exception e) { e.printStackTrace(); }
	        
	        // photoBytes stays null when the file could not be read, and nothing is shown.
	        Bitmap bmp = photoBytes == null ? null : BitmapFactory.decodeByteArray(photoBytes,0,photoBytes.length);
	        img1.setImageBitmap(bmp);
    	}
    	else { // No extras were passed to this activity
    		Toast.makeText(getBaseContext(), "ERROR: Didn't find photo to load.", Toast.LENGTH_LONG).show();
    	}
    } // End setPhoto
    
    public void saveBtnOnClick(View v) {
    	if (filename != null) {
    		try {
    	        File f = new File(getFilesDir(),filename);
    	        
 	        	String newPath = Environment.getExternalStorageDirectory() + "/flickandshare/";
 	        	// A millisecond timestamp name makes each save a new file instead of replacing an
 	        	// earlier one.
 	        	String newFilePath = newPath + System.currentTimeMillis() + ".jpg";
 	        	// mkdir creates only the last level, and an existing folder is fine. Its result is
 	        	// not checked.
 	        	new File(newPath).mkdir();
 	        	File newFile = new File(newFilePath);
 	        	if (!newFile.exists()) newFile.createNewFile();
 	        	
 	        	FileInputStream fis = new FileInputStream(f);
 	        	FileChannel fisChannel = fis.getChannel();
 	        	
 	        	FileOutputStream fos = new FileOutputStream(newFile);
 	        	FileChannel fosChannel = fos.getChannel();
 	        	
 	        	// Copies the whole private file from position 0 to external storage.
 	        	fosChannel.transferFrom(fisChannel,0,fisChannel.size());
 	        	
 	        	fisChannel.close();
 	        	fosChannel.close();
 	        	fis.close();
 	        	fos.close();
 	        	
 	        	File parent = newFile.getParentFile(); 
 	        	String path = parent.toString().toLowerCase();
 	        	String bucketName = parent.getName().toLowerCase();
 	        	
 	        	String title = "flick+share received photo";
 	        	String displayName = "flick+share photo";
 	        	String desc = "photo received using flick+share from Cloud 8 Studios";

 	        	ContentValues vals = new ContentValues();
 	        	vals.put(MediaStore.Images.Media.TITLE, title);
 	        	vals.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
 	        	vals.put(MediaStore.Images.Media.DESCRIPTION, desc);
 	        	vals.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
 	        	// The gallery groups images by bucket. The id is the hash of the lowercased parent
 	        	// path, and the name is the folder name.
 	        	vals.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
 	        	vals.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucketName);
 	        	// Raw MediaStore columns for the file's byte size and its absolute path.
 	        	vals.put("_size",newFile.length());
 	        	vals.put("_data",newFilePath);
 	        	
 	        	Uri Original_Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
 	        	this.getContentResolver().insert(Original_Uri, vals);

 	        	// The scanner takes the file path, not the path of the MediaStore row.
 	        	String[] filenames = new String[] { newFilePath };
 	        	MediaScannerConnection.scanFile(savephoto.this, filenames, null,
 	    			new MediaScannerConnection.OnScanCompletedListener() {
 	                	public void onScanCompleted(String path, Uri uri) {}
 	            });
 	        	
 	        	Toast.makeText(getBaseContext(), "Great success!  Photo saved to your phone's Gallery.", Toast.LENGTH_LONG).show();
 	        	// Reached only when every step above succeeded. Any exception leaves this screen
 	        	// open.
 	        	finish();
 	        	
    		} catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(getBaseContext(), "Error saving photo.  Please try again.", Toast.LENGTH_LONG).show();
    		}
    	}
    } // End saveBtnOnClick
} // End savephoto
