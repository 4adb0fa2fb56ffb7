/*
 * Shows a row of date buttons from a SparseArray of ChalDate, each given a background by its
 * weekday id. A single key, click and focus listener is shared by every button. Each resolves the
 * button's adapter position through the RecyclerView captured in onAttachedToRecyclerView, stores
 * it in weekSelIndex and forwards it to the OnAdapterItemListener. markCurDate and selectCurDate
 * look up the holder for a position, scrolling and posting when it is not laid out. The last
 * holder is kept in mvHolder so resumeCurDate can clear its activated state. release drops the
 * data and view references and cuts each listener's back-reference, so buttons still bound
 * afterwards stop reporting anything.
 */
package com.meldeto;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.playback.R;
import com.data.ChalDate;
import com.rendara.utils.MLog;
import com.example.cyplayback.huanqiu.Utils;
import com.drarilin.android.videoplayer.AppMain;
import com.interfaces.OnAdapterItemListener;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.MVHolder> {
	private static final String TAG = "WeekAdapter";
    private SparseArray<ChalDate> dateArr;
    /**
     * The listeners are static nested classes holding the adapter through a field that release
     * nulls, and one instance of each serves all buttons.
     */
    private MOnFocusChangeListener mOnFocusChangeListener = new MOnFocusChangeListener(this);
    private MOnClickListener mOnClickListener = new MOnClickListener(this);
    private int size;
    /**
     * Stays -1 until setWeekCurIndex is called, since nothing else in the adapter writes it.
     */
    private int weekCurIndex = -1;
    private int weekSelIndex;
    private MOnKeyListener mOnKeyListener = new MOnKeyListener(this);
    private OnAdapterItemListener onAdapterItemListener;
    private MVHolder mvHolder;
    private RecyclerView rv;
    
    /**
     * The previous array is emptied in place, so any caller still holding it sees it empty.
     */
    private void clearDatas(){
        if (null != dateArr) {
            dateArr.clear();
            dateArr = null;
        }
    }

    public void setDatas(SparseArray<ChalDate> arr){
        // Passing the same array that is already set empties it here first, leaving size 0.
        clearDatas();
        this.dateArr = arr;
        // No notify call is made, so callers must refresh the RecyclerView themselves after new
        // data.
        size = null == arr ? 0 : arr.size();
    }
    
    public void setWeekCurIndex(int idx){
        this.weekCurIndex = idx;
    }
    
    public int getWeekCurIndex(){
        return weekCurIndex;
    }
    
    public void setWeekSelIndex(int sIndex){
        weekSelIndex = sIndex;
    }
    
    public int getWeekSelIndex(){
        return weekSelIndex;
    }

    public void markCurDate(final int position) {
        // Nothing happens before the adapter is attached or for negative positions.
        if (null != rv && position >= 0) {
            mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
            if (null == mvHolder) {
                // Item not laid out yet: scroll to it and mark it once the layout pass is done
                rv.scrollToPosition(position);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        // rv is checked again because release may have cleared it before the
                        // posted task runs.
                        if (null != rv) {
                            mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                        }
                        if (null != mvHolder) {
                            mvHolder.itemView.setActivated(true);
                        }
                    }
                });
            } else {
                // The branch is only reached with a holder, so the check always passes here.
                if (null != mvHolder) {
                    mvHolder.itemView.setActivated(true);
                }
            }
        }
    }

    /**
     * Only the holder stored by the last markCurDate or selectCurDate call is cleared;
     * selectCurDate also replaces it, so a later resumeCurDate clears that selected item instead.
     */
    public void resumeCurDate(){
        if (null != mvHolder) {
            mvHolder.itemView.setActivated(false);
        }
    }

    public void selectCurDate(final int position){
    	MLog.d(TAG, "position " + position);
        if (null != rv && position >= 0) {
            // Uses the same find, scroll and post steps as markCurDate, but sets the selected
            // state and hands the view to Utils.onFocus.
            mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
            if (null == mvHolder) {
                rv.scrollToPosition(position);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != rv) {
                            mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                        }
                        if (null != mvHolder) {
                            mvHolder.itemView.setSelected(true);
                            Utils.onFocus(mvHolder.itemView, true);
                        }
                    }
                });
            } else {
                if (null != mvHolder) {
                    mvHolder.itemView.setSelected(true);
                    Utils.onFocus(mvHolder.itemView, true);
                }
            }
        }
    }
    
    public void setOnAdapterItemListener(OnAdapterItemListener lis){
        onAdapterItemListener = lis;
    }

    public ChalDate getSelDate(int position){
        // Positions act as SparseArray keys; null is returned with no data or a position at or
        // past size.
        return (null == dateArr || position >= size) ? null : dateArr.get(position);
    }
	
    public void release() {
        // Data and view references go first, then each listener is detached from the adapter so
        // posted tasks and later events find nothing to act on.
        clearDatas();
        rv = null;
        mvHolder = null;
        onAdapterItemListener = null;
        if (null != mOnKeyListener) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }
        if (null != mOnClickListener) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
        if (null != mOnFocusChangeListener) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }
    
    public static class MVHolder extends RecyclerView.ViewHolder{
        public MVHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MVHolder(LayoutInflater.from(AppMain.getAppCtx()).inflate(R.layout.week_item, parent, false));
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        this.rv = rv;
    }

    @Override
    public void onBindViewHolder(WeekAdapter.MVHolder holder, int position) {
        // Guards against binding when no data is set.
        if (size <= 0) {
            return;
        }
        Button btn = (Button) holder.itemView;
        // The shared listeners are set again on every bind, so reused buttons always report
        // through this adapter.
        btn.setOnClickListener(mOnClickListener);
        btn.setOnKeyListener(mOnKeyListener);
        btn.setOnFocusChangeListener(mOnFocusChangeListener);

        ChalDate cd = dateArr.get(position);
        btn.setText(cd.getDate());
        // Ids 0 to 6 pick the Sunday to Saturday drawables; any other id leaves whatever
        // background the reused button already had.
        switch (cd.getWeekId()) {
            case 0:
                btn.setBackgroundResource(R.drawable.tv_back_sunday_selector);
                break;
            case 1:
                btn.setBackgroundResource(R.drawable.tv_back_monday_selector);
                break;
            case 2:
                btn.setBackgroundResource(R.drawable.tv_back_tuesday_selector);
                break;
            case 3:
                btn.setBackgroundResource(R.drawable.tv_back_wenesday_seletor);
                break;
            case 4:
                btn.setBackgroundResource(R.drawable.tv_back_thuresday_selector);
                break;
            case 5:
                btn.setBackgroundResource(R.drawable.tv_back_friday_selector);
                break;
            case 6:
                btn.setBackgroundResource(R.drawable.tv_back_saturday_selector);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }
    
    private static class MOnKeyListener implements View.OnKeyListener{
        private WeekAdapter hostCls;
        public MOnKeyListener(WeekAdapter ca){
            hostCls = ca;
        }
        public void release(){
            hostCls = null;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Fires on key down and repeats, but not on release, so one press is reported once
            // plus any auto-repeats.
            if (null != hostCls && null != hostCls.rv && event.getAction() != KeyEvent.ACTION_UP) {
                // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a view that is
                // not currently bound.
                hostCls.weekSelIndex = hostCls.rv.getChildAdapterPosition(v);
                if (null != hostCls.onAdapterItemListener) {
                    hostCls.onAdapterItemListener.onItemKey(v, hostCls.weekSelIndex, keyCode, event);
                }
            }
            // Returning false lets the key continue to default handling, such as focus movement
            // between buttons.
            return false;
        }
    }
    
    private static class MOnClickListener implements View.OnClickListener{
        private WeekAdapter hostCls;
        public MOnClickListener(WeekAdapter ca){
            hostCls = ca;
        }
        public void release(){
            hostCls = null;
        }
        @Override
        public void onClick(View v) {
            if (null != hostCls && null != hostCls.rv) {
                // The clicked button's position becomes the selection before the listener is told.
                hostCls.weekSelIndex = hostCls.rv.getChildAdapterPosition(v);
                if (null != hostCls.onAdapterItemListener) {
                    hostCls.onAdapterItemListener.onItemClicked(v, hostCls.weekSelIndex);
                }
            }
        }
    }
    
    private static class MOnFocusChangeListener implements View.OnFocusChangeListener{
        private WeekAdapter hostCls;
        public MOnFocusChangeListener(WeekAdapter ca){
            hostCls = ca;
        }
        public void release(){
            hostCls = null;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is reported; losing focus changes nothing.
            if (null != hostCls && null != hostCls.rv && hasFocus) {
                hostCls.weekSelIndex = hostCls.rv.getChildAdapterPosition(v);
                if (null != hostCls.onAdapterItemListener) {
                    hostCls.onAdapterItemListener.onItemSelected(v, hostCls.weekSelIndex);
                }
            }
        }
    }
}
