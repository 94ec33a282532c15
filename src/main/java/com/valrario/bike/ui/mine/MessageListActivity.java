/*
 * Hosts a MessageListFragment in layout_body and hands it the caller's "msg_type" extra as an
 * argument, using -1 when the extra is absent.
 */
package com.valrario.bike.ui.mine;

import android.os.Bundle;

import com.valrario.bike.R;
import com.valrario.bike.ui.base.BaseActivity;

/**
 * 消息列表
 */
public class MessageListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list_layout_activity);

        MessageListFragment fragment=new MessageListFragment();
        Bundle args=new Bundle();
        args.putInt("msg_type",getIntent().getIntExtra("msg_type",-1));
        fragment.setArguments(args);
        // After recreation the fragment manager restores the earlier fragment with its arguments,
        // so adding this new one too would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_body,fragment).commit();
        }
    }
}
