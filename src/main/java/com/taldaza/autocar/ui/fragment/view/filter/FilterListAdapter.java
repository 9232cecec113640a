/*
 * Backs a list of car series taken from a search result. setData stores or extends the result, and
 * getCount and getView read its cars list. Each bound row gets a listener that opens that series'
 * detail screen. Rows reuse recycled views through a holder kept in the view tag, so the child
 * views are looked up once per inflated view.
 */
package com.taldaza.autocar.ui.fragment.view.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.SeriesItem;
import com.taldaza.autocar.model.SearchResult;

public class FilterListAdapter extends BaseAdapter {

    public SearchResult carList;
    public Context context;

    public FilterListAdapter(Context context) {
        this.context = context;
    }

    // 设置数据，首次加载以及刷新调用，也可能是加载更多调用
    public void setData(SearchResult carList, boolean refresh) {
        // A first load or a refresh replaces the whole result. Otherwise the new page's cars are
        // appended to the held list and the rest of the new result is dropped. Nothing here
        // notifies the list, so the caller must call notifyDataSetChanged afterwards.
        if (this.carList == null || refresh) {
            this.carList = carList;
        } else {
            this.carList.cars.addAll(carList.cars);
        }
    }

    @Override public int getCount() {
        // Gives 0 before any data is set, so the list shows no rows.
        if (carList != null && carList.cars.size() > 0) {
            return carList.cars.size();
        }
        return 0;
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;

        if (convertView == null) {
            holder = new FilterViewHolder();
            convertView = View.inflate(context, R.layout.filter_listview_item, null);
            holder.container = (ViewGroup) convertView.findViewById(R.id.filter_item_container);
            holder.image = (ImageView) convertView.findViewById(R.id.fileter_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.fileter_item_text1);
            holder.subtitle = (TextView) convertView.findViewById(R.id.fileter_item_text2);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        SeriesItem car = carList.cars.get(position);

        holder.title.setText(car.cname);
        holder.subtitle.setText(car.priceRange);
        Glide.with(context).load(car.focusImgLists).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);

        // A new listener is attached on every bind. That way a recycled row opens the car it now
        // shows, not the one it showed before.
        holder.container.setOnClickListener(new FilterItemClickListener(this, car));
        return convertView;
    }

    public class FilterViewHolder {
        public ViewGroup container;
        public ImageView image;
        public TextView title;
        public TextView subtitle;
    }
}
