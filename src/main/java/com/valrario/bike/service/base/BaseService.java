package com.valrario.bike.service.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 业务层基类: every service is built with a Context and registered in ServiceManager.
 */
public class BaseService {

	protected Context mContext;

	public BaseService(Context context) {
		mContext = context;
	}

	protected boolean isNetConnected() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
