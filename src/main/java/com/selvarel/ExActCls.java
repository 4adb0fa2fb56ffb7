/*
 * Runs the app's background data work on top of the base activity class: it builds the channel
 * list and a seven-day date table, loads programme guides per channel and date on demand, checks
 * for an app update, and times the hiding of the login screen. A scan fills chalArr, dateArr and
 * dataOK, then notifies the base class listeners. UpdateEpg caches each parsed guide in epgArr and
 * passes it to the EPG listeners. IntoUI waits until at least two seconds have passed since the
 * scan began before posting HIDE_LOGIN. Every task goes through submitTask, so the shared fields
 * are written off the calling thread.
 */
package com.selvarel;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.data.Chal;
import com.data.ChalDate;
import com.data.EpgObj;
import com.selvarel.interfaces.OnEpgListener;
import com.selvarel.parsers.ChalListParser;
import com.selvarel.parsers.UpdateParser;
import com.rendara.utils.MLog;
import com.example.cyplayback.huanqiu.Utils;
import com.drarilin.android.videoplayer.AppMain;
import com.rendara.cls.ActCls;
import com.rendara.data.UpdateApp;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.OKHttpUtils;
import com.raltefen.EpgParser;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;

public class ExActCls extends ActCls {
	/**
	 * Guide cache keyed first by channel id, then by date string, holding the parsed programmes
	 * for that day; UpdateEpg fills it one entry at a time.
	 */
	private ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>> epgArr;
	/**
	 * Single shared instance created by Ins.
	 */
	private static ExActCls ins;
	private ArrayList<Chal> chalArr;
	private SparseArray<ChalDate> dateArr;
	/**
	 * Time the last scan took; IntoUI subtracts it from two seconds to decide how long to wait.
	 */
	private long scanCostMillis;
	private static final String TAG = "ExActCls";
	/**
	 * Stays true while a scan is queued or running, so repeated scanChalList calls start only one
	 * task.
	 */
	private boolean scanChalListF = false;//扫描频道列表
	private List<OnEpgListener> onEpgListeners = new ArrayList<OnEpgListener>();
	/**
	 * Kept equal to the list size by the add and delete methods; UpdateEpg loops up to this count.
	 */
	private int onEpgListenerNum = 0;
	/**
	 * Filled with the data host, channel id and date, in that order, to build the guide URL.
	 */
	private static final String EPG_FMT = "%s/dvr/mt9txb8x/epg/%s/%s.json";
	private Future<?> intoUITask;
	private IntoUI intoUITaskObj;
	/**
	 * Set by the scan: true only when at least one channel and at least one date were found.
	 */
	private boolean dataOK;
	private int chalNum;
	private int dateNum;
	
	private ExActCls() {
		super();
	}
	
	/*
	 * 单例对象
	 */
	public static ExActCls Ins() {
		// The second check inside the lock means two threads that both see null do not each build
		// an instance.
		if (ins == null) {
			synchronized (ExActCls.class) {
				if (ins == null)
					ins = new ExActCls();
			}
		}
		return ins;
	}
	
	public void scanChalList(){
		// While a scan is pending the call does nothing, so the lists are not rebuilt twice at
		// once.
		if (!scanChalListF){
			scanChalListF = true;
			submitTask(new ScanChalListTask(this));
		}
	}

	public boolean isDataOK() {
		return dataOK;
	}

	public ArrayList<Chal> getChalArr() {
		return chalArr;
	}

	public SparseArray<ChalDate> getDateArr() {
		return dateArr;
	}

	/**
	 * cancel(true) interrupts IntoUI's sleep, and release clears its handler so a late run cannot
	 * post to the old screen.
	 */
	public void stopIntoUI(){
		if (intoUITask != null){
			intoUITask.cancel(true);
			intoUITask = null;
		}
		if (intoUITaskObj != null){
			intoUITaskObj.release();
			intoUITaskObj = null;
		}
	}
	
	public void intoUI(Handler msgHandler){
		// Cancels any earlier pending task first, so only the latest handler gets HIDE_LOGIN.
		stopIntoUI();
		intoUITask = submitTask(intoUITaskObj = new IntoUI(msgHandler, this));
	}
	
	private static class ScanChalListTask implements Runnable{
		/**
		 * Held weakly so a queued scan does not keep the instance reachable by itself.
		 */
		private final WeakReference<ExActCls> ref;
		public ScanChalListTask(ExActCls exActCls) {
			ref = new WeakReference<ExActCls>(exActCls);
		}

