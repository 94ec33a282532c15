/*
 * Shows a title-less notice that the account was signed in elsewhere, stamped with the current
 * date and time. Tapping confirm closes the screen, shuts the MQTT connection and logs the user
 * out. Creating the screen also resets the shared remote-login flag.
 */
package com.valrario.bike.ui.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.transport.TransportManager;
import com.valrario.bike.ui.base.BaseActivity;

public class RemoteLoginActivity extends BaseActivity {

    private TextView mLoginTips;

    private TextView mSureTv;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_login_layout_activity);

        mLoginTips = (TextView) findViewById(R.id.login_tips);
        mLoginTips.setText(String.format(getResources().getString(R.string.remote_login_tips),
                DateUtils.nowDateTime()));
        mSureTv = (TextView) findViewById(R.id.sure_textview);
        mSureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

                // The MQTT connection is closed before logout, and the screen itself finishes
                // first.
                TransportManager.getInstance().closeMqtt();
                AppUtils.logout(mApp, RemoteLoginActivity.this);
            }
        });
        // The flag is reset to 0 as soon as the notice is built, before the user taps anything.
        AppConfig.remoteLoginState = 0;
    }
}
