/*
 * Pager adapter with one zoomable photo page per news item, keeping the live page views in
 * pageViews by position so destroyItem can find and remove them. Each page first tries a cache
 * file named from the item's img640 URL; bytes found there are decoded at once, otherwise the page
 * shows its spinner while Glide downloads the URL into the page's image view and reveals it when
 * ready.
 */
package com.taldaza.autocar.ui.view.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taldaza.autocar.model.NewsItem;
import com.taldaza.autocar.service.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class NewsPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<NewsItem> news;
	public HashMap<Integer, View> pageViews = new HashMap<Integer, View>();
	
	public NewsPagerAdapter(Context context, ArrayList<NewsItem> news) {
		 this.context = context;
		 this.news = news;
	}
	
	@Override
	public int getCount() {
		 // A null or empty list gives zero pages.
		 return news != null && news.size() > 0 ? news.size() : 0;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object.
		return view == object;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		 container.removeView(pageViews.get(position));
		 pageViews.remove(position);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		PhotoPageView layout = new PhotoPageView(context);
		byte[] photoBytes = this.loadPhoto(layout, position);

		layout.setNewsPhoto(photoBytes);
		
					
		container.addView(layout);
		pageViews.put(position, layout);
		
		return layout;
	}
	
	/** 优先读取本地缓存，没有缓存时交给Glide下载并返回null */
	private byte[] loadPhoto(PhotoPageView view, int position) {
		
		String url = this.news.get(position).img640;
		
		// The cache file name is the URL's hashCode in decimal, so URLs with the same hash share
		// one file. img640 must not be null.
		String fileName = String.valueOf(url.hashCode());

		File cacheFile = FileUtils.getOrCreateFile(FileUtils.getImageCacheDir() + fileName, false);
		// A missing file, or one whose bytes can't be read, falls through to the network load.
		if (cacheFile != null && cacheFile.exists()) {		
			byte[] cached = FileUtils.readBytes(cacheFile);
			if(cached != null) {
				return cached;
			}
		}

		// Returning null makes setNewsPhoto show the spinner until PhotoLoadListener reports the
		// bitmap ready.
		Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new PhotoLoadListener(this, view)).into(view.photoView);
		return null;
	}
}
