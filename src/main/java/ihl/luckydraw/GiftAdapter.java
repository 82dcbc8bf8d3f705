/*
 * Binds an array of "gift;name" strings to list rows inflated from the mylist layout. The part
 * before the first semicolon goes into itemGift and the part after it into textViewName.
 */
package ihl.luckydraw;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class GiftAdapter extends ArrayAdapter<String> {
	private final Activity activity;
	private final String[] items;

	public GiftAdapter(Activity activity, String[] items) {
		super(activity, R.layout.mylist, items);
		this.activity = activity;
		this.items = items;
	}

	@Override

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();

		// A fresh row is inflated on every call, and convertView is never reused.
		View rowView = inflater.inflate(R.layout.mylist, parent, false);

		try {
			TextView textViewGift =
					(TextView) rowView.findViewById(R.id.itemGift);
			ImageView imgView = (ImageView) rowView.findViewById(R.id.icon);
			TextView textViewWin =
					(TextView) rowView.findViewById(R.id.textViewWin);
			TextView textViewName =
					(TextView) rowView.findViewById(R.id.textViewName);


			String item = items[position];

			// each item is "gift;name"
			String[] parts = item.split(";");
			try{
				textViewGift.setText(parts[0]);
			}
				catch (Exception e){}

			// If an item has no semicolon, parts[1] does not exist. The outer catch swallows the
			// resulting exception, so the row shows the gift text and a blank name.
			textViewName.setText(parts[1]);

		} catch (Exception e) {
		}
		return rowView;
	}
}
