package com.valrario.bike.service.bike.device.dfu;

import com.valrario.bike.transport.http.model.response.bike.device.BlueUpdate;

/**
 * Progress and result of a firmware package download, called on the main thread.
 */
public interface IDfuPacDownLoadListener {
	/** The download starts; BlueUpdate's max is set. */
	void beginDownLoad();

	/** BlueUpdate's progress has changed. */
	void progress();

	void onSuccess(String filePath, BlueUpdate blueUpdate);

	void onFailed(String msg);

	void cancelDownLoad(String msg);
}
