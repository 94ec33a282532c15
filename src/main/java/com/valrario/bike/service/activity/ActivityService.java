/*
 * Loads the activity list for the UI, serving the locally stored copy when offline and keeping
 * that copy in step with pages fetched online. Offline, the list saved by ActivityDao is wrapped
 * as a single final page and handed to the listener, or NETWORK_ERROR is reported if nothing is
 * stored. Online, the request goes through the inherited excute, and each successful page either
 * replaces the stored list (first page) or is appended to it.
 */
package com.valrario.bike.service.activity;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.persistence.sharedpref.activity.ActivityDao;
import com.valrario.bike.service.base.HttpCacheService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.home.ActivityListRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.home.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityService extends HttpCacheService {

	private ActivityDao mActivityDao = null;

	public ActivityService(Context context) {
		super(context);
		mActivityDao = new ActivityDao(context);
	}

	/**
	 * 活动列表
	 */
	public void getActivityList(final ActivityListRequest request, final UICallbackListener callbackListener) {
		if (!isNetConnected()) {
			// buidDataForUi returns null when the DAO has nothing stored, which is what routes the
			// offline case to the error branch below.
			Data<ArrayData<Activity>> cahceData = buidDataForUi(mActivityDao.getList(new TypeToken<List<Activity>>() {}));
			if (cahceData == null) {
				callbackListener.handleError(ErrorCode.NETWORK_ERROR);
			} else {
				callbackListener.handleSuccess(cahceData);
			}
			return;
		} else {
			excute(request, new TypeToken<Data<ArrayData<Activity>>>() {}, new HttpCallbackListener<Data<ArrayData<Activity>>>() {
				@Override
				public void onSuccess(Data<ArrayData<Activity>> entity) {
					List<Activity> newList = entity.getData().getList();
					// A start of 0 means a fresh first page, so the stored list is dropped and
					// replaced; e.g. 10 items at start 0 leave exactly those 10 stored.
					if (request.getStart() == 0) {
						List<Activity> oldList = mActivityDao.getList(new TypeToken<List<Activity>>() {});
						if (oldList != null) {
							mActivityDao.clearCache();
						}
						// If the first page comes back with a null list, the old cache is already
						// cleared and nothing is saved in its place.
						if (newList != null) {
							mActivityDao.saveInfo(newList, new TypeToken<List<Activity>>() {});
						}
					} else {
						// Later pages append to the cached list; if nothing was cached yet,
						// this page starts it.
						List<Activity> oldList = mActivityDao.getList(new TypeToken<List<Activity>>() {});
						if (newList != null) {
							if (oldList == null) {
								oldList = new ArrayList<Activity>();
							}
							// Example: 10 stored items plus a page of 10 fetched at start 10 are
							// saved back as 20; a null page leaves the store untouched.
							oldList.addAll(newList);
							mActivityDao.saveInfo(oldList, new TypeToken<List<Activity>>() {});
						}
					}

				}

				@Override
				public void onError(ErrorCode errorCode) {
					callbackListener.handleError(errorCode);
				}

			}, callbackListener);
		}

	}

	/**
	 * Wraps a stored list as a successful response with code 1, hasNext 0 and nextStart 0, so the
	 * UI treats it as the whole list with no more pages.
	 */
	private Data<ArrayData<Activity>> buidDataForUi(Object cacheData) {
		Data<ArrayData<Activity>> data = new Data<ArrayData<Activity>>();
		if (cacheData != null) {

			ArrayData<Activity> arrayData = new ArrayData<Activity>();
			// The cast needs the DAO to hand back an ArrayList; any other List type would throw
			// ClassCastException here.
			arrayData.setList((ArrayList<Activity>) cacheData);
			arrayData.setHasNext(0);
			arrayData.setNextStart(0);

			data.setData(arrayData);
			data.setCode(1);
		} else {
			data = null;
		}

		return data;
	}
}
