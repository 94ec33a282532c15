/*
 * Runs a background thread that repeatedly checks whether the app's own process is in the
 * foreground, with no wait between checks. Each time the app comes to the foreground it sends one
 * broadcast. Whenever it is not in the foreground, it clears that flag and calls the
 * onAppBackground hook. The loop runs until onDestroy sets stopped.
 */
package com.valrario.bike.ui.main.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class AppStatusService extends Service {
    private ActivityManager activityManager;
    private String processName;
    /**
     * Written on the main thread by onDestroy and read by the polling thread, so volatile is
     * needed for the thread to see the change.
     */
    private volatile boolean stopped = false;
    /**
     * Allows only one broadcast per entry into the foreground. For example, foreground,
     * foreground, background, foreground gives two broadcasts.
     */
    private volatile boolean refreshed = false;
    /**
     * Read and written only in onStartCommand.
     */
    private boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand");
        // These are refreshed on every start command, before the check that returns early.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        processName = getPackageName();
        // The polling thread starts on the first onStartCommand only; repeated starts reuse it.
        if (started) {
            return super.onStartCommand(intent, flags, startId);
        }
        started = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (!stopped) {
                        if (isAppForeground()) {
                            if (!refreshed) {
                                Intent intent = new Intent();
                                sendBroadcast(intent);
                                refreshed = true;
                                System.out.println("refresh data");
                            }
                        } else {
                            refreshed = false;
                            onAppBackground();
                        }

                    }
                } catch (Exception e) {
                    // Any exception ends the polling thread. Because started stays true, later
                    // start commands do not start it again.
                    e.printStackTrace();
                }
            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 轮序判断应用进程状态，判断app是否位于前台
     * */
    // Returns true if my app is foreground, false otherwise.
    public boolean isAppForeground() {
        // The app's process is found by comparing each process name with the package name. A null
        // list, or a process at any importance other than IMPORTANCE_FOREGROUND, gives false.
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
                .getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo runningProInfo : procInfos) {
                if (runningProInfo.processName.equals(processName)) {
                    if (runningProInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty hook, called on every pass of the loop while the app is not in the foreground.
     */
    public void onAppBackground() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
    }
}
