/*
 * Lets the list ask for a row's pinned-header state and fill the pinned header.
 */
package com.taldaza.autocar.ui.listviewfilter;

import android.view.View;

public interface PinnedSectionAdapter {
    int getSectionForPosition(int listPosition);

    void configurePinnedHeader(View v, int position);
}
