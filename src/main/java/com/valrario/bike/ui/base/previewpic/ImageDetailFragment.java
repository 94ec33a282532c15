package com.valrario.bike.ui.base.previewpic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * One page of the picture preview: loads its url and keeps the bitmap in the pager's shared list
 * at mIndex.
 */
public class ImageDetailFragment extends Fragment {

    private static final String URL = "url";

    public ArrayList<Bitmap> mImgList;
    public int mIndex;

    private String mImageUrl;
    private ImageView mImageView;

    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString(URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mImageView = new ImageView(getActivity());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return mImageView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A bitmap already loaded for this page is shown again without reloading.
        if (mImgList != null && mIndex < mImgList.size() && mImgList.get(mIndex) != null) {
            mImageView.setImageBitmap(mImgList.get(mIndex));
            return;
        }
        ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (mImgList != null && mIndex < mImgList.size()) {
                    mImgList.set(mIndex, loadedImage);
                }
            }
        });
    }
}
