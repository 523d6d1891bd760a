package dalsalio.cloud8studios;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the rotating history of photo files. One counter numbers the items of both sources, and
 * GetFilename fixes the file name shape that loading relies on.
 */
public class HistoryHelper {    
    /**
     * -1 means the counter has not been read from SharedPreferences yet. SetNextIndex loads the
     * stored value only while it is still -1.
     */
    int nextIndex = -1;
    
    /** Stores a new history item bitmap in a rotating file using a unique internal filename.
     *  Saves up to 10 history items per history source type.  
     *  @param source - received or sent
     *  @param bmp - The Bitmap to insert into the history folder
     *  
     *  @services InternalFileSystem
     */
    public void InsertHistoryItem(String source, Bitmap bmp) {
    	try {
	    	// The counter advances once per call, whatever the source. So a received item and a
	    	// sent item never get the same index back to back.
	    	SetNextIndex(); // Indicates which # history item we're currently on
	    	String filename = GetFilename(source,nextIndex);
	    	FileOutputStream fos= home.homeContext.openFileOutput(filename, Context.MODE_PRIVATE);
	    	bmp.compress(CompressFormat.JPEG, 100, fos);
	    	fos.close();    
    	} catch (Exception e) { e.printStackTrace(); }
    } // End InsertHistoryItem
    
    /** SetNextIndex - sets the nextIndex class variable for the next history item to be saved.
     *  Index will not exceed 10 since it loops back around.  Uses SharedPreferences to store
     *  the value in between reboots and application loads.
     */
    public void SetNextIndex() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(home.homeContext);
    	if (nextIndex == -1 && settings.contains("historyIndex")) nextIndex = settings.getInt("historyIndex",0);
    	// Cycles through 0..9. Stored 3 gives 4, stored 9 gives 0, and any value outside 0..8 also
    	// restarts at 0. The 11th item overwrites the file at the slot it lands on.
    	if (nextIndex >= 0 && nextIndex < 9) nextIndex++;
    	else nextIndex = 0;
    	// commit() writes synchronously, so the index survives an app restart.
    	settings.edit().putInt("historyIndex", nextIndex).commit();  // Commit to SharedPrefs
    } // End SetNextIndex
    
    /** GetFilename - uses filesource (sent/received) and index to return a valid filename associatd w/ that history item
     * 
     * @param source - received or sent
     * @param index
     * @return
     */
    public String GetFilename(String source, int index) {
    	// Loading splits names on "." and reads token 0 as the source and token 1 as the index. A
    	// source must therefore contain no dot.
    	return (source + "." + index + ".jpg"); // received.1.jpg, sent.5.jpg, etc.
    }
    
    /** LoadHistoryItems - loads image bitmap thumbnails from each of the currently saved history items
     *  Reverses order so newest photos are on top.
     * 
     * @returns 	list of latest 20 history items (sent/received) to populate history tab with
     */
    public List<HistoryItem> LoadHistoryItems() {
    	List<HistoryItem> result = new ArrayList<HistoryItem>();
    	InputStream is;
    	ByteArrayOutputStream bos;
    	
    	// Copy each saved photo into this list of HistoryItems
    	try {
    		String[] filenames = home.homeContext.fileList();
    		// Puts the newest slot first. Items that share an index come out with "sent" before
    		// "received".
    		filenames = SortFilenames(filenames);
    		
    		for (int i = 0; i < filenames.length; i++) {
				// contains() is case-sensitive, so receivetab's "ReceivedPhoto.jpg" is not listed
				// as history.
				if (filenames[i].contains("received") || filenames[i].contains("sent")) {
			    	is = home.homeContext.openFileInput(filenames[i]);
			    	
			    	bos = new ByteArrayOutputStream();
			    	byte[] b = new byte[1024];
			    	int bytesRead;
			    	while (true) {
			    		bytesRead = is.read(b);
			    		if (bytesRead == -1) break;
			    		bos.write(b,0,bytesRead);
			    	}
			    	byte[] photoBytes = bos.toByteArray(); 
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at 1/8 width and height, e.g. 1600x1200 becomes 200x150. The result
					// is then stretched to 100x100, ignoring aspect ratio. A file that does not decode
					// is listed without a thumbnail.
					options.inSampleSize=8;
					Bitmap bmp = BitmapFactory.decodeByteArray(photoBytes,0,photoBytes.length,options);
			    	Bitmap thumbnail = bmp == null ? null : Bitmap.createScaledBitmap(bmp,100,100,false);
					
			    	is.close();
			    	bos.close();
			    	// Only the 100x100 thumbnail is kept. The larger decoded bitmap is freed right
			    	// away, unless it already was 100x100 and so is the thumbnail itself.
			    	if (thumbnail != bmp) bmp.recycle();
			    	
			    	String[] tokens = filenames[i].split("\\.");
			    	HistoryItem item = new HistoryItem(Integer.parseInt(tokens[1]),tokens[0],thumbnail);
			    	result.add(item);
				}
			}
    	} catch (Exception e) { e.printStackTrace(); }
    	
    	// The next insert rereads the newest history index from SharedPreferences (see nextIndex)
    	nextIndex = -1;
    	
    	return result;
    } // End LoadHistoryItems

    /** Sorts the names by most recent to least recent
     * 
     * @param filenames Names to sort (format must be: source.index.jpg, e.g. sent.1.jpg)
     * @return
     */
	private String[] SortFilenames(String[] filenames) {
		// Ranks each slot by its age behind the newest one, so the newest stays first once the
		// counter has wrapped: with newest 1, slot 1 ranks 9, slot 0 ranks 8 and slot 2 ranks 0.
		int newest = PreferenceManager.getDefaultSharedPreferences(home.homeContext).getInt("historyIndex",9);
		// Re-order to [rank].[source].jpg format
		for (int i = 0; i < filenames.length; i++) {
			// Every name in the files directory needs at least one dot. Otherwise tokens[1]
			// throws, and LoadHistoryItems returns an empty list.
			String[] tokens = filenames[i].split("\\.");
			if (tokens[1].matches("[0-9]")) tokens[1] = "" + (Integer.parseInt(tokens[1]) + 9 - newest) % 10;
			filenames[i] = tokens[1] + "." + tokens[0] + ".jpg";
		}
		
		// This is a string sort, which matches numeric order only while ranks stay single-digit
		// (0..9). Example: 7.received and 3.sent sort as 7.received, 3.sent. The array passed in
		// is reordered in place.
		Arrays.sort(filenames,Collections.reverseOrder());
		
		// Re-order back to original [source].[index].jpg format
		for (int i = 0; i < filenames.length; i++) {
			String[] tokens = filenames[i].split("\\.");
			// Turns the rank back into its slot. Swapping the two tokens again restores the
			// source.index.jpg form.
			if (tokens[0].matches("[0-9]")) tokens[0] = "" + (Integer.parseInt(tokens[0]) + newest + 1) % 10;
			filenames[i] = tokens[1] + "." + tokens[0] + ".jpg";			
		}
		
		return filenames;
	}
    
} // End HistoryHelper
