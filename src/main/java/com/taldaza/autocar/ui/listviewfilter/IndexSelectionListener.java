/*
 * Receives the touch y, target list position and title picked on the index bar.
 */
package com.taldaza.autocar.ui.listviewfilter;

public interface IndexSelectionListener {
    void onIndexSelected(float touchY, int position, String text);
}
