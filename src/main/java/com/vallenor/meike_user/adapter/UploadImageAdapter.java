/*
 * Shows complaint photos from a list of local file paths, decoding each file into a reduced
 * bitmap. The entry "Add" is not a path; it shows the add-photo button instead. Cells are inflated
 * once and reused.
 */
package com.vallenor.meike_user.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallenor.meike_user.R;

import java.util.ArrayList;

/**
 * The photo slots of a complaint: a photo's thumbnail, or the add cell for "Add".
 */
public class UploadImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> paths;

	public UploadImageAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imageitem, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.imgView);
		// The marker is compared by value, so it can sit at any position in the list.
		if (paths.get(position).equals("Add")) {
			image.setImageResource(R.drawable.icon_photobutto);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 keeps every fourth pixel in each direction. For example, a
			// 4000×3000 photo decodes to about 1000×750, roughly a sixteenth of the memory.
			options.inSampleSize = 4;
			// decodeFile returns null for an unreadable file, which leaves the cell blank.
			image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
		}
		return convertView;
	}
}
