/*
 * Photo page for the news pager: a zoomable image view filling a transparent layout, with a
 * centered spinner on top. setNewsPhoto either decodes given bytes and shows the image at once,
 * or, without usable bytes, leaves the spinner up until showLoadedPhoto is called after a load
 * into photoView finishes. decodeSampled limits the decoded pixel count by raising the sample
 * size.
 */
package com.taldaza.autocar.ui.view.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taldaza.autocar.R;
import com.taldaza.autocar.service.Dimensions;

public class PhotoPageView extends RelativeLayout implements ZoomAttacher.OnPhotoTapListener {


    /**
     * Public so the pager adapter can hand it to Glide as the load target.
     */
    public ZoomImageView photoView;
    private ProgressBar progressBar;
    private boolean loaded = false;
    private Context context;

    public PhotoPageView(Context context) {
        super(context);
        this.context = context;
        this.setBackgroundColor(this.getResources().getColor(R.color.color_transparent));

        this.photoView = new ZoomImageView(context);
        this.photoView.setOnPhotoTapListener(this);

        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(this.photoView, photoParams);

        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        LayoutParams progressParams = new LayoutParams(100, 100);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(this.progressBar, progressParams);
    }

    public void setNewsPhoto(byte[] photoBytes) {
        // failed stays true unless decoding produced a bitmap. In that case the spinner shows and the
        // image is hidden.
        boolean failed = true;
        Bitmap bitmap = null;
        if(photoBytes != null && photoBytes.length != 0) {
            // decodeSampled returns null on undecodable bytes or out of memory, which lands in the
            // spinner branch.
            bitmap = this.decodeSampled(photoBytes, Dimensions.INSTANCE.width, Dimensions.INSTANCE.height);
            if(bitmap != null) {
                failed = false;
                this.loaded = true;
            }
        }

        if(failed) {
            this.loaded = false;
            this.progressBar.setVisibility(VISIBLE);
            this.photoView.setVisibility(INVISIBLE);
        } else {
            this.loaded = true;
            this.progressBar.setVisibility(INVISIBLE);
            this.photoView.setVisibility(VISIBLE);
            this.photoView.setIsDownloaded(this.loaded);
            this.photoView.setImageBitmap(bitmap);
        }
    }


    /**
     * Called once Glide has the bitmap; it only switches visibility and the downloaded flag,
     * because Glide itself sets the bitmap on photoView.
     */
    public void showLoadedPhoto() {

        this.loaded = true;
        this.progressBar.setVisibility(INVISIBLE);
        this.photoView.setVisibility(VISIBLE);
        this.photoView.setIsDownloaded(this.loaded);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {

    }



    /**
     * 解码图片，像素数过大时增大采样率；解码失败或内存不足时返回null
     * **/
    public Bitmap decodeSampled(byte[] data, int maxWidth, int maxHeight) {
    if (null == data || 0 == data.length)
        return null;
    try {
        // 只是解析图片的大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight, with no pixel data
        // decoded.
        options.inJustDecodeBounds = true;
        /**
         * 最后如果返回NULL，表示不能解析出来了。<br>
         * 如果返回一个BITMAP，你必须要回收掉
         */
        Bitmap tmpBmp = BitmapFactory
                .decodeByteArray(data, 0, data.length, options);
        if (null != tmpBmp) {
            tmpBmp.recycle();
            tmpBmp = null;
        }
        // 真正解析图片
        if (options.inSampleSize <= 1) {
            // A fresh Options has inSampleSize 0, so it is raised to 1 before the loop divides by
            // it.
            options.inSampleSize = 1;
        }
        // Raises the sample size one step at a time until the pixel count divided by it is at most
        // 2764800; for 4000 by 3000, 12000000 divided by 4 is still 3000000, so the loop stops at
        // 5 with 2400000.
        while ((options.outHeight * options.outWidth / options.inSampleSize) > 2764800) {
            options.inSampleSize++;
        }

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length,
                options);
        if (null != bmp) {
            return bmp;
        }
    } catch (java.lang.OutOfMemoryError e) {
    }
    // Reached when decoding yields no bitmap or memory runs out.
    return null;

    }

    /**
     * Sets the scale back to 1 around the point at half of Dimensions.INSTANCE's width and height,
     * and only when the image is zoomed.
     */
    public void resetZoom() {
        if (this.photoView.getScale() != 1.0F) {
            this.photoView.setScale(1.0F, Dimensions.INSTANCE.width / 2, Dimensions.INSTANCE.height / 2);
        }

    }
}
