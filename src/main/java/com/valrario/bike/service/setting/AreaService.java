/*
 * Serves province and city lists from SharedPreferences and fills those stores over HTTP.
 * fetchProvinces and fetchCities return the stored list when its JSON string is present. Otherwise
 * they start a request and return null, and the request's success handler writes the JSON so that
 * a later call finds it. saveCities and getCities(key) let callers store and read further city
 * lists as JSON under their own keys in the same city file.
 */
package com.valrario.bike.service.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.HttpCallbackListener;
import com.valrario.bike.transport.http.model.request.setting.CitiesRequest;
import com.valrario.bike.transport.http.model.request.setting.ProvincesRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.setting.AreaList;
import com.valrario.bike.transport.http.model.response.setting.City;
import com.valrario.bike.transport.http.model.response.setting.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * AreaService
 *
 */
public class AreaService extends HttpCommonService {
	private Context mContext;
	/**
	 * Province data has its own preferences file. The fetched city list and caller-keyed city
	 * lists share mCitiesPre.
	 */
	private SharedPreferences mProvincesPre;
	private SharedPreferences mCitiesPre;
	private static final String PROVINCE_XML_NAME = "province";
	private static final String CITY_XML_NAME = "city";
	private static final String PROVINCE_DATA = "province_data";
	private static final String CITY_DATA = "city_data";
	private static final String DIRECT_XML_NAME = "city";
	private static final String DIRECT_DATA = "city_data";
	public AreaService(Context context) {
		super(context);
		mContext = context;
		mProvincesPre = mContext.getSharedPreferences(PROVINCE_XML_NAME,Context.MODE_PRIVATE);
		mCitiesPre = mContext.getSharedPreferences(CITY_XML_NAME,Context.MODE_PRIVATE);
	}

	public ArrayList<Province> fetchProvinces() {
		// The empty default means nothing has been stored yet.
		String vProvinceData = mProvincesPre.getString(PROVINCE_DATA, "");
		if (!TextUtils.isEmpty(vProvinceData)) {
			return JsonUtils.fromJson(vProvinceData,new TypeToken<ArrayData<Province>>() {
			}).getList();
		} else {
			// The fetch is asynchronous, so this call returns null and the caller has to ask again
			// later for the list.
			getProvinces();
			return null;
		}
	}

	private void getProvinces() {
		ProvincesRequest request = new ProvincesRequest();
		excute(request, new TypeToken<Data<ArrayData<Province>>>() {
		}, new HttpCallbackListener<Data<ArrayData<Province>>>() {

			@Override
			public void onSuccess(Data<ArrayData<Province>> data) {
				// Stores the whole ArrayData wrapper as JSON, which fetchProvinces later parses
				// back and unwraps with getList.
				Editor editor = mProvincesPre.edit();
				String saveDataStr = JsonUtils.toJson(data.getData(),
						new TypeToken<ArrayData<Province>>() {
				});
				editor.putString(PROVINCE_DATA, saveDataStr);
				// commit writes synchronously, so the data is in the file once it returns.
				editor.commit();
			}

			@Override
			public void onError(ErrorCode error) {

			}
		});
	}

	public List<City> fetchCities() {
		String vCityData = mCitiesPre.getString(CITY_DATA, "");
		if (!TextUtils.isEmpty(vCityData)) {
			return JsonUtils.fromJson(vCityData,
					new TypeToken<ArrayData<City>>() {
			}).getList();
		} else {
			// As with provinces, the first call returns null while the request fills the store.
			getCities();
			return null;
		}
	}

	private void getCities() {
		CitiesRequest request = new CitiesRequest();
		excute(request, new TypeToken<Data<AreaList<City>>>() {
		}, new HttpCallbackListener<Data<AreaList<City>>>() {
			@Override
			public void onSuccess(Data<AreaList<City>> data) {
				Editor editor = mCitiesPre.edit();
				editor.putString(CITY_DATA, JsonUtils.toJson(data.getData(),
						new TypeToken<ArrayData<City>>() {
                }));
				editor.commit();
			}

			@Override
			public void onError(ErrorCode error) {

			}
		});
	}
	
	
	/**
	 * 缓存城市数据
	 * @param key
	 * @param cities
	 */
	public void saveCities(String key , String cities){
		Editor editor = mCitiesPre.edit();
		// Keys share the file with CITY_DATA, so passing that same key replaces the list
		// fetchCities reads.
		editor.putString(key,cities);
		editor.commit();
	}

	public ArrayList<City> getCities(String key) {
		String vCityData = mCitiesPre.getString(key, "");
		if (!TextUtils.isEmpty(vCityData)) {
			// Expects the stored string to be a JSON array of City, not the ArrayData wrapper that
			// fetchCities reads.
			return JsonUtils.fromJson(vCityData,new TypeToken<ArrayList<City>>() {
			});
		}else {
			return null ;
		}
	}
}
