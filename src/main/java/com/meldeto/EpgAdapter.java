/*
 * Lists programme-guide entries, each row reading "start-end title" built in one reused
 * StringBuilder. A ChalAdapter attached through attachChalAdapter decides whether the playing
 * programme is marked: only when it reports the selected channel equal to the current one does the
 * row equal to curEpg get the full-screen hint appended. Entries sit in a SparseArray looked up
 * with positions as keys. prev and next step one entry from curEpgIndex and clamp to the list
 * ends, and callers keep both index fields up to date.
 */
package com.meldeto;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.playback.R;
import com.data.EpgObj;
import com.drarilin.android.videoplayer.AppMain;

public class EpgAdapter extends BaseAdapter {
	private ChalAdapter chalAdapter;
	private LayoutInflater layoutInflater;
	/**
	 * Shared by every getView call and cleared with setLength(0) before each row is built.
	 */
	private StringBuilder stringBuilder;
	private SparseArray<EpgObj> epgList;
	private EpgObj curEpg;
	private int epgNum;
	private int selEpgIndex;
	private int curEpgIndex;

	public EpgAdapter() {
		layoutInflater = LayoutInflater.from(AppMain.getAppCtx());
		stringBuilder = new StringBuilder();
	}
	
	public void attachChalAdapter(ChalAdapter ca) {
		this.chalAdapter = ca;
	}

	@Override
	public int getCount() {
		return epgNum;
	}

	@Override
	public Object getItem(int position) {
		// SparseArray.get looks up by key, so positions act as keys and a missing key yields null.
		return (null != epgList && position < epgNum) ? epgList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// Inflating with a null root means the parent does not apply the item root's layout_
			// attributes.
			convertView = layoutInflater.inflate(R.layout.epgitem, null);
			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.epgitem);
			holder.iv = convertView.findViewById(R.id.epgImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean defTag = true;
		EpgObj currObj = epgList.get(position);
		StringBuilder content = stringBuilder;
		content.setLength(0);
		// For start "08:00", end "09:00" and title "News" the text becomes "08:00-09:00 News".
		content.append(currObj.getShowPlayTime()).append("-").append(currObj.getShowEndTime()).append(" ").append(currObj.getTitle());
		
		// The programme currently playing on the current channel gets a full-screen hint
		if (null != chalAdapter && chalAdapter.isSameChal() && null != curEpg && curEpg.equals(currObj)) {
			content.append("(再次点击全屏)");
			holder.title.setText(content);
			defTag = false;
		}

		// defTag makes sure the text is set once, whether or not the hint was appended.
		if (defTag) {
			holder.title.setText(content);
		}
		return convertView;
	}

	public EpgObj getCurEpg() {
		return curEpg;
	}

	public void setCurEpg(EpgObj curEpg) {
		this.curEpg = curEpg;
	}

	public int getSelEpgIndex() {
		return selEpgIndex;
	}

	public void setSelEpgIndex(int selEpgIndex) {
		this.selEpgIndex = selEpgIndex;
	}

	public int getCurEpgIndex() {
		return curEpgIndex;
	}

	public void setCurEpgIndex(int curEpgIndex) {
		this.curEpgIndex = curEpgIndex;
	}

	public EpgObj prev() {
		int prevIndex = curEpgIndex - 1;
		// At index 0 the result is entry 0 again rather than nothing.
		prevIndex = prevIndex < 0 ? 0 : prevIndex;
		return (null == epgList) ? null : epgList.get(prevIndex);
	}

	public EpgObj next() {
		int nextIndex = curEpgIndex + 1;
		// At the last entry the same entry is returned; with an empty, non-null array the key
		// becomes -1 and the lookup returns null.
		nextIndex = nextIndex >= epgNum ? (epgNum - 1) : nextIndex;
		return (null == epgList) ? null : epgList.get(nextIndex);
	}

	public void setDatas(SparseArray<EpgObj> array) {
		epgList = array;
		// Count is cached here and read by getCount, so the array's later changes are not seen
		// until setDatas runs again.
		epgNum = null == array ? 0 : array.size();
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView title;
		public ImageView iv;
	}
	
}
