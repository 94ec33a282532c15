package com.valrario.bike.ui.mine.chat.customer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valrario.bike.R;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.persistence.db.chat.ChatDaoService;
import com.valrario.bike.persistence.db.chat.MessageEntity;

public class MessageEventListener implements View.OnClickListener, View.OnLongClickListener {
    private FragmentActivity mActivity;
    private int mMsgType;
    private MessageEntity mMessage;
    private View mRootView;
    private String mContent;
    private MessageMenu mDialog;
    private MenuCallback mCallback = new MenuCallback() {
        @Override
        public void onAction(int id) {
            // Ids 10 and 20 are accepted but trigger nothing.
            if (id == 10) {

            } else if (id == 20) {

            } else if (id == 21) {
                copyContent();
            } else if (id == 22) {
                deleteContent();
            }
        }
    };

    public MessageEventListener(FragmentActivity activity, int msgType, MessageEntity message, View rootView) {
        mActivity = activity;
        mMsgType = msgType;
        mMessage = message;
        mRootView = rootView;
        init();
    }

    private void init() {
        if (mMsgType == 3) {
            if (mMessage.getContent().startsWith("http")) {
                mContent = mMessage.getContent().trim();
            } else {
                mContent = "file://" + mMessage.getContent();
            }
        } else {
            mContent = mMessage.getContent();
        }
    }

    /**
     * The viewer is added over the chat, not replacing it, and goes on the back stack so that a
     * back press removes it and shows the chat again.
     */
    private void openImageViewer(String url) {
        ImageViewerFragment fragment = new ImageViewerFragment(url);
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_body, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onLongClick(View v) {
        // The menu is created on the first long press and reused after that.
        if (mDialog == null) {
            mDialog = new MessageMenu(mActivity, mCallback, mRootView);
        }
        mDialog.show(mMsgType);
        // Returning true consumes the long press so the click listener does not also fire.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (mMsgType == 3) {
            openImageViewer(mContent);
        }
    }

    private void copyContent() {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A plain-text clip with an empty label; for images this copies the resolved URI, not the
        // raw content.
        ClipData myClip = ClipData.newPlainText("", mContent);
        myClipboard.setPrimaryClip(myClip);
    }

    private void deleteContent() {
        final ChatDaoService chatDao = PersistenceManager.getInstance().getChatDao();
        // The DAO delete runs on a new thread, off the UI thread; nothing here updates the
        // displayed list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mMessage) {
                    if (mMessage != null) {
                        chatDao.deleteMessage(mMessage);
                    }
                }
            }
        }).start();
    }
}
