/*
 * Hosts a single ComposeMessageFragment in layout_body under a fixed tag. On first creation it
 * builds the fragment's arguments from fixed defaults plus a thread id that the chat DAO looks up
 * for the current user and the default uid. On recreation it uses the fragment the manager
 * restored under the tag. An intent delivered later through onNewIntent replaces the fragment with
 * one built from that intent's extras. Back presses pop the fragment back stack while more than
 * one entry remains.
 */
package com.valrario.bike.ui.mine.chat.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.ui.base.BaseActivity;

public class ComposeMessageActivity extends BaseActivity {
    private ComposeMessageFragment mComposeMessage;

    /**
     * Placed into the arguments in onCreate; the uid is also parsed with Long.valueOf for the
     * session lookup, so it must stay numeric.
     */
    public static final String DEFAULT_UID_VALUE = "700";
    public static final String DEFAULT_NAME_VALUE = "name";
    public static final String DEFAULT_PHOTO_VALUE = "photo";
    public static final long DEFAULT_THREAD_ID_VALUE = 1L;

    /**
     * The same keys serve as intent extras and as fragment argument keys.
     */
    public static final String TAG_UID = "uid";
    public static final String TAG_NAME = "name";
    public static final String TAG_PHOTO = "photo";
    public static final String TAG_THREAD_ID = "thread_id";
    private static final String TAG_COMPOSE_FRAGMENT = "compose_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_layout);
        Intent intent = getIntent();
        intent.getStringExtra(TAG_UID);
        intent.getStringExtra(TAG_NAME);
        intent.getStringExtra(TAG_PHOTO);
        // Both ids go through Long.valueOf, so a non-numeric user id from AppState throws
        // NumberFormatException here.
        long threadId = PersistenceManager.getInstance().getChatDao().getSeesionId(Long.valueOf(AppState.getInstance().getUserId()), Long.valueOf(DEFAULT_UID_VALUE));
        mComposeMessage = new ComposeMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TAG_UID, DEFAULT_UID_VALUE);
        bundle.putString(TAG_NAME, DEFAULT_NAME_VALUE);
        bundle.putString(TAG_PHOTO, DEFAULT_PHOTO_VALUE);
        bundle.putLong(TAG_THREAD_ID, threadId);
        mComposeMessage.setArguments(bundle);
        // The fragment is added only on a fresh start; after recreation the manager has already
        // restored one under the tag, so the new instance built above is dropped in favor of that
        // one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_body, mComposeMessage, TAG_COMPOSE_FRAGMENT)
                    .commit();
        } else {
            mComposeMessage = (ComposeMessageFragment) getSupportFragmentManager().findFragmentByTag(TAG_COMPOSE_FRAGMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bindFragment(intent);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops only while more than one entry remains; with one entry or none, the default back
        // handling runs.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the fragment with a new one whose arguments are the intent's extras; a missing
     * thread id becomes -1.
     */
    private void bindFragment(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString(TAG_UID, intent.getStringExtra(TAG_UID));
        bundle.putString(TAG_NAME, intent.getStringExtra(TAG_NAME));
        bundle.putString(TAG_PHOTO, intent.getStringExtra(TAG_PHOTO));
        bundle.putLong(TAG_THREAD_ID, intent.getLongExtra(TAG_THREAD_ID, -1L));
        ComposeMessageFragment fragment = new ComposeMessageFragment();
        fragment.setArguments(bundle);
        // replace removes the current compose fragment in layout_body, so only the new one stays
        // under the tag.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_body, fragment, TAG_COMPOSE_FRAGMENT)
                .commit();
        mComposeMessage = fragment;
    }
}
