/*
 * Single callback that receives a speed reading already formatted as text.
 */
package com.rendara.interfaces;

public interface OnSpeedListener {
    void onSpeed(String speed);
}