		@Override
		public void run() {
			long startMillis = System.currentTimeMillis();
			ExActCls host = ref.get();
			if (host == null){
				Log.e(TAG, "ScanChalListTask ExActCls null");
				return;
			}
			if (host.epgArr != null)
				host.epgArr.clear();
			if (host.chalArr != null)
				host.chalArr.clear();
			// A new map replaces the cleared one, so guides cached before the scan are loaded
			// again on request.
			host.epgArr = new ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>>();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy.MM.dd");
			Calendar calendar = Calendar.getInstance();
			host.dateArr = new SparseArray<ChalDate>();
			ChalDate chalDate = new ChalDate();
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekId runs from 0 for
			// Sunday to 6 for Saturday.
			chalDate.setWeekId((-1 + calendar.get(Calendar.DAY_OF_WEEK)));
			chalDate.setDate(dateFormat.format(calendar.getTime()));
			host.dateArr.put(0, chalDate);
			int dayIndex = 1;
			// Index 0 is today and indices 1 to 6 step back one day each; if today is Wednesday
			// (weekId 3), indices 1 to 6 get weekIds 2, 1, 0, 6, 5, 4.
			for (;;) {
				if (dayIndex >= 7) {//频道列表一个获取七天的
					host.dateNum = 7;
					break;
				}
				calendar.add(Calendar.DATE, -1);
				ChalDate dated = new ChalDate();
				dated.setWeekId((-1 + calendar.get(Calendar.DAY_OF_WEEK)));
				dated.setDate(dateFormat.format(calendar.getTime()));
				host.dateArr.put(dayIndex, dated);
				++dayIndex;
			}
			// Gets the channel list text through the base class; the key is passed as it stands.
			String valStr = ExActCls.Ins().getOthMethodVal("1-1-8");
			Log.d(TAG, String.format("ScanChalListTask valStr = %s", valStr));
			ChalListParser parser = new ChalListParser();
			parser.parse(valStr);
			
			// The raw text is written to storage only when it is non-empty.
			if (!TextUtils.isEmpty(valStr))
				Utils.saveContentToSD(AppMain.getAppCtx(), "chalList.txt", valStr);
			if (host != null) {
				host.chalArr = parser.getChalArr();
				host.chalNum = parser.getChalNum();
				// Needs both counts above zero; dateNum is always 7 after the loop, so the result
				// rests on the parsed channel count.
				host.dataOK = (host.chalNum > 0 && host.dateNum > 0);
				int size = host.getActListenerNum();
				List<OnActListener> onActListeners = host.getActListeners();
				// Listeners are told only after chalArr and dataOK are set, so they can read the
				// new list at once.
				for (int i = 0; i < size; i++){
					//发消息出去
					onActListeners.get(i).onGetDataOver();
				}
			}
			parser.release();
			// Cleared after the listeners run, so scanChalList called from inside a listener is
			// ignored.
			host.scanChalListF = false;
			Log.d(TAG, String.format("ScanChalListTask cost %d ms", System.currentTimeMillis() - startMillis));
			// Read by IntoUI; a scan that took 500 ms leaves it to wait 1500 ms.
			host.scanCostMillis = (System.currentTimeMillis() - startMillis);
		}
	}
	
	private static class IntoUI implements Runnable{
		private Handler handler;
		private ExActCls exActCls;
		
		public IntoUI(Handler msgHandler, ExActCls exActCls) {
			this.handler = msgHandler;
			this.exActCls = exActCls;
		}
		
		public void release(){
			handler = null;
		}

		@Override
		public void run() {
			try {
				// If the scan took 2000 ms or more there is no wait and HIDE_LOGIN is posted at
				// once.
				if (exActCls.scanCostMillis < 2000L) 
					Thread.sleep(2000L - exActCls.scanCostMillis);
				Utils.sendMsg(handler, MSG.HIDE_LOGIN);
			} catch (InterruptedException e) {
				// cancelled by stopIntoUI
			} catch (Exception e) {
				Utils.sendMsg(handler, MSG.HIDE_LOGIN);
			}
		}
	}
	
	public void updateEpg(String chalId, String date){
		MLog.d(TAG, "updateEpg " + chalId + " " + date);
		submitTask(new UpdateEpg(this, chalId, date));
	}
	
	/**
	 * An inner class, so besides the passed hostCls it also holds the enclosing instance.
	 */
	private class UpdateEpg implements Runnable{
		private String chalId;
		private String date;
		private ExActCls hostCls;
		
		public UpdateEpg(ExActCls hostCls,String chalId, String date) {
			this.hostCls = hostCls;
			this.chalId = chalId;
			this.date = date;
		}

