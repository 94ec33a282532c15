package com.valrario.bike.transport.mqtt.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.persistence.sharedpref.user.UserIMEIDao;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.service.setting.SettingService;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.transport.http.model.request.bike.device.FollowCloseRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.setting.MqttHost;

/**
 * Sticky service that fetches the MQTT host on creation and then takes the engine from
 * TransportManager.
 */
public class MqttDaemonService extends Service {

	private MqttEngine mMqttEngine;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		SettingService service = ServiceManager.getInstance().getService(SettingService.class);
		service.fetchMqttHost(new HttpCallbackListener<Data<MqttHost>>() {

			@Override
			public void onSuccess(Data<MqttHost> data) {

				// The engine is obtained only when the host response carries data; with no data,
				// mMqttEngine stays null.
				if (data.getData() != null) {

					// obtain the mqtt engine
					mMqttEngine = TransportManager.getInstance().getMqtt();
					mMqttEngine.setHost(data.getData().getHost());
					TransportManager.getInstance().startMqtt();

				}

			}

			// A failed fetch stops the service, so the next start from MainActivity creates it and
			// fetches the host again.
			@Override
			public void onError(ErrorCode errorCode) {
				stopSelf();
			}

		});

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * asks the server to close the follow service of the stored device
	 */
	private void ensureCloseFollow() {
		HttpCommonService mHttpCommonService = ServiceManager.getInstance().getService(HttpCommonService.class);
		FollowCloseRequest request = new FollowCloseRequest();
		UserIMEIDao dao = new UserIMEIDao(getApplicationContext());
		if (!TextUtils.isEmpty(dao.getImei())) {
			request.setImei(dao.getImei());
			mHttpCommonService.excute(request, new TypeToken<SimpleData>() {
			}, null, null);
		}
	}

}
