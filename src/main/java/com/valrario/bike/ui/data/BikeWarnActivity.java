package com.valrario.bike.ui.data;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.data.fragment.warning.BikeWarningFragment;

/**
 * Hosts the warning fragment.
 */
public class BikeWarnActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, new BikeWarningFragment()).commit();
        }
    }
}
