/*
 * Shows the enter_layout_activity layout and adds no behaviour beyond what BaseActivity provides.
 */
package com.valrario.bike.ui.launcher.login.activity;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

public class EnterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_layout_activity);
    }
}
