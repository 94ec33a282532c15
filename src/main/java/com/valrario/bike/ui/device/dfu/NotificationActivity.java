/*
 * Opened from the DFU notification. When it is the root of its task, it starts the login screen in
 * a new task with the device detail screen on top, carrying this intent's extras, so Back from the
 * detail screen returns to login. In either case it finishes itself.
 */
package com.valrario.bike.ui.device.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrario.bike.ui.device.DeviceDetailActivity;
import com.valrario.bike.ui.launcher.login.activity.LoginActivity;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTaskRoot()) {
            final Intent parentIntent = new Intent(this, LoginActivity.class);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            final Intent targetIntent = new Intent(this, DeviceDetailActivity.class);
            targetIntent.putExtras(getIntent().getExtras());

            startActivities(new Intent[] { parentIntent, targetIntent });
        }
        finish();
    }
}
