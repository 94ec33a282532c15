package com.valrario.bike.service.gps;

import android.content.Context;

/**
 * 管理地图服务
 */
public abstract class LocationManager {

    /**
     * 初始化
     * @param lsi 地图服务客户端
     */
    public abstract void Init( MapServiceInterface lsi,Context context );


    /**
     * 启动监听服务
     * @param minTime 间隔时间
     * @param minDistance 间隔距离
     */
    public abstract void StartListen( long minTime, int minDistance );

    /**
     * Ends updates started by StartListen; Destroy releases the manager itself.
     */
    public abstract void StopListen();
    public abstract void Destroy();

    public abstract boolean IsManagerReady();

    public abstract String GetMapProviderName();
}
