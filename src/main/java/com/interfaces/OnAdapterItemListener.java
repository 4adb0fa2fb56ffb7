/*
 * Callback contract through which adapter items report key presses, clicks and selection, each
 * with its view and position.
 */
package com.interfaces;

import android.view.KeyEvent;
import android.view.View;

public interface OnAdapterItemListener {
    void onItemKey(View view, int position, int key, KeyEvent event);
    void onItemClicked(View view, int position);
    void onItemSelected(View view, int position);
}
