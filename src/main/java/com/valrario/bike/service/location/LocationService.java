/*
 * Requests a location fix on demand and hands the coordinates to the callback given at
 * construction. fetchLocation replaces any running LocationHelper with a new one whose callback
 * either forwards the fix or, when the fix is null, offers a dialog that opens the system location
 * settings.
 */
package com.valrario.bike.service.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;

import com.valrario.bike.component.util.LocationHelper;
import com.valrario.bike.service.base.BaseService;

public class LocationService extends BaseService {
    private LocationHelper mAmapLoc;

    private boolean mOpenGps = true;
    
    private Context mCon;
    private ILocSucCallBack mLocSucCallBack;
    public interface ILocSucCallBack{
        void locSuccess(double[] d);
    }

    public LocationService(Context context, ILocSucCallBack locSucCallBack) {
        super(context);
        this.mLocSucCallBack = locSucCallBack;
        this.mCon = context;
    }

    /**
     * 定位当前请求位置信息
     * 
     */
    public void fetchLocation() {
        // Stopping the previous helper first leaves only the newest one locating when
        // fetchLocation is called again.
        if (mAmapLoc != null) {
            mAmapLoc.stopLocating();
        }
        mAmapLoc = new LocationHelper(mCon, new LocationHelper.LocationCallback() {
            @Override
            public void intlGotLocation(Location location) {
                if (location != null) {
                    // The array holds longitude first, then latitude, so d[0] is the longitude.
                    double[] d = {location.getLongitude(), location.getLatitude()};
                    mLocSucCallBack.locSuccess(d);
                } else if (mOpenGps) {
                    mOpenGps = false;
                    openGpsSettingDialog();
                }
            }
        });
    }

    private void openGpsSettingDialog() {
        new AlertDialog.Builder(mCon).setTitle("定位失败").setMessage("打开GPS，可以发现更多好友")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNeutralButton("打开Gps", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((Activity)mCon).startActivityForResult(myIntent, 21);
                    }
                }).show();
    }
}
