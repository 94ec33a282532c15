// Stand-in for the multi-image-selector library's MultiImageSelectorActivity: a picker over the
// MediaStore images, built in code. Extras: show_camera, max_select_count, select_count_mode
// (0 single, 1 multi), default_list; the result carries the chosen paths as select_result. Each
// cell shows its file name (text1); Done, Cancel and Camera are button1, button2 and button3.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    private static final String EXTRA_SHOW_CAMERA = "show_camera";
    private static final String EXTRA_SELECT_COUNT = "max_select_count";
    private static final String EXTRA_SELECT_MODE = "select_count_mode";
    private static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    private static final String EXTRA_RESULT = "select_result";
    private static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;
    private static final String STATE_SELECTED = "selected";
    private static final String STATE_CAMERA_URI = "camera_uri";

    /**
     * Image paths, newest first.
     */
    private final ArrayList<String> mImages = new ArrayList<String>();
    private ArrayList<String> mSelected = new ArrayList<String>();
    private int mMaxCount;
    private boolean mMulti;
    private Uri mCameraUri;
    private Button mDoneButton;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mMulti = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
        if (savedInstanceState != null) {
            mSelected = savedInstanceState.getStringArrayList(STATE_SELECTED);
            mCameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        } else if (mMulti && intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST) != null) {
            mSelected.addAll(intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST));
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setId(android.R.id.button3);
            camera.setText("Camera");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCamera();
                }
            });
            bar.addView(camera, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        if (mMulti) {
            mDoneButton = new Button(this);
            mDoneButton.setId(android.R.id.button1);
            mDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(mSelected);
                }
            });
            bar.addView(mDoneButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            updateDone();
        }

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(mImages.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loadImages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_SELECTED, mSelected);
        outState.putParcelable(STATE_CAMERA_URI, mCameraUri);
    }

    private void loadImages() {
        mImages.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String path = c.getString(0);
                    if (path != null) {
                        mImages.add(path);
                    }
                }
            } finally {
                c.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Single mode returns the image at once; multi mode toggles it, up to the maximum count.
     */
    private void onImageClick(String path) {
        if (!mMulti) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, "At most " + mMaxCount + " images", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        updateDone();
        mAdapter.notifyDataSetChanged();
    }

    private void updateDone() {
        mDoneButton.setText("Done (" + mSelected.size() + "/" + mMaxCount + ")");
        mDoneButton.setEnabled(!mSelected.isEmpty());
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The photo is written to a new MediaStore entry, so it gets a file path like the listed ones.
     */
    private void openCamera() {
        if (mMulti && mSelected.size() >= mMaxCount) {
            Toast.makeText(this, "At most " + mMaxCount + " images", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        if (mCameraUri == null || intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "No camera available", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK) {
            Cursor c = getContentResolver().query(mCameraUri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        path = c.getString(0);
                    }
                } finally {
                    c.close();
                }
            }
        }
        if (path == null) {
            // Cancelled or nothing written: drop the empty entry.
            getContentResolver().delete(mCameraUri, null, null);
            mCameraUri = null;
            return;
        }
        mCameraUri = null;
        ArrayList<String> result = mMulti ? mSelected : new ArrayList<String>();
        result.add(path);
        finishWith(result);
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A square thumbnail; a selected image gets a coloured frame.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            ImageView image;
            if (cell == null) {
                int size = (int) (110 * getResources().getDisplayMetrics().density);
                cell = new FrameLayout(MultiImageSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                image = new ImageView(MultiImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView name = new TextView(MultiImageSelectorActivity.this);
                name.setId(android.R.id.text1);
                name.setBackgroundColor(0x99FFFFFF);
                cell.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            } else {
                image = (ImageView) cell.getChildAt(0);
            }
            String path = mImages.get(position);
            boolean selected = mSelected.contains(path);
            int pad = selected ? 8 : 2;
            cell.setPadding(pad, pad, pad, pad);
            cell.setBackgroundColor(selected ? Color.rgb(0x33, 0xb5, 0xe5) : Color.TRANSPARENT);
            ((TextView) cell.getChildAt(1)).setText(new java.io.File(path).getName());
            ImageLoader.getInstance().displayImage("file://" + path, image);
            return cell;
        }
    }
}
