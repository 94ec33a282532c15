/*
 * Hosts a single MessageCenterFragment in layout_body and hands view clicks on to it.
 */
package com.valrario.bike.ui.mine;

import android.os.Bundle;
import android.view.View;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.mine.message.fragment.MessageCenterFragment;

/**
 * 消息中心
 */
public class MsgCenterActivity extends BaseActivity {

    private MessageCenterFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_center_layout_activity);
        // Reuses a fragment restored after recreation, so the activity does not add a second one
        // and mFragment refers to the one on screen.
        mFragment = (MessageCenterFragment) getSupportFragmentManager().findFragmentById(R.id.layout_body);
        if (mFragment == null) {
            mFragment = new MessageCenterFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body, mFragment).commit();
        }

    }

    /**
     * Passes the clicked view to the fragment; mFragment is set in onCreate, so this relies on
     * onCreate having run.
     */
    public void onClick(View v) {
        mFragment.onClick(v);
    }
}
