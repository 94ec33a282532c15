/*
 * Caches one paged device list response per user id as JSON in the "device_detail" preferences
 * file, writing through the base class's string save and reading through its JSON-to-object read.
 * getInstance hands out one shared instance built from the first context passed in. save and get
 * must use the same key pattern and the same nested generic type token so the stored JSON reads
 * back as the same type.
 */
package com.valrario.bike.persistence.sharedpref;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.persistence.sharedpref.base.BaseSharedPrefDao;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;
import com.valrario.bike.transport.http.model.response.bike.device.DeviceInfo;

public class DeviceDetailDao extends BaseSharedPrefDao {
	private static DeviceDetailDao sDeviceDetailDao;
	private Context mContext;

	/**
	 * Creates the instance lazily on first call; later calls ignore their ctx argument and return
	 * the instance built from the first one.
	 */
	public static DeviceDetailDao getInstance(Context ctx) {
		if (sDeviceDetailDao == null) {
			sDeviceDetailDao = new DeviceDetailDao(ctx);
		}

		return sDeviceDetailDao;
	}

	public DeviceDetailDao(Context ctx) {
		mContext = ctx;
		mSharePre = mContext.getSharedPreferences("device_detail", Context.MODE_PRIVATE);
	}

	public void save(String userId, Data<PageData<DeviceInfo>> dataPair) {
		// The key is the user id plus "-device_info", so user "42" maps to "42-device_info"; a
		// null id becomes "null-device_info" through string concatenation.
		String key = userId + "-device_info";
		TypeToken<Data<PageData<DeviceInfo>>> dataTypeToken = new TypeToken<Data<PageData<DeviceInfo>>>() {
		};
		saveData(key, JsonUtils.toJson(dataPair, dataTypeToken));
	}

	public Data<PageData<DeviceInfo>> get(String userId) {
		String key = userId + "-device_info";
		TypeToken<Data<PageData<DeviceInfo>>> dataTypeToken = new TypeToken<Data<PageData<DeviceInfo>>>() {
		};
		// Returns null when nothing is stored under the key, because the base read yields an empty
		// string and empty content is never parsed.
		return getDataOfObj(key, dataTypeToken);
	}


}
