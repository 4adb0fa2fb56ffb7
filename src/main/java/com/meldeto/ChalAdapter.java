/*
 * Supplies a channel list to an AdapterView, inflating one chalitem row per channel that shows its
 * id and name plus an icon that Glide loads from the current data host joined with the channel's
 * icon path. Two cursors live beside the data: the current channel and the selected one.
 * setCurChalIndex moves both together, while setSelChalIndex moves only the selection, and
 * isSameChal compares the two indices. The row count comes only from setDatas, so nothing is drawn
 * until a list has been given to it.
 */
package com.meldeto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.playback.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.data.Chal;
import com.rendara.utils.HostUtil;

import java.util.ArrayList;
import java.util.List;

public class ChalAdapter extends BaseAdapter{
	private List<Chal> chals;
	private Context context;

	private Chal curChal;
	private Chal selChal;
	private int curChalIndex;
	private int selChalIndex;
	/**
	 * Size cached by setDatas and returned by getCount, so items added to the passed list later
	 * are not counted until setDatas is called again.
	 */
	private int chalNum;

	public ChalAdapter(Context con) {
		this.context = con;
	}

	@Override
	public int getCount() {
		return chalNum;
	}

	@Override
	public Object getItem(int position) {
		// Yields null when no list is set or the position is at or past the cached count.
		return (chals != null && position < chalNum) ? chals.get(position) : null;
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
			// Inflating against the parent without attaching lets the row take layout params from
			// the list.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chalitem, parent, false);
			holder.idTextV = convertView.findViewById(R.id.chalitem_order);
			holder.nameTextV = convertView.findViewById(R.id.chalitem);
			holder.icon = convertView.findViewById(R.id.chalitem_icon);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Chal ch = chals.get(position);
		holder.idTextV.setText(ch.getId());
		holder.nameTextV.setText(ch.getName());
		// Host and icon path are concatenated with no separator, so host "H/" and icon "x.png"
		// give "H/x.png"; the error drawable is shown if the load fails.
		Glide.with(context).load(String.format("%s%s", HostUtil.Ins().getCurDataHost(), ch.getIcon())).
		diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.error_icon).into(holder.icon);
		return convertView;
	}

	public void setCurChalIndex(int cci) {
		// Both cursors take the same index, so isSameChal becomes true; an out-of-range index
		// leaves both channel fields null.
		this.selChalIndex = this.curChalIndex = cci;
		this.curChal = this.selChal = (Chal) getItem(cci);
	}

	public int getSelChalIndex() {
		return selChalIndex;
	}

	public void setSelChalIndex(int curSelIndex) {
		// Only the selection moves, so isSameChal stays false until the current index is set to
		// the same value.
		this.selChalIndex = curSelIndex;
		this.selChal = (Chal) getItem(curSelIndex);
	}

	public boolean isSameChal() {
		return this.selChalIndex == this.curChalIndex;
	}

	public void setDatas(ArrayList<Chal> list) {
		this.chals = list;
		this.chalNum = null == list ? 0 : list.size();
		notifyDataSetChanged();
	}

	public Chal getCurChal() {
		return curChal;
	}

	/**
	 * The index is left unchanged, so isSameChal is not affected.
	 */
	public void setCurChal(Chal curChal) {
		this.curChal = curChal;
	}

	public Chal getSelChal() {
		return selChal;
	}

	public void setSelChal(Chal selChal) {
		this.selChal = selChal;
	}

	public static class ViewHolder {
		public TextView idTextV;
		public TextView nameTextV;
		public ImageView icon;
	}
}