		@Override
		public void run() {
			if (hostCls == null)
				return;
			SparseArray<EpgObj> epgArr = null;
			// With an empty channel id or date nothing is loaded and the listeners receive null.
			if (!TextUtils.isEmpty(chalId) && !TextUtils.isEmpty(date)){
				ArrayMap<String, SparseArray<EpgObj>> chalEpgArr = hostCls.epgArr.get(chalId);
				// A channel with no map, or with an empty one, gets a fresh map before the date
				// lookup.
				if ((chalEpgArr == null ? 0 : chalEpgArr.size()) <= 0){
					hostCls.epgArr.put(chalId, new ArrayMap<String, SparseArray<EpgObj>>());
					chalEpgArr = hostCls.epgArr.get(chalId);
				}
				epgArr = chalEpgArr.get(date);
				// -1 marks a date never loaded; a cached array, even an empty one, is sent as it
				// is without a new request.
				int num = epgArr == null ? -1 : epgArr.size();
				if (num < 0){
					ArrayMap<String, String> headers = (ArrayMap<String, String>) hostCls.reqInnerHeaders(AppMain.getAppCtx(), false);
					String url = String.format(EPG_FMT, HostUtil.Ins().getCurDataHost(), chalId, date);
					String value = OKHttpUtils.getIns().getJsonUrlStr(url, headers, null);
					// The raw reply is saved to a file named after the date before it is parsed.
					Utils.saveContentToSD(AppMain.getAppCtx(), String.format("%s_list.txt", date), value);
					EpgParser parser = new EpgParser();
					parser.parse(value);
					// The parsed array is cached, so later requests for the same channel and date
					// skip the network.
					chalEpgArr.put(date, parser.getEpgArr());
					Log.d(TAG, "parse epg over " + parser.getEpgNum());
					epgArr = parser.getEpgArr();
				}
			}
			// Each registered listener gets the same array, or null when no load was attempted.
			for (int i = 0; i < hostCls.onEpgListenerNum; i++){
				hostCls.onEpgListeners.get(i).onUpdateEpg(epgArr);
			}
			hostCls = null;
		}
	}

	/**
	 * Runs the base class release first, then clears and drops the local lists; onEpgListeners
	 * becomes null afterwards.
	 */
	@Override
	public void release(Context context) {
		super.release(context);
		if (onEpgListeners != null){
			onEpgListeners.clear();
			onEpgListeners = null;
		}
		if (chalArr != null) {
			chalArr.clear();
			chalArr = null;
		}
		if (dateArr != null) {
			dateArr.clear();
			dateArr = null;
		}
		if (epgArr != null) {
			epgArr.clear();
			epgArr = null;
		}
	}
	
	public void addOnEpgListener(OnEpgListener eventListener){
		if(null!=eventListener){
			// A listener already in the list is not added again, so the count moves only when the
			// list changes.
			int index = onEpgListeners.indexOf(eventListener);
			if(index<0){
				onEpgListeners.add(eventListener);
				onEpgListenerNum++;
			}
		}
	}
	
	/**
	 * Only a listener found in the list lowers the count, so removing it twice leaves the count
	 * right.
	 */
	public void delOnEpgListener(OnEpgListener eventListener){
		if(null!=eventListener){
			int index = onEpgListeners.indexOf(eventListener);
			if(index>=0){
				onEpgListeners.remove(eventListener);
				onEpgListenerNum--;
			}
		}
	}
	
	private static class CheckUpdateTask implements Runnable{
		private ExActCls hostCls;
		private Context context;
		
		public CheckUpdateTask(ExActCls hostCls, Context context) {
			this.hostCls = hostCls;
			this.context = context;
		}
		
		public void release(){
			context = null;
			hostCls = null;
		}

		@Override
		public void run() {
			try {
				int i = 0;
				String jsonStr = "";
				// Retries while the reply is empty: i goes 0, 1, 2, 3 across the attempts and the
				// check stops at 3, so at most four requests are made.
				do{
					jsonStr = OKHttpUtils.getIns().getUrlStr(String.format("%s/static/ug2ydw78/20229/update.json", HostUtil.Ins().getCurDataHost()));
					if (!TextUtils.isEmpty(jsonStr) || i++ >= 3)
						break;
				}while(true);
				MLog.d(TAG, "jsonStr=" + jsonStr);
				UpdateParser parser = new UpdateParser();
				parser.parse(jsonStr);
			    String url = parser.getSerApkUrl();
			    Log.i(TAG, "更新連接" + url);
			    UpdateApp app = new UpdateApp();
			    // The update record takes this app's own package name together with the parsed
			    // download URL.
			    app.setPackageName(AppMain.getAppCtx().getPackageName());
			    app.setUrl(url);
				hostCls.downloadUpdate(context ,app);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				release();
			}
		}
	}
	
	/**
	 * Runs the update check as a background task on the base class executor.
	 */
	public void checkUpdate(Context context){
		submitTask(new CheckUpdateTask(this, context));
	}
}
