/*
 * Shows the list of provinces and opens the city list for the province the user taps. initData
 * fetches the provinces on a worker thread and posts them to mHandler as a message with what 0.
 * handleMessage then appends them to mData and redraws the adapter. Pull-to-refresh and load-more
 * are both switched off in initView, which is why onRefresh and onLoadMore do nothing.
 */
package com.valrario.bike.ui.setting.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valrario.bike.R;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.setting.AreaService;
import com.valrario.bike.transport.http.model.response.setting.Province;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.setting.ProvinceAdapter;

public class ProvinceFragment extends BasePageFragment<Province> implements
		AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_province, null);
		return mRootView;
	}
	
	@Override
	protected void initView() {
		// Pull gestures are disabled because the whole list is fetched in one call rather than
		// paged.
		initPageView(new ProvinceAdapter(mWeakActivity.get()));
		mXlistview.setPullRefreshEnable(false);
		mXlistview.setPullLoadEnable(false);
		mXlistview.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// mHandler must exist before the worker thread starts, because the thread posts its result
		// to it.
		initHandler();
		// The fetch runs off the main thread; only the posted message touches mData and the
		// adapter, on the handler's thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// null while the cache is still empty (the fetch it starts fills it for the next time)
				java.util.List<Province> provinces = ServiceManager.getInstance().getService(AreaService.class).fetchProvinces();
				mHandler.sendMessage(mHandler.obtainMessage(0, provinces));
			}
		}).start();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position counts any list header rows, so they are subtracted to index mData;
		// with one header, tapping position 3 reads mData index 2.
		Province province = mData.get(position - mXlistview.getHeaderViewsCount());
		if (province == null)
			return;
		CityFragment fragment = new CityFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("province_id", province.getProvinceId());
		bundle.putString("province_name", province.getName());
		fragment.setArguments(bundle);
		FragmentTransaction ft = mWeakActivity.get().getSupportFragmentManager().beginTransaction();
		setTransactionAnim(ft);
		// add keeps this list underneath the city screen, and the back-stack entry makes Back
		// return to it.
		ft.add(R.id.layout_body, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// A null result leaves mData unchanged, but the adapter is still notified.
			if (msg.obj != null) {
				mData.addAll((java.util.List<Province>) msg.obj);
			}
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

}
