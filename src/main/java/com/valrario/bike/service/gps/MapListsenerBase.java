package com.valrario.bike.service.gps;

import android.content.Context;

/**
 * Base for each map provider's location listener; each instance owns one LocationFilter for its
 * whole life.
 */
public abstract class MapListsenerBase{
    private LocationFilter mlocationFilter = new LocationFilter();
    public MapListsenerBase(){
    }
    /**
     * 重置 filter，应该在 start 和 stop 的时候调用，确保 filter 中上一次的 location 为空
     */
    public void resetLocationFilter() {
        // Clears the filter's previous location so the first fix after a start or stop is not
        // compared against a stale one.
        mlocationFilter.Reset();
    }
    public LocationFilter getLocationFilter() {
        return  mlocationFilter;
    }
    /**
     * @ 初始化
     * @param lsi 地图服务客户端
     */
    public abstract void init(MapServiceInterface lsi, Context context );

    public abstract android.location.LocationManager getLocationManager();

    public abstract String getMapProviderName();

    /**
     * 启动监听服务
     * @param minTime 间隔时间
     * @param minDistance 间隔距离
     */
    public abstract void startListen( long minTime, int minDistance );

    public abstract void stopListen();

    public abstract void destroy();

    public abstract boolean isManagerReady();
}
