/*
 * Base list adapter that loads remote pictures into row image views through the shared image
 * loader. It uses one set of options for avatars and another for background-style photos. Both
 * option sets cache in memory and on disk. Their displayers blank the view instead of drawing, so
 * a picture appears only when a loading listener sets it and stores the URI as the view's tag.
 * That tag lets a recycled row skip reloading when it is bound to the same URI again, and
 * buildPhotoUrl produces the sized addresses these loaders are given.
 */
package com.valrario.bike.ui.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrario.bike.R;
import com.valrario.bike.component.util.ScreenshotHelper;

public abstract class BaseListPicAdapter<T> extends DefaultAdapter<T>
{
    /**
     * 头像图片缓存选项
     */
    protected DisplayImageOptions mHeadOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head_selector).showImageForEmptyUri(R.drawable.default_head_selector).showImageOnFail(R.drawable.default_head_selector).displayer(new BitmapDisplayer()
    {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom)
        {
            // Clears the view instead of drawing the loaded bitmap, so with setHeader the only
            // picture that appears is the processed copy its listener sets; the default head
            // drawable covers loading, empty URIs and failures.
            imageAware.setImageBitmap(null);
        }
    }).cacheInMemory(true).cacheOnDisk(true).build();


    /**
     * BG图片缓存选项
     */
    protected DisplayImageOptions mBgOprion = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.default_bg_img).displayer(new BitmapDisplayer()
    {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom)
        {
            // The same blanking displayer, for background photos; setChatPhoto's listener draws
            // the bitmap itself. These options decode with in-sample scaling and set only a
            // loading drawable, with no image for an empty URI or a failure.
            imageAware.setImageBitmap(null);
        }
    }).cacheInMemory(true).cacheOnDisk(true).build();

    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    public BaseListPicAdapter(Context context)
    {
        super(context);
    }

    /**
     * Starts a load only when the view's tag differs from urlChat, so rebinding a row to the same
     * URL does nothing. The tag is cleared first so a stale match can't survive while the new load
     * runs. A null urlChat throws NullPointerException at equals.
     */
    protected void setChatPhoto(String urlChat, final ImageView imageView)
    {
        // 设置图片
        if (!urlChat.equals(imageView.getTag()))
        {
            imageView.setTag(null);
            mImageLoader.displayImage(urlChat.trim(), imageView, mBgOprion, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String s, View view)
                {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap loadedBitmap)
                {
                    // Because the tag is set only on completion, a failed or cancelled load leaves
                    // it null and the next bind tries again.
                    imageView.setTag(uri);
                    if (loadedBitmap != null)
                        imageView.setImageBitmap(loadedBitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view)
                {

                }
            });
        }
    }

    /**
     * Uses the same tag check as setChatPhoto, but for avatars with mHeadOption.
     */
    protected void setHeader(String photoUrl, final ImageView imageView, final String messageSenderId, final String sendFlag)
    {
        if (!photoUrl.equals(imageView.getTag()))
        {
            imageView.setTag(null);
            mImageLoader.displayImage(photoUrl, imageView, mHeadOption, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap)
                {
                    // On success the bitmap goes through ScreenshotHelper.processBitmap and the
                    // result is shown. The tag is recorded only here, so a failed load is retried
                    // on the next bind.
                    if (null != loadedBitmap)
                    {
                        Bitmap processedBitmap = ScreenshotHelper.processBitmap(loadedBitmap);
                        imageView.setTag(imageUri);
                        imageView.setImageBitmap(processedBitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }
            });
        }

    }

    /**
     * Appends a square size suffix to the base address. size is a dimension resource id resolved
     * to pixels for both sides, so base a.jpg with a 60-pixel dimension gives a.jpg!c60x60. Null
     * or empty input returns an empty string.
     */
    protected String buildPhotoUrl(String localBeacon, int size)
    {
        String url = "";
        if (!TextUtils.isEmpty(localBeacon))
        {
            StringBuilder buffer = new StringBuilder(localBeacon);
            buffer.append("!c").append(mContext.getResources().getDimensionPixelSize(size)).append("x").append(mContext.getResources().getDimensionPixelSize(size));
            url = buffer.toString();
        }
        return url;
    }

}
