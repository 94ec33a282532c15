/*
 * Callback pair through which a share reports its start target and its finishing result.
 */
package com.valrario.bike.service.launcher.thirdpart;

public interface IShareListener {
	void onStart(int shareToType);
	
	void onFinished(int result);
}
