/*
 * Lists the cities of one province, passed in by id and name through the fragment arguments, and
 * returns the picked name to the calling activity. Province names found in R.array.direct_city are
 * loaded through the areas request, and other names through the cities request. Either result is
 * written to AreaService under the province name, so a later visit reads it from there instead of
 * the network. Tapping a row sets result code 1 with the province and city names and finishes the
 * activity.
 */
package com.valrario.bike.ui.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.setting.AreaService;
import com.valrario.bike.transport.http.model.request.setting.AreasRequest;
import com.valrario.bike.transport.http.model.request.setting.CitiesRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.setting.Area;
import com.valrario.bike.transport.http.model.response.setting.AreaList;
import com.valrario.bike.transport.http.model.response.setting.City;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.setting.CityAdapter;

import java.util.ArrayList;

public class CityFragment extends BasePageFragment<City> implements
		AdapterView.OnItemClickListener {

	private int mProvinceId;
	private String mProvinceName;
	/**
	 * Names from R.array.direct_city, filled in initData; whether a province is in this list
	 * decides which request is used.
	 */
	private ArrayList<String> mDirect;
	private AreaService mAreaService;

	public CityFragment() {
		mDirect = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_city, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {

		// Pull-to-refresh and load-more are turned off, so the list holds exactly what initData or
		// one fetch puts into mData.
		initPageView(new CityAdapter(mWeakActivity.get()));

		mXlistview.setPullLoadEnable(false);
		mXlistview.setPullRefreshEnable(false);
		
		mXlistview.setOnItemClickListener(this);
		
	}

	@Override
	protected void initData() {
		mAreaService = ServiceManager.getInstance().getService(
				AreaService.class);

		Bundle bundle = getArguments();
		// getArguments() must not be null here; missing keys fall back to id 0 and an empty name.
		mProvinceId = bundle.getInt("province_id", 0);
		mProvinceName = bundle.getString("province_name", "");

		String[] strs = getResources().getStringArray(R.array.direct_city);
		for (String str : strs) {
			mDirect.add(str);
		}

		// Both branches check the cache under the province name first; a non-null list is shown at
		// once and no request is made.
		if (mDirect.contains(mProvinceName)) {

			if (mAreaService.getCities(mProvinceName) == null) {
				fetchAreas();
			} else {
				mData.addAll(mAreaService.getCities(mProvinceName));
				mAdapter.notifyDataSetChanged();
			}

		} else {

			if (mAreaService.getCities(mProvinceName) == null) {
				fetchCities();
			} else {
				mData.addAll(mAreaService.getCities(mProvinceName));
				mAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Direct-city provinces get their areas instead of cities. The province id is sent as the city
	 * id, and each Area is copied into a City with its area id and name, so the adapter handles a
	 * single row type.
	 */
	private void fetchAreas() {

		final AreasRequest request = new AreasRequest();
		request.setCityId(mProvinceId);

		mCommonService.excute(request,
				new TypeToken<Data<AreaList<Area>>>() {
				},
				new UICallbackListener<Data<AreaList<Area>>>(
						mWeakActivity.get()) {
					@Override
					public void handleSuccess(Data<AreaList<Area>> data) {
						handleAreas(data);
					}

					public void handleAreas(Data<AreaList<Area>> data) {

						for (Area area : data.getData().getData()) {
							City city = new City();
							city.setCityId(area.getAreaId());
							city.setName(area.getName());
							mData.add(city);
						}

						// The whole of mData is serialized to JSON and stored under the province
						// name, which is what getCities returns on the next visit.
						mAreaService.saveCities(mProvinceName,JsonUtils.toJson(mData, new TypeToken<ArrayList<City>>(){}));
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void handleError(ErrorCode errorCode) {
						defaultHandleError(errorCode, request.getErrorRes());
					}
				});
	}

	/**
	 * Sends the province id as a string, then appends the returned cities to mData and caches them
	 * the same way.
	 */
	private void fetchCities() {

		final CitiesRequest request = new CitiesRequest();
		request.setProvinceId(String.valueOf(mProvinceId));

		mCommonService.excute(request,
				new TypeToken<Data<AreaList<City>>>() {
				},
				new UICallbackListener<Data<AreaList<City>>>(
						mWeakActivity.get()) {
					@Override
					public void handleSuccess(Data<AreaList<City>> data) {

						handleCities(data);
					}

					public void handleCities(Data<AreaList<City>> data) {

						mData.addAll(data.getData().getData());
						mAreaService.saveCities(mProvinceName,JsonUtils.toJson(mData, new TypeToken<ArrayList<City>>(){}));
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void handleError(ErrorCode errorCode) {
						defaultHandleError(errorCode, request.getErrorRes());

					}
				});
	}

	/**
	 * Left empty because both pull actions are disabled in initView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position counts header rows, so the header count is subtracted: with one
		// header, position 1 maps to mData index 0.
		City cityModel = mData.get(position - mXlistview.getHeaderViewsCount());

		if (cityModel != null) {
			Intent mIntent = new Intent();

			mIntent.putExtra("province_name", mProvinceName);
			mIntent.putExtra("city_name", cityModel.getName());

			// Result code 1, with the province and city names, goes to whatever started the
			// hosting activity for a result.
			mWeakActivity.get().setResult(1, mIntent);
			(mWeakActivity.get()).finish();
		}
	}

}
