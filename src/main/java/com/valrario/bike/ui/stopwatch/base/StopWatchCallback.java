package com.valrario.bike.ui.stopwatch.base;

/**
 * 秒表状态回调接口
 */
public interface StopWatchCallback {

    /**
     * Implemented by the host. The data fragments keep it in mListener.
     */
    public void autoPause();

    public void update(long timelen);

}
