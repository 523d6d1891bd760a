package dalsalio.cloud8studios;

import android.graphics.Bitmap;

/** This class is just a container for all of the variables required to save a history image item from receive or send tabs.
 * 
 *
 */
public class HistoryItem {
	String mySource = null;
	Bitmap myBmp = null;
	int myIndex;
	
	/**
	 * Source and index rebuild the full-size file name through GetFilename.
	 */
	public HistoryItem(int index, String source, Bitmap bitmap) {
		myIndex = index;
		mySource = source;
		myBmp = bitmap;
	}
}
