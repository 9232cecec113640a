/*
 * Glide callback for one photo page: when the bitmap is ready it hides the spinner and shows the
 * image view; both callbacks return false, so Glide still applies its default handling.
 */
package com.taldaza.autocar.ui.view.picture;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class PhotoLoadListener implements RequestListener<String, Bitmap> {
    final NewsPagerAdapter adapter;
    final PhotoPageView page;

    PhotoLoadListener(NewsPagerAdapter adapter, PhotoPageView page) {
        this.adapter = adapter;
        this.page = page;
    }

    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

        this.page.showLoadedPhoto();
        return false;
    }
}
