/*
 * Screen that hosts ProblemFragment in the layout_body container of a generic fragment layout and
 * turns off swiping.
 */
package com.valrario.bike.ui.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.setting.fragment.ProblemFragment;

public class ProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding it again would create a duplicate.
        if (savedInstanceState == null) {
            ProblemFragment fragment = new ProblemFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            fragmentTransaction.add(R.id.layout_body, fragment);
            fragmentTransaction.commit();
        }
        // Swiping is turned off on every creation, including after recreation.
        setSwipeEnable(false);
    }
}
