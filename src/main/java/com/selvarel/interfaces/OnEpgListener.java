package com.selvarel.interfaces;

import android.util.SparseArray;

import com.data.EpgObj;

public interface OnEpgListener {
	/**
	 * Delivers the whole guide at once, keyed by int.
	 */
	void onUpdateEpg(SparseArray<EpgObj> epgList);
}
