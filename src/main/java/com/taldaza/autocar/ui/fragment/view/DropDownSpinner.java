/*
 * Button that works as a spinner: a click opens a popup list of strings under it, and picking a
 * row copies that row's text onto the button, stores its index and reports it to an optional
 * listener. The item list and selectedPosition live on the outer button and are shared by the
 * popup, its adapter and its row listener. The popup is built on the first click and reused
 * afterwards.
 */
package com.taldaza.autocar.ui.fragment.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaza.autocar.R;

import java.util.ArrayList;

public class DropDownSpinner extends Button {
    
    /**
     * Index of the last chosen item, written by setSelection and by row clicks; it starts at 0 and
     * is public, so callers may read it directly.
     */
    public int selectedPosition;
    
    private Context context = null;
    private OnSpinnerItemSelectedListener itemSelectedListener = null;
    private ArrayList<String> items = null;
    private SpinnerPopup popup = null;

    public DropDownSpinner(Context context) {
        this(context, null);
    }

    public DropDownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DropDownSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        items = new ArrayList<String>();
        setOnClickListener(new SpinnerToggleClickListener());
    }

    public void setOnItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * Both branches return selectedPosition, since the popup reads the outer field.
     */
    public int getSelectedItemPosition() {
        return popup != null ? popup.getSelectedPosition() : selectedPosition;
    }

    /**
     * Keeps the caller's own list, so later changes to it show in the popup; unlike the array
     * version it leaves the button text unchanged.
     */
    public void setAdapter(ArrayList<String> items) {
        this.items = items;
    }
    
    /**
     * Replaces the current contents with a copy of the array, and a null array keeps the old
     * items. The button then shows the first item, but selectedPosition is not reset.
     */
    public void setAdapter(String[] items) {
        if (this.items == null)
            this.items = new ArrayList<String>();
        if (items != null) {
            this.items.clear();
            for(int i = 0; i < items.length; i ++) {
                this.items.add(items[i]);
            }
        }
        if (this.items.size() > 0) {
            setText(this.items.get(0));
        }
    }
    
    /**
     * Positions outside 0 to size minus 1 are ignored, so setSelection(3) on a three-item list
     * changes neither text nor index.
     */
    public void setSelection(int position) {
        if (items != null) {
            if (position >= 0 && position < items.size()) {
                setText(items.get(position));
                selectedPosition = position;
            }
        }
    }

    /**
     * Spinner popup window, pop from a spinner view when click
     */
    class SpinnerPopup extends PopupWindow {

        private LayoutInflater inflater = null;
        private ListView listView = null;
        private SpinnerAdapter adapter = null;

        public SpinnerPopup(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
            adapter = new SpinnerAdapter();
            View view = inflater.inflate(R.layout.dropdown_spinner, null);
            listView = (ListView) view.findViewById(R.id.dropdown_spinner_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new SpinnerItemClickListener());
            // getMeasuredWidth here is the spinner button's, read when the popup is first built,
            // so the list takes the button's width at that moment, or 0 if it had not been
            // measured.
            setWidth(getMeasuredWidth());
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent background, together with focusable and outside-touchable, lets a tap
            // outside or the back key close the popup.
            setBackgroundDrawable(new ColorDrawable(0));
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
        }

        @Override
        public void showAsDropDown(View anchor) {
            // Anchors right below the spinner with no offset, then update() applies the current
            // size and flags to the shown window.
            showAsDropDown(anchor, 0, 0);
            update();
        }
        
        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Spinner item data adapter
         */
        private final class SpinnerAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SpinnerItemViewHolder holder;
                if (convertView == null) {
                    holder = new SpinnerItemViewHolder();
                    convertView = inflater.inflate(R.layout.dropdown_spinner_item, null);
                    holder.text = (TextView) convertView.findViewById(R.id.dropdown_spinner_item_text);
                    convertView.setTag(holder);
                } else {
                    holder = (SpinnerItemViewHolder) convertView.getTag();
                }

                holder.text.setText(items.get(position));
                return convertView;
            }
        }

        /**
         * Item view holder, optimize list scrolling
         */
        private final class SpinnerItemViewHolder {
            TextView text;
        }

        /**
         * Item click listener
         */
        class SpinnerItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The button text comes from the clicked row's view and the stored index from the
                // adapter position; the listener is told before the popup closes.
                String text = ((TextView) view.findViewById(R.id.dropdown_spinner_item_text))
                        .getText().toString();
                setText(text);
                selectedPosition = position;
                if (itemSelectedListener != null)
                    itemSelectedListener.onItemSelected(DropDownSpinner.this, view, position, id);
                dismiss();
            }
        }
    }

    /**
     * Spinner click listener
     */
    class SpinnerToggleClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A click while the popup is showing does nothing; it closes through an outside tap,
            // the back key or a row click.
            if (popup == null) {
                popup = new SpinnerPopup(context);
            }
            if (!popup.isShowing()) {
                popup.showAsDropDown(DropDownSpinner.this);
            }

        }
    }
    
    public interface OnSpinnerItemSelectedListener {
        void onItemSelected(DropDownSpinner self, View view, int position, long id);
    }
}
