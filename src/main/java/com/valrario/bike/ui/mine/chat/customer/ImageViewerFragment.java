/*
 * Full-screen viewer for a single image URL. initData loads the URL into the ImageView and, when
 * the field is null, falls back to the "url" argument. A long press opens ImageSaveMenu with id
 * 23. When that id comes back, the view's drawing-cache bitmap is written to a file through
 * FileUtils and inserted into the MediaStore images collection. A single tap confirmed by the
 * gesture detector runs the activity's back handling, which closes the viewer.
 */
package com.valrario.bike.ui.mine.chat.customer;

import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrario.bike.R;
import com.valrario.bike.component.util.FileUtils;
import com.valrario.bike.component.util.ImageUtils;
import com.valrario.bike.ui.base.fragment.BaseFragment;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ImageViewerFragment extends BaseFragment {
    private ImageView mImageViewer;
    private ArrayList<String> mUrls;
    private String mUrl;
    /**
     * onSingleTapConfirmed fires only after the detector has ruled out a double tap, so closing
     * happens a moment after the tap.
     */
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            getActivity().onBackPressed();
            return super.onSingleTapConfirmed(e);
        }
    };
    GestureDetector mGestureDetector = new GestureDetector(getActivity(), mSimpleOnGestureListener);

    public ImageViewerFragment(ArrayList<String> mUrls) {
        this.mUrls = mUrls;
    }

    /**
     * The URL is kept both in the field and in the "url" argument, so a fragment recreated through
     * the no-argument constructor can recover it in initData.
     */
    public ImageViewerFragment(String mUrl) {
        this.mUrl = mUrl;
        Bundle args = new Bundle();
        args.putString("url", mUrl);
        setArguments(args);
    }

    public ImageViewerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.imageviewer_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mImageViewer = (ImageView) mRootView.findViewById(R.id.imageViewer);
        mImageViewer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new ImageSaveMenu(ImageViewerFragment.this.getActivity(), mRootView, new ImageSaveMenu.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int id) {
                        // Only the id passed to show(23) below triggers the save.
                        if (id == 23) {
                            // The drawing cache is enabled only around the save so that
                            // getDrawingCache returns the bitmap currently shown; disabling it
                            // afterwards releases the bitmap.
                            mImageViewer.setDrawingCacheEnabled(true);
                            String file_path = FileUtils.saveBitmap(ImageViewerFragment.this.getActivity(), mImageViewer.getDrawingCache(), mUrl);
                            mImageViewer.setDrawingCacheEnabled(false);
                            try {
                                // The title is cut from the last slash onward, so it keeps the
                                // slash; for example "/sdcard/x/a.jpg" gives "/a.jpg". A
                                // FileNotFoundException is only printed.
                                MediaStore.Images.Media.insertImage(ImageViewerFragment.this.getActivity().getContentResolver(), file_path, file_path.substring(file_path.lastIndexOf("/"), file_path.length()), "");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show(23);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mImageViewer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch goes through the detector, and its result decides whether the view
                // consumes the event.
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    protected void initData() {
        // A viewer restored through the no-argument constructor takes its URL from the arguments.
        if (mUrl == null && getArguments() != null) {
            mUrl = getArguments().getString("url");
        }
        ImageUtils.displayImage2(mUrl, mImageViewer);
    }
}
