/*
 * Sets the contract for stopwatch data pages. A page receives a shared chronometer ticker and a
 * status callback through setters, and shows HomeData pushed through notifyData or notifyGpsData.
 * It also declares start, stop, pause and update controls for elapsed time.
 */
package com.valrario.bike.ui.stopwatch.base;

import com.valrario.bike.service.gps.utils.QBKChronometerTicker;
import com.valrario.bike.service.stopwatch.RecordDataType;
import com.valrario.bike.transport.http.model.response.home.HomeData;
import com.valrario.bike.ui.base.fragment.BaseFragment;

/**
 * 功能描述：秒表数据Fragment基类
 */
public abstract class BaseDataFragment extends BaseFragment {

    /**
     * Null until setStatusCallbackListener assigns it.
     */
    protected StopWatchCallback mListener;

    /**
     * Only setCmTicker assigns this. The subclasses' start, stop and pause use it without a null
     * check, so it must be set first.
     */
    protected QBKChronometerTicker mCmTicker;

    public BaseDataFragment() {
        super();
    }

    public abstract void setCmTicker(QBKChronometerTicker cmTicker);

    public abstract void setStatusCallbackListener(StopWatchCallback callback);

    public abstract void notifyUI(RecordDataType type);

    public abstract void notifyGpsData(HomeData homeData);

    public abstract void notifyData(HomeData homeData);

    public abstract void start();

    public abstract void stop();

    public abstract void pause();

    public abstract void update(long timelen);
}
