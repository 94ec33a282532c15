package com.valrario.bike.ui.device.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 更新Service
 */

public class DfuService extends DfuBaseService {
    /**
     * Returns the target Activity class that will be opened after user press the action button on the notification.
     * @return the target Activity class
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // Tapping the DFU notification opens NotificationActivity, which rebuilds the task if
        // needed.
        return NotificationActivity.class;
    }
}
