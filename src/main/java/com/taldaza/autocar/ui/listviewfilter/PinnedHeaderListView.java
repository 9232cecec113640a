/*
 * Extends ListView with three overlays that are not list rows: a pinned section header, an index
 * bar on the right and a preview text beside the bar. It measures, lays out and draws them itself
 * after the rows. It asks the adapter, which must implement PinnedSectionAdapter, whether and
 * where to show the header. Touches are offered to the index bar first, and a pick on the bar
 * scrolls the list to the chosen section.
 */
package com.taldaza.autocar.ui.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaza.autocar.R;
import com.taldaza.autocar.ui.CarListActivty;

public class PinnedHeaderListView extends ListView implements IndexSelectionListener {

    /**
     * The y of the latest index pick, used to centre the preview vertically at the next layout.
     */
    float touchY;

    /**
     * Drawing flags read by dispatchDraw. updatePinnedHeader sets the header flag, the adapter's
     * onScroll sets the bar flag and onTouchEvent sets the preview flag.
     */
    public boolean pinnedVisible = false;
    public boolean previewVisible = false;
    public boolean indexBarVisible = true;

    int headerWidth;
    int headerHeight;
    int indexBarWidth;
    int indexBarHeight;
    int indexBarMargin;
    int previewWidth;
    int previewHeight;

    private View pinnedHeader;
    private View indexBar;
    private View preview;
    public PinnedSectionAdapter pinnedAdapter;

    Context context;

    public PinnedHeaderListView(Context context) {
        super(context);
        this.context = context;
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any adapter that does not implement PinnedSectionAdapter fails this cast with
        // ClassCastException.
        pinnedAdapter = (PinnedSectionAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;
        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
    }

    public void setIndexBarView(View view) {
        // The same dimension IndexBarView uses as its inner margin also insets the bar from the
        // list edges.
        indexBarMargin = (int)context.getResources().getDimension(R.dimen.index_bar_view_margin);
        indexBar = view;
    }

    public void setPreviewView(View view) {
        preview = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pinnedHeader != null) {
            // Overlays are measured with the list's own specs, and the preview only while it is
            // visible.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }

        if (indexBar != null) {
            measureChild(indexBar, widthMeasureSpec, heightMeasureSpec);
            indexBarWidth = indexBar.getMeasuredWidth();
            indexBarHeight = indexBar.getMeasuredHeight();
        }

        if (preview != null && previewVisible) {
            measureChild(preview, widthMeasureSpec, heightMeasureSpec);
            previewWidth = preview.getMeasuredWidth();
            previewHeight = preview.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (pinnedHeader != null) {
            // The header is reset to the top on each layout and then repositioned for the first
            // visible row.
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }

        if (indexBar != null) {
            // The bar sits at the right edge, inset by indexBarMargin on the right, top and
            // bottom.
            indexBar.layout(
                    getMeasuredWidth() - indexBarMargin - indexBarWidth,
                    indexBarMargin,
                    getMeasuredWidth() - indexBarMargin,
                    getMeasuredHeight() - indexBarMargin);
        }

        if (preview != null && previewVisible) {
            // The preview sits just left of the bar with its vertical centre at touchY. For
            // example, touchY 300 and a 60 px preview give top 270 and bottom 330.
            preview.layout(
                    indexBar.getLeft() - previewWidth,
                    (int) touchY - previewHeight / 2,
                    indexBar.getLeft(),
                    (int) (touchY - previewHeight / 2) + previewHeight);
        }
    }

    public void setIndexBarVisibility(Boolean visible) {
        if (visible) {
            indexBarVisible = true;
        } else {
            indexBarVisible = false;
        }
    }

    private void setPreviewTextVisibility(Boolean visible) {
        if (visible) {
            previewVisible = true;
        } else {
            previewVisible = false;
        }
    }

    /**
     * Applies the adapter's section code for the first visible row. 0 hides the header, 1 keeps it
     * at the top with the current section title, and 2 pushes it up as the last row of a section
     * scrolls out. It uses pinnedAdapter unchecked, so setAdapter must run first.
     */
    public void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeader != null) {
            int section = pinnedAdapter.getSectionForPosition(firstVisibleItem);
            switch (section) {
                case 0:
                    pinnedVisible = false;
                    break;
                case 1:
                    if (pinnedHeader.getTop() != 0) {
                        pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                    }
                    pinnedAdapter.configurePinnedHeader(pinnedHeader, firstVisibleItem);
                    pinnedVisible = true;
                    break;
                case 2:
                    // Example: a 40 px header and a first row ending at 25 px give y = -15, so the
                    // header is drawn from -15 to 25 and leaves with that row. The local
                    // headerHeight is the laid-out height, while the layout call uses the measured
                    // field.
                    int bottom = getChildAt(0).getBottom();
                    int headerHeight = pinnedHeader.getHeight();

                    int y;
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                    } else {
                        y = 0;
                    }

                    if (pinnedHeader.getTop() != y) {
                        pinnedHeader.layout(0, y, headerWidth, this.headerHeight + y);
                    }

                    pinnedAdapter.configurePinnedHeader(pinnedHeader, firstVisibleItem);
                    pinnedVisible = true;
                    break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Overlays are drawn after the rows so they cover them: the header first, then the bar,
        // then the preview.
        super.dispatchDraw(canvas);

        if (pinnedHeader != null && pinnedVisible) {
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
        if (indexBar != null && indexBarVisible) {
            drawChild(canvas, indexBar, getDrawingTime());
        }
        if (preview != null && previewVisible) {
            drawChild(canvas, preview, getDrawingTime());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On a DOWN within index_bar_view_horw of the right edge that the bar accepts, the list
        // intercepts so the rest of the gesture reaches onTouchEvent. Otherwise this case falls
        // through to the default handling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (indexBar != null && indexBarVisible) {
                    int width = getWidth();
                    float horw = getResources().getDimension(R.dimen.index_bar_view_horw);
                    if (ev.getX() > (width - horw) && ((IndexBarView) indexBar).onTouchEvent(ev)) {
                        return true;
                    }
                }

            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is offered to the bar first while it shows. The preview counts as shown while
        // the bar consumes events and hidden otherwise. It is placed at the next layout.
        if (indexBar != null && indexBarVisible && ((IndexBarView) indexBar).onTouchEvent(ev)) {
            setPreviewTextVisibility(true);
            return true;
        } else {
            setPreviewTextVisibility(false);
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void onIndexSelected(float touchY, int position, String text) {
        // touchY is kept for placing the preview.
        this.touchY = touchY;
        if (preview instanceof TextView) {
            ((TextView) preview).setText(text);
        }

        // In a CarListActivty the position is used as is. Elsewhere 2 is added to skip the two
        // leading rows that GarageAdapter shows in non-flat mode.
        if (getContext() instanceof CarListActivty) {
            setSelection(position);
        } else {
            setSelection(position + 2);
        }
    }
}
