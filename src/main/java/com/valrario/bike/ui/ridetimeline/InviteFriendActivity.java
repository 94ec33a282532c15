/*
 * Sets the activity layout. The fragment is added only when there is no saved state, because on
 * recreation the fragment manager brings back the existing one.
 */
package com.valrario.bike.ui.ridetimeline;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

/**
 * Only shell for InviteFriendFragment, placed in layout_body on first creation.
 */
public class InviteFriendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friend_layout_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, new InviteFriendFragment()).commit();
        }
    }
}
