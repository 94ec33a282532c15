package com.valrario.bike.component.scan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrario.bike.component.scan.imgscan.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Picture picker: a grid of the pictures on the device, newest first, of which up to "count"
 * (extra, default 1) can be ticked, plus a camera button. OK returns the ticked pictures as the
 * "select" extra (ArrayList of ImageItem); a photo taken with the camera comes back as the result
 * data Uri. The "position" extra is handed back unchanged.
 */
public class CameraActivity extends Activity {

	private static final int REQUEST_CAPTURE = 1;

	private final ArrayList<String> mPaths = new ArrayList<String>();
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private int mMaxCount;
	private File mPhotoFile;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPhotoFile = (File) savedInstanceState.getSerializable("mPhotoFile");
		}
		mMaxCount = getIntent().getIntExtra("count", 1);
		loadPictures();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		ImageButton camera = new ImageButton(this);
		camera.setImageResource(android.R.drawable.ic_menu_camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		Button done = new Button(this);
		done.setText(android.R.string.ok);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSelection();
			}
		});
		bar.addView(camera);
		bar.addView(done);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		mAdapter = new PictureAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mPaths.get(position);
				if (mSelected.contains(path)) {
					mSelected.remove(path);
				} else if (mSelected.size() < mMaxCount) {
					mSelected.add(path);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	private void takePhoto() {
		mPhotoFile = new File(getExternalFilesDir("camera"), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	private void returnSelection() {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (String path : mSelected) {
			items.add(new ImageItem(path));
		}
		Intent data = new Intent();
		data.putExtra("select", items);
		data.putExtra("position", getIntent().getIntExtra("position", -1));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mPhotoFile", mPhotoFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && mPhotoFile != null) {
			Intent result = new Intent();
			result.setData(Uri.fromFile(mPhotoFile));
			result.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(CameraActivity.this);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int side = getResources().getDisplayMetrics().widthPixels / 3;
				view.setLayoutParams(new AbsListView.LayoutParams(side, side));
			}
			String path = mPaths.get(position);
			ImageLoader.getInstance().displayImage("file://" + path, view);
			// Ticked pictures are shown dimmed.
			view.setAlpha(mSelected.contains(path) ? 0.5f : 1f);
			return view;
		}
	}
}
