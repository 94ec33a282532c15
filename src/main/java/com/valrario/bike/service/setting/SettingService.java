/*
 * Sends two settings requests. One asks for the MQTT host and passes the caller's HTTP listener
 * straight to excute. The other is a version check that reads the app's version name and sends it.
 * If the version name cannot be read, the check reports DATA_ERROR through the UI listener and
 * sends nothing.
 */
package com.valrario.bike.service.setting;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.setting.CheckVersionRequest;
import com.valrario.bike.transport.http.model.request.setting.MqttHostRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.setting.MqttHost;
import com.valrario.bike.transport.http.model.response.setting.VersionCheck;

/**
 * SettingService
 *
 */
public class SettingService extends HttpCommonService {

	/**
	 * One request object is reused for every fetchMqttHost call, since no per-call fields are set
	 * on it here.
	 */
	private MqttHostRequest mHostRequest = new MqttHostRequest();
	
	/**
	 * Tokens keep the generic Data types for Gson and are built once per service instance.
	 */
	private TypeToken<Data<VersionCheck>> mVersionType = new TypeToken<Data<VersionCheck>>() {
	};
	private TypeToken<Data<MqttHost>> mMqttHostType = new TypeToken<Data<MqttHost>>() {
	};
	
	public SettingService(Context context) {
		super(context);
	}
	
	public void fetchMqttHost(HttpCallbackListener<Data<MqttHost>> callback) {
		excute(mHostRequest, mMqttHostType, callback);
	}
	
	public void checkVersion(final UICallbackListener<Data<VersionCheck>> callback) {
		String version = AppUtils.getAppVersionName(mContext);
		// Returns before building the request, so a null version is never sent and the caller
		// hears of it only through handleError.
		if(version == null) {
			callback.handleError(ErrorCode.DATA_ERROR);
			return;
		}
		
		CheckVersionRequest req = new CheckVersionRequest();
		req.setVersion(version);
		excute(req, mVersionType, new HttpCallbackListener<Data<VersionCheck>>() {
			@Override
			public void onSuccess(Data<VersionCheck> data) {
			}
			
			@Override
			public void onError(ErrorCode error) {
			}
		}, callback);
	}
}
