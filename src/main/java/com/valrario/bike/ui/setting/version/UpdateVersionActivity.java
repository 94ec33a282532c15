/*
 * Shows a version-update dialog built from the VersionInfo passed in the intent under "info". When
 * that info carries a download address, the OK button starts DownloadThread, which saves the
 * package in the app's files directory. The thread posts message codes to DownloadHandler, which
 * calls back into the activity on the thread that created the handler. On COMPLETE the package
 * installer is opened through a FileProvider Uri. The download thread writes mTotal, mProgress and
 * mUpdating, and the activity reads them, so the two threads share that state.
 */
package com.valrario.bike.ui.setting.version;

import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.response.setting.VersionInfo;
import com.valrario.bike.ui.base.BaseActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class UpdateVersionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes sent by the download thread and dispatched in handleMessage(Message).
     */
    private static final int PROGRESS       = 100;

    private static final int CANNOT_CREATE_FILE = 110;


    private static final int COMPLETE = 120;

    private static final int RESTART = 130;

    /**
     * Set once per download from the response entity's declared length, then read on the UI
     * thread, hence volatile.
     */
    private volatile long mTotal    = 0;

    /**
     * Running count of bytes written to the file so far, written by the download thread.
     */
    private volatile long mProgress = 0;

    private TextView mTvTitle, mTvContent;

    private TextView mTvCancel, mTvOK;

    private ProgressBar mProgressBar;

    private DownloadHandler mDownloadHandler;

    /**
     * Set to true at the start of DownloadThread.run() and reset in its finally block;
     * startUpdate() checks it before starting a thread.
     */
    private boolean         mUpdating = false;

    /**
     * Only assigned when an update is available, so downloads only start from that branch.
     */
    private String           mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView below, so the dialog is laid out without a title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent i        = getIntent();
        // Null when the extra is absent, which leads to the no-update branch.
        VersionInfo info = (VersionInfo) i.getSerializableExtra("info");
        setContentView(R.layout.setting_version_layout_activity);

        mTvTitle   = (TextView) findViewById(R.id.version_title);
        mTvContent = (TextView) findViewById(R.id.version_content);
        mTvCancel  = (TextView) findViewById(R.id.version_update_cancel);
        mTvCancel.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.update_progress);
        mProgressBar.setVisibility(View.GONE);


        // 有新版本 可供更新
        if (info != null && info.getAppstore() != null) {
            mUrl          = info.getAppstore();
            // Created here on the UI thread, so the download thread's messages are handled on this
            // thread.
            mDownloadHandler = new DownloadHandler(this);
            // The OK button is only wired up here; the other branch hides its layout.
            mTvOK         = (TextView) findViewById(R.id.version_update_ok);
            mTvOK.setOnClickListener(this);

            mTvTitle.setText(info.getTitle());
            mTvContent.setText(info.getContent());
        } else {    // 无需更新
            mTvTitle.setText(R.string.setting_no_update);
            mTvContent.setVisibility(View.GONE);
            findViewById(R.id.version_update_split).setVisibility(View.GONE);
            findViewById(R.id.version_update_ok_layout).setVisibility(View.GONE);
            // With OK hidden, the cancel button fills the bottom and is relabelled, but it keeps
            // its id, so onClick still just closes the dialog.
            findViewById(R.id.version_update_cancel_layout).setBackgroundResource(R.drawable.update_dialog_bottom_all);
            
            TextView tv = (TextView) findViewById(R.id.version_update_cancel);
            tv.setText(getResources().getString(R.string.sure));
        }
    }

    private void startUpdate() {
        // Hides OK and the divider so only cancel remains while the progress bar is shown.
        mProgressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.version_update_split).setVisibility(View.GONE);
        findViewById(R.id.version_update_ok_layout).setVisibility(View.GONE);
        findViewById(R.id.version_update_cancel_layout).setBackgroundResource(R.drawable.update_dialog_bottom_all);
        // 防止重复下载
        if (!mUpdating) {
            new DownloadThread().start();
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case PROGRESS:
                progress();
                break;
            case CANNOT_CREATE_FILE:
                cannotCreateFile();
                break;
            case COMPLETE:
                install();
                break;
            case RESTART:
                break;
        }
    }
    
    private void progress(){
        // Percentage from bytes written over the declared total, for example 4096 of 16384 gives
        // 0.25 * 100 = 25.
        int progress = (int) ((((mProgress * 1.0f / mTotal) * 1.0f) * 100));
        mProgressBar.setProgress(progress);
    }
    
    private void cannotCreateFile(){
    }

    private void install(){
        File path = getFilesDir();
        // Same directory and file name that DownloadThread writes, so the two must stay in step.
        File apk  = new File(path,"700bike.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Handed to the installer through the app's file provider: a file:// Uri may not leave the
        // app since Android 7.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        mApp.exitApp();
    }
           

    /**
     * 以弱引用持有Activity的Handler
     */
    private static class DownloadHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued.
         */
        private final WeakReference<UpdateVersionActivity> activityRef;

        public DownloadHandler(UpdateVersionActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity has finished or been collected are dropped, so
            // a late COMPLETE cannot launch the installer.
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                activityRef.get().handleMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.version_update_cancel:
                // A download that is already running keeps going, but its messages are ignored
                // from here on.
                finishNoAnim();
                break;
            case R.id.version_update_ok:
                startUpdate();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
        return;
    }

    private class DownloadThread extends Thread {
        private File    apkFile;
        /**
         * Captured when the thread object is constructed and used to find the files directory.
         */
        private Context appContext = getApplicationContext();
        
        @Override
        public void run() {
            BufferedInputStream bis = null;
            FileOutputStream    fos = null;

            AndroidHttpClient httpclient = AndroidHttpClient.newInstance("download");
            HttpGet httpget = new HttpGet(mUrl);
            HttpResponse response;
            mUpdating = true;
            try {
                response = httpclient.execute(httpget);
                // Any status other than 200, or an IOException, sends no message, so the dialog
                // keeps its progress bar and only cancel remains.
                if ((response != null)
                        && (response.getStatusLine()
                                .getStatusCode() == 200)) {

                    HttpEntity entity = response.getEntity();
                    mTotal = entity.getContentLength();

                    // The app's own folder: no other app can replace the package before install.
                    File path = appContext.getFilesDir();
                    apkFile = new File(path,"700bike.apk");

                    if (apkFile == null) {
                        mDownloadHandler.sendEmptyMessage(CANNOT_CREATE_FILE);
                        return;
                    }

                    // Removes a package left from an earlier download, so the new data starts in
                    // an empty file.
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }

                    apkFile.createNewFile();

                    apkFile.setWritable(Boolean.TRUE);

                    bis = new BufferedInputStream(entity.getContent());
                    fos = new FileOutputStream(apkFile);

                    int read = 0, chunkSize = 1024 * 8;
                    byte[] buffer       = new byte[chunkSize];
                    int    bufferLength = 0;

                    // One PROGRESS message per read; a 20000-byte body read as 8192, 8192 and 3616
                    // bytes sets mProgress to 8192, 16384 and 20000.
                    while ((read = bis.read(buffer, 0, chunkSize)) != -1) {
                        fos.write(buffer, 0, read);
                        bufferLength += read;
                        mProgress = bufferLength;
                        mDownloadHandler.sendEmptyMessage(PROGRESS);
                    } // end while

                    fos.flush();
                    // COMPLETE is posted before the streams are closed in finally; the UI thread
                    // handles it afterwards.
                    mDownloadHandler.sendEmptyMessage(COMPLETE);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reset in finally, so the flag also clears after a failed download.
                mUpdating = false;
            }
            httpclient.close();
        }
    }
}
