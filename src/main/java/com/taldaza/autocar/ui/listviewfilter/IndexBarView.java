/*
 * Draws one title per section evenly down a narrow bar and turns touches on it into section picks.
 * setup must run before the first draw or touch, since onDraw and selectIndexAt read model and
 * paint. A touch that starts inside the bar keeps selecting as the finger moves, until it leaves
 * the bar or lifts. Each pick is reported to the listener with the header's item index and title.
 */
package com.taldaza.autocar.ui.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarFilterData;

public class IndexBarView extends View {

    IndexSelectionListener listener;

    /**
     * True from an ACTION_DOWN inside the bar until ACTION_UP. Moves only select while it is set.
     */
    boolean touching = false;
    /**
     * The last picked slot, or -1 when there is none.
     */
    int activeIndex = -1;

    Paint paint;
    float margin;
    float touchY;

    private CarFilterData model;
    Context context;

    public IndexBarView(Context context) {
        super(context);
        this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setup(PinnedHeaderListView listener, CarFilterData brandNameModel) {
        this.model = brandNameModel;
        this.listener = listener;

        margin = context.getResources().getDimension(R.dimen.index_bar_view_margin);
        paint = new Paint();
        // 设置笔触颜色(默认为黑色)
        paint.setColor(context.getResources().getColor(R.color.color_text_gray5));
        // 设置抗锯齿
        paint.setAntiAlias(true);
        // 设置字体大小
        paint.setTextSize(context.getResources().getDimension(R.dimen.index_bar_view_text_size));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With one section or fewer, nothing is drawn.
        if (model.sectionPositions != null && model.sectionPositions.size() > 1) {
            int sectionsCount = model.sectionPositions.size();
            // The height minus the top and bottom margins is split into equal slots. For example,
            // 540 px with 20 px margins and 10 sections gives 50 px each. Each title is centred
            // horizontally in the bar.
            float itemHeight = (getMeasuredHeight() - margin * 2) / sectionsCount;
            float textMargin = (itemHeight - (paint.descent() - paint.ascent())) / 2;

            for (int i = 0; i < sectionsCount; i++) {
                int position = model.sectionPositions.get(i);
                String text = getLetter(position);
                canvas.drawText(text, (getMeasuredWidth() - paint.measureText(text)) / 2, margin + i * itemHeight + textMargin + paint.descent(), paint);
            }
        }

        super.onDraw(canvas);
    }

    public String getLetter(int position) {
        return model.sectionTitles.get(position);
    }

    boolean isInside(float x, float y) {
        // Coordinates are compared against getLeft and getTop, so x and y are in the parent list's
        // space. Horizontally, only the left edge is checked.
        return !(x < getLeft() || y < getTop() || y > getTop() + getMeasuredHeight());
    }

    void selectIndexAt(float y) {
        // Picks are ignored while the list has hidden the bar.
        if (listener instanceof PinnedHeaderListView) {
            if (!((PinnedHeaderListView)listener).indexBarVisible) {
                return;
            }
        }
        touchY = y;
        // Uses the same slot math as onDraw, with y made relative to the bar's top. Example: top
        // 20, margin 20 and 50 px slots with y 165 gives (165 - 40) / 50 = 2.5, truncated to slot
        // 2. A y up to one slot above the first slot also truncates to 0.
        activeIndex = (int) ((touchY - getTop() - margin) / ((getMeasuredHeight() - margin * 2) / model.sectionPositions.size()));
        if (activeIndex >= 0 && activeIndex < model.sectionPositions.size()) {
            int position = model.sectionPositions.get(activeIndex);
            String text = model.sectionTitles.get(position);
            listener.onIndexSelected(touchY, position, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        switch (me.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (isInside(me.getX(), me.getY())) {
                    touching = true;
                    selectIndexAt(me.getY());
                    return true;
                } else {
                    activeIndex = -1;
                    return false;
                }

            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    if (isInside(me.getX(), me.getY())) {
                        selectIndexAt(me.getY());
                        return true;
                    } else {
                        activeIndex = -1;
                        return false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (touching) {
                    touching = false;
                    activeIndex = -1;
                }
                break;
        }
        // Only DOWN and MOVE inside the bar return true. The list uses this result to show or hide
        // the preview, so lifting the finger hides it.
        return false;
    }
}
