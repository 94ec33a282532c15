/*
 * Keeps one process-wide registry of service objects, keyed by the simple class name of each
 * registered instance.
 */
package com.valrario.bike.service;

import com.valrario.bike.service.base.BaseService;

import java.util.HashMap;

/**
 * 此类用于管理应用里的业务层
 */
public class ServiceManager {
	private static ServiceManager mInstance = null;

	private HashMap<String, BaseService> mServiceMap = null;

	private ServiceManager() {
		mServiceMap = new HashMap<String, BaseService>();
	}

	/**
	 * Lazily creates the single instance; synchronized so two threads calling it first cannot
	 * create two registries.
	 */
	public static synchronized ServiceManager getInstance() {
		if (mInstance == null) {
			mInstance = new ServiceManager();
		}
		return mInstance;
	}

	/**
	 * The key is the runtime class's simple name, so a later service with the same simple name
	 * replaces the earlier one, and a subclass is found only by asking for that subclass.
	 */
	public <T extends BaseService> void addService(T service) {
		mServiceMap.put(service.getClass().getSimpleName(), service);
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseService> T getService(Class<T> serviceClass) {
		String serviceClassName = serviceClass.getSimpleName();

		if (mServiceMap.get(serviceClassName) != null) {
			return (T) mServiceMap.get(serviceClassName);
		} else {
			return null;
		}
	}

}
