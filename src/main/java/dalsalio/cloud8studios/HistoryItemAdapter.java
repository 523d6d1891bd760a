/*
 * Binds HistoryItem objects to rows of the layout passed as textViewResourceId, and reuses a
 * recycled row when the list offers one.
 */
package dalsalio.cloud8studios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** Shows each history item as a historyrow: its thumbnail and its source (received or sent). */
public class HistoryItemAdapter extends ArrayAdapter<HistoryItem> {
	private int rowLayout;
	
	public HistoryItemAdapter(Context context, int textViewResourceId, ArrayList<HistoryItem> items) {
		super(context, textViewResourceId, items);
		rowLayout = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row already has this layout, so only its image and text are replaced below.
		// Passing parent with false gives the row its layout params without attaching it.
		if (v == null) v = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		HistoryItem item = getItem(position);
		((ImageView)v.findViewById(R.id.icon)).setImageBitmap(item.myBmp);
		((TextView)v.findViewById(R.id.toptext)).setText(item.mySource);
		return v;
	} // End getView
} // End HistoryItemAdapter
