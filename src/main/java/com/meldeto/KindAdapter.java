/*
 * Shows the categories held in the static AppMain.kindKeys list, one kind_item row with the
 * category name per entry. Count and items are read from that shared list on every call, so there
 * is no setter for data. markFocusV uses the ListView passed to the constructor to find the
 * visible row for an adapter position and turns its name orange.
 */
package com.meldeto;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.playback.R;
import com.drarilin.android.videoplayer.AppMain;

public class KindAdapter extends BaseAdapter{
	private Context context;
	private ListView listView;
	
	public KindAdapter(Context con , ListView lv) {
		this.context = con;
		listView = lv;
	}

	@Override
	public int getCount() {
		// Read live from the static list, so callers must call notifyDataSetChanged after changing
		// it.
		return AppMain.kindKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return AppMain.kindKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kind_item, parent, false);
			holder.firstTextV = convertView.findViewById(R.id.kind_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.firstTextV.setText(AppMain.kindKeys.get(position).getName());
		Log.d("KindAdapter", holder.firstTextV.getText().toString());
		return convertView;
	}

	public class ViewHolder {
		public TextView firstTextV;
	}
	
	public void markFocusV(int position) {
		// getChildAt counts only visible children, so the first visible position is subtracted:
		// with position 7 and first visible 5, child 2 is used; off-screen positions give null and
		// nothing changes.
		View itemV = listView.getChildAt(position - listView.getFirstVisiblePosition());
		ViewHolder holder = null == itemV ? null : (ViewHolder) itemV.getTag();
		if (null != holder) {
			// getView never sets a text colour, so the orange stays on that row view after it is
			// reused.
			holder.firstTextV.setTextColor(AppMain.getAppCtx().getResources().getColor(R.color.orange));
		}
	}
}
