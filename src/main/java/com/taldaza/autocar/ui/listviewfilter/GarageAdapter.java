/*
 * Feeds a car-brand list that has section headers, a pinned header and a side index bar. In
 * non-flat mode two extra rows lead the list: a price and body-style filter grid, then a hot and
 * recommended cars block. Every data lookup in that mode therefore subtracts 2 from the list
 * position, while in flat mode list positions map straight to model.items. Items whose index is in
 * model.sectionPositions are drawn as title rows and the rest as car rows. As the scroll listener,
 * it drives PinnedHeaderListView's pinned header and index bar through getSectionForPosition and
 * configurePinnedHeader.
 */
package com.taldaza.autocar.ui.listviewfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.R;
import com.taldaza.autocar.model.CarFilterData;
import com.taldaza.autocar.ui.FilterActivity;
import com.taldaza.autocar.ui.fragment.CarHomeFragment;

import java.util.ArrayList;

public class GarageAdapter extends BaseAdapter
        implements AbsListView.OnScrollListener, PinnedSectionAdapter {

    /**
     * These are scratch values written by getSectionForPosition and configurePinnedHeader. They
     * hold the item index of the current section's header and of the next one.
     */
    private int currentSection = 0;
    private int nextSection = 0;
    // 为 true 时列表顶部不显示筛选和热门推荐两行
    private boolean flat = false;

    private Context context;
    private CarFilterData model;
    private LayoutInflater inflater;
    /**
     * One listener is shared by every filter, hot and recommended view. It tells them apart by
     * view id and reads the model from the view tag.
     */
    private GarageClickListener clickListener;
    /**
     * This may be null, and every use checks it first. It is package-private so
     * FilterClickListener can reach it.
     */
    CarHomeFragment.FilterItemCallback callback;

    public GarageAdapter(Context context, CarHomeFragment.FilterItemCallback callback, boolean flat) {
        this.context = context;
        this.flat = flat;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        clickListener = new GarageClickListener();
        this.callback = callback;
    }

    /**
     * Must be called before the list asks for a count or views, since those read model without a
     * null check.
     */
    public void setModel(CarFilterData model) {
        this.model = model;
    }

    @Override
    public int getCount() {
        // Non-flat mode adds the filter row and the hot and recommended row in front of the items.
        return flat ? this.model.items.size() : this.model.items.size() + 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section header rows cannot be clicked. In non-flat mode the two leading rows map to -2
        // and -1 and are looked up the same way.
        return !model.sectionPositions.contains(flat ? position : position - 2);
    }

    @Override
    public int getViewTypeCount() {
        // ListView recycles a view only into rows of the same type. That is what lets getView cast
        // a recycled view's tag to GarageSectionHolder without checking.
        return flat ? 2 : 4;
    }

    // flat 模式：0 为车型行，1 为分组标题；否则 0 为筛选，1 为热门推荐，2 为车型行，3 为分组标题
    @Override
    public int getItemViewType(int position) {
        // Example in non-flat mode: position 5 maps to item 3. With a header at item 3 the type is
        // 3; otherwise it is 2.
        if (flat) {
            return model.sectionPositions.contains(position) ? 1 : 0;
        }

        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return model.sectionPositions.contains(position - 2) ? 3 : 2;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (flat) {
            int viewType = getItemViewType(position);
            // In flat mode the list position is the item index itself.
            Object item = model.items.get(position);

            if (viewType == 1) {
                GarageSectionHolder h;
                if (convertView == null) {
                    h = new GarageSectionHolder();
                    convertView = inflater.inflate(R.layout.garage_section_item, null);
                    convertView.setTag(h);
                    h.titleView = (TextView) convertView.findViewById(R.id.row_title);
                } else {
                    h = (GarageSectionHolder) convertView.getTag();
                }
                // Header entries of model.items are cast to CharSequence and shown as the title
                // text.
                h.titleView.setText((CharSequence) item);
            } else if (viewType == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.garage_row_item, null);
                }

                // Car rows keep no holder, so both child views are looked up on every bind. The
                // view tag holds the car's bid instead.
                ImageView img = (ImageView) convertView.findViewById(R.id.garage_row_img);
                TextView text = (TextView) convertView.findViewById(R.id.garage_row_textview);

                // Only CarModel items are bound. For anything else the view is returned as
                // inflated or recycled.
                if (item instanceof CarFilterData.CarModel) {
                    CarFilterData.CarModel carModel = (CarFilterData.CarModel) item;

                    text.setText(carModel.name);

                    Glide.with(context).load(carModel.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);

                    convertView.setTag(carModel.bid);

                    convertView.setOnClickListener(new FilterClickListener(this, carModel));
                }
            }
        } else {
            int itemType = getItemViewType(position);
            if (itemType == 0) {
                convertView = getFilterView(position, convertView);
            } else if (itemType == 1) {
                convertView = getHotRecommendView(position, convertView);
            } else {
                // Data rows start after the two leading rows, so list position 2 is item 0.
                Object item = model.items.get(position - 2);
                if (itemType == 3) {
                    GarageSectionHolder h;
                    if (convertView == null) {
                        h = new GarageSectionHolder();
                        convertView = inflater.inflate(R.layout.garage_section_item, null);
                        convertView.setTag(h);
                        h.titleView = (TextView) convertView.findViewById(R.id.row_title);
                    } else {
                        h = (GarageSectionHolder) convertView.getTag();
                    }
                    h.titleView.setText((CharSequence) item);
                } else if (itemType == 2) {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.garage_row_item, null);
                    }

                    ImageView img = (ImageView) convertView.findViewById(R.id.garage_row_img);
                    TextView text = (TextView) convertView.findViewById(R.id.garage_row_textview);

                    if (item instanceof CarFilterData.CarModel) {
                        CarFilterData.CarModel carModel = (CarFilterData.CarModel) item;

                        text.setText(carModel.name);

                        Glide.with(context).load(carModel.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(img);

                        convertView.setTag(carModel.bid);

                        // Non-flat car rows use CarModelClickListener rather than the
                        // FilterClickListener used in flat mode.
                        convertView.setOnClickListener(new CarModelClickListener(this, carModel));
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Routes taps on the hot, recommended and filter views by view id. Hot cars report type 1 and
     * recommended cars type 2 through callback. The first four filter cells open FilterActivity
     * with the price key and the last four with the car_style key. Each view's tag must hold the
     * CarModel or FilterOption set when it was bound.
     */
    public class GarageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            CarFilterData.CarModel car;
            CarFilterData.FilterOption option;

            switch (v.getId()) {
                case R.id.hot_car1:
                case R.id.hot_car2:
                case R.id.hot_car3:
                case R.id.hot_car4:
                case R.id.hot_car5:
                    car = (CarFilterData.CarModel) v.getTag();
                    if (callback != null) {
                        callback.onItemClick(car, 1);
                    }
                    break;
                case R.id.recommend_sub_text1:
                case R.id.recommend_sub_text2:
                case R.id.recommend_sub_text3:
                case R.id.recommend_sub_text4:
                    car = (CarFilterData.CarModel) v.getTag();
                    if (callback != null) {
                        callback.onItemClick(car, 2);
                    }
                    break;
                case R.id.filter_item_text1:
                case R.id.filter_item_text2:
                case R.id.filter_item_text3:
                case R.id.filter_item_text4:
                    option = (CarFilterData.FilterOption) v.getTag();
                    // The tag is always set in getFilterView before this listener is attached.
                    FilterActivity.start(context, option.name, "price", option.key);
                    break;
                case R.id.filter_item_text5:
                case R.id.filter_item_text6:
                case R.id.filter_item_text7:
                case R.id.filter_item_text8:
                    option = (CarFilterData.FilterOption) v.getTag();
                    FilterActivity.start(context, option.name, "car_style", option.key);
                    break;
            }
        }
    }

    private View getHotRecommendView(int position, View convertView) {
        boolean reuse = false;
        // A recycled view is reused only when its tag is the Integer 1. Any other view, or one
        // without a tag, is replaced by a freshly inflated block.
        if (convertView != null && convertView.getTag() != null) {
            reuse = (Integer)convertView.getTag() == 1;
        }
        if (!reuse) {
            convertView = inflater.inflate(R.layout.garage_hot_recommend, null);
        }

        ArrayList<CarFilterData.CarModel> hotCars = model.hotCars;
        // The slot holders are rebuilt on each call by looking up the five hot containers in the
        // current view.
        GarageRecommendHolder [] hotCarHolders = {
                this.createRecommendHolder(convertView, R.id.hot_car1, 0),
                this.createRecommendHolder(convertView, R.id.hot_car2, 1),
                this.createRecommendHolder(convertView, R.id.hot_car3, 2),
                this.createRecommendHolder(convertView, R.id.hot_car4, 3),
                this.createRecommendHolder(convertView, R.id.hot_car5, 4)
        };

        ArrayList<CarFilterData.CarModel> recommendCars = model.recommendCars;

        TextView [] recommandCarViews = {
                (TextView) convertView.findViewById(R.id.recommend_sub_text1),
                (TextView) convertView.findViewById(R.id.recommend_sub_text2),
                (TextView) convertView.findViewById(R.id.recommend_sub_text3),
                (TextView) convertView.findViewById(R.id.recommend_sub_text4)
        };

        int hotSize = hotCars.size();
        // There are exactly five hot slots. With 3 hot cars the fourth and fifth slots are hidden,
        // and cars past the fifth are never shown.
        for (int i = 0; i < 5; i++) {
            if (i < hotSize) {
                CarFilterData.CarModel carModel = hotCars.get(i);
                hotCarHolders[i].title.setText(carModel.name);
                Glide.with(context).load(carModel.imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(hotCarHolders[i].image);
                hotCarHolders[i].container.setTag(carModel);
                hotCarHolders[i].container.setOnClickListener(clickListener);
            } else {
                hotCarHolders[i].container.setVisibility(View.GONE);
            }
        }

        int recommendCarSize = recommendCars.size();
        // The four recommended slots follow the same scheme, but they show the name text only,
        // with no image.
        for (int i = 0; i < 4; i++) {
            if (i < recommendCarSize) {
                CarFilterData.CarModel carModel = recommendCars.get(i);
                recommandCarViews[i].setText(carModel.name);
                recommandCarViews[i].setTag(carModel);
                recommandCarViews[i].setOnClickListener(clickListener);
            } else {
                recommandCarViews[i].setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * The container id picks the slot. Image and title share one id inside every slot, so they are
     * searched for within that container only.
     */
    private GarageRecommendHolder createRecommendHolder(View convertView, int containerId, int index) {
        GarageRecommendHolder gh = new GarageRecommendHolder();
        gh.container = (ViewGroup) convertView.findViewById(containerId);
        gh.image = (ImageView) gh.container.findViewById(R.id.recomment_item_image);
        gh.title = (TextView) gh.container.findViewById(R.id.recomment_item_text);
        return gh;
    }


    /**
     * Builds the filter grid: four price options, then four body-style options. Each cell shows
     * the option name and carries the option as its tag for GarageClickListener. It always
     * inflates a new layout. It needs at least four entries in both model.prices and
     * model.carStyles, or get throws IndexOutOfBoundsException.
     */
    private View getFilterView(int position, View convertView) {
        View filterView = inflater.inflate(R.layout.garage_filter_layout, null);

        ArrayList<CarFilterData.FilterOption> priceFilter = model.prices;
        TextView text1 = (TextView) filterView.findViewById(R.id.filter_item_text1);
        text1.setText(priceFilter.get(0).name);
        text1.setTag(priceFilter.get(0));

        TextView text2 = (TextView) filterView.findViewById(R.id.filter_item_text2);
        text2.setText(priceFilter.get(1).name);
        text2.setTag(priceFilter.get(1));

        TextView text3 = (TextView) filterView.findViewById(R.id.filter_item_text3);
        text3.setText(priceFilter.get(2).name);
        text3.setTag(priceFilter.get(2));

        TextView text4 = (TextView) filterView.findViewById(R.id.filter_item_text4);
        text4.setText(priceFilter.get(3).name);
        text4.setTag(priceFilter.get(3));

        ArrayList<CarFilterData.FilterOption> styleFilter = model.carStyles;
        TextView text5 = (TextView) filterView.findViewById(R.id.filter_item_text5);
        text5.setText(styleFilter.get(0).name);
        text5.setTag(styleFilter.get(0));

        TextView text6 = (TextView) filterView.findViewById(R.id.filter_item_text6);
        text6.setText(styleFilter.get(1).name);
        text6.setTag(styleFilter.get(1));

        TextView text7 = (TextView) filterView.findViewById(R.id.filter_item_text7);
        text7.setText(styleFilter.get(2).name);
        text7.setTag(styleFilter.get(2));

        TextView text8 = (TextView) filterView.findViewById(R.id.filter_item_text8);
        text8.setText(styleFilter.get(3).name);
        text8.setTag(styleFilter.get(3));

        text1.setOnClickListener(clickListener);
        text2.setOnClickListener(clickListener);
        text3.setOnClickListener(clickListener);
        text4.setOnClickListener(clickListener);

        text5.setOnClickListener(clickListener);
        text6.setOnClickListener(clickListener);
        text7.setOnClickListener(clickListener);
        text8.setOnClickListener(clickListener);

        return filterView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll re-evaluates the pinned header for the first visible row.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }

        // Flat lists always show the index bar. Otherwise the bar hides while the filter row at
        // position 0 sits fully in place. It shows once that row is scrolled up by any amount (top
        // below 0) or is off screen.
        if (flat) {
            ((PinnedHeaderListView) view).setIndexBarVisibility(true);
        } else {
            if (firstVisibleItem == 0) {
                View firstView = view.getChildAt(0);
                if (firstView != null && firstView.getTop() < 0) {
                    ((PinnedHeaderListView) view).setIndexBarVisibility(true);
                } else {
                    ((PinnedHeaderListView) view).setIndexBarVisibility(false);
                }
            } else {
                ((PinnedHeaderListView) view).setIndexBarVisibility(true);
            }
        }
    }

    /**
     * Tells PinnedHeaderListView how to show the pinned header for a list position. 0 hides it and
     * 1 pins it at the top. 2 means the row is the last one before the next header, so the pinned
     * header must slide up with it. In non-flat mode the two leading rows and the header rows give
     * 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (!flat) {
            position = position - 2;
            if (getCount() == 0 || position < 0 || model.sectionPositions.indexOf(position) != -1) {
                return 0;
            }
        } else {
            if (getCount() == 0 || position < 0) {
                return 0;
            }
        }

        // getSectionPosition takes the title stored at this item index in sectionTitles and
        // returns that title's index in items. Example with headers at items 0, 3 and 7: if item
        // 2's title is the header at item 0, the next header is 3. Since 2 == 3 - 1 the result is
        // 2, while item 1 gives 1.
        currentSection = getSectionPosition(position);
        nextSection = getNextSectionPosition(currentSection);
        if (nextSection != -1 && position == nextSection - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Returns -1 when the title at this index is not found in items.
     */
    public int getSectionPosition(int position) {
        String sectionName = model.sectionTitles.get(position);
        return model.items.indexOf(sectionName);
    }

    /**
     * Takes a header's item index and returns the next header's item index, or the same index for
     * the last section. Example with sectionPositions [0, 3, 7]: 0 gives 3 and 7 gives 7. A value
     * not in the list gives idx -1, which yields the first header.
     */
    public int getNextSectionPosition(int position) {
        int idx = model.sectionPositions.indexOf(position);
        int nextSectionIndex;
        if (idx + 1 < model.sectionPositions.size()) {
            nextSectionIndex = model.sectionPositions.get(idx + 1);
        } else {
            nextSectionIndex = model.sectionPositions.get(idx);
        }
        return nextSectionIndex;
    }

    /**
     * Sets the pinned header's text to the title of the section that holds the first visible row.
     * In non-flat mode, positions 0 and 1 leave the header as it is.
     */
    @Override
    public void configurePinnedHeader(View header, int position) {
        if (!flat) {
            position = position - 2;
            if (position < 0) {
                return;
            }
        }
        // The pinned header view must itself be a TextView.
        TextView headerView = (TextView) header;
        currentSection = getSectionPosition(position);
        headerView.setText(model.sectionTitles.get(currentSection));
    }

    /**
     * Holds a section row's title view so rebinding skips findViewById.
     */
    public static class GarageSectionHolder {
        public TextView titleView;
    }

    /**
     * Holds the container, image and title of one hot-car slot, as filled by
     * createRecommendHolder.
     */
    public class GarageRecommendHolder {
        public ViewGroup container;
        public ImageView image;
        public TextView title;
    }
}
