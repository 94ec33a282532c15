/*
 * Base fragment for screens layered onto the host activity's body container, sharing lifecycle
 * hooks, navigation and a weakly held handler. onAttach stores weak references to the host, which
 * must be a BaseActivity, and keeps the application object. onViewCreated needs the subclass to
 * have set mRootView; it optionally hands that view to the host, wires the title bar's back
 * button, and then calls initView followed by initData. Analytics sessions follow onResume and
 * onPause. Navigation helpers add fragments onto the back stack with a shared animation, and the
 * root view leaves the host's view stack on back or on destroy.
 */
package com.valrario.bike.ui.base.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.valrario.bike.R;
import com.valrario.bike.application.MainApp;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.toptitle.TopTitleView;
import com.valrario.bike.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends android.support.v4.app.Fragment
{
    public int id;
    /**
     * Root View
     */
    protected View mRootView;
    /**
     * WeakReference of activity
     */
    protected WeakReference<BaseActivity> mWeakActivity;
    /**
     * application
     */
    protected MainApp mApp;
    /**
     * WeakReference of fragment
     */
    protected WeakReference<BaseFragment> mWeakFragment;
    /**
     * handler in fragment
     */
    protected FragmentHandler mHandler = new FragmentHandler(this);
    /**
     * BLE
     */
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * set content or not
     */
    protected boolean mSetContent = true;
    /**
     * top title view
     */
    protected TopTitleView mTopTitleView;

    /**
     * Holds the fragment weakly so pending messages don't keep a finished fragment alive. A
     * message that arrives after the fragment is gone or detached is dropped instead of reaching
     * handleMessage.
     */
    public static class FragmentHandler extends Handler
    {

        private final WeakReference<BaseFragment> mFragment;

        public FragmentHandler(BaseFragment fragment)
        {
            mFragment = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // check fragment reference
            if (mFragment.get() != null && mFragment.get().isAdded())
            {
                mFragment.get().handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with the onPause call below so the analytics agent can time this page against the
        // host activity.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    protected void uMengEvent(String eventID)
    {
        MobclickAgent.onEvent(getActivity(), eventID);
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The cast throws ClassCastException if the host is not a BaseActivity. Every helper in
        // this class reaches the host through mWeakActivity, so nothing here works before this
        // runs.
        super.onAttach(activity);
        // save WeakReference
        mWeakActivity = new WeakReference<BaseActivity>((BaseActivity) activity);
        mWeakFragment = new WeakReference<BaseFragment>(this);
        // app
        mApp = (MainApp) activity.getApplication();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // mRootView must already be non-null here, since it is used without a check. Subclasses
        // can set mSetContent to false so the host never receives it.
        super.onViewCreated(view, savedInstanceState);

        // 内容
        if (mSetContent)
            mWeakActivity.get().setContent(mRootView);

        // Consuming every touch on the root keeps taps from falling through to fragments added
        // beneath it in the same container.
        mRootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        // 是否存在topTitlView，如果存在，处理返回事件
        if (mRootView.findViewById(R.id.top_title_view) != null)
        {
            mTopTitleView = (TopTitleView) mRootView.findViewById(R.id.top_title_view);
            // Back first drops this root from the host's view stack. It pops the fragment when
            // more than one back-stack entry exists. With one entry or none, for example the first
            // screen the host opened, it hides the keyboard and finishes the activity instead.
            mTopTitleView.setLeftOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mWeakActivity.get().getViewStack().contains(mRootView))
                    {
                        mWeakActivity.get().getViewStack().remove(mRootView);
                    }
                    FragmentManager fragmentManager = mWeakActivity.get().getSupportFragmentManager();
                    // fragment栈
                    if (fragmentManager.getBackStackEntryCount() > 1)
                        fragmentManager.popBackStack();
                    else
                    {
                        // activity销毁
                        AppUtils.hideSoftInputFromActivity(mWeakActivity.get());
                        mWeakActivity.get().finish();
                    }
                }
            });
        }

        // init View
        initView();

        // init Data
        initData();

    }

    /**
     * Pops the host's top back-stack entry, which need not be this fragment.
     */
    protected void popFragment()
    {
        mWeakActivity.get().getSupportFragmentManager().popBackStack();
    }


    @SuppressLint("NewApi")
    protected boolean checkUIThread()
    {
        // True only while the host exists, is not finishing, and this fragment is still added;
        // showLoadingDialog checks it before showing its dialog.
        return null != mWeakActivity.get() && !mWeakActivity.get().isFinishing()
                && null != mWeakFragment.get() && mWeakFragment.get().isAdded();
    }

    /**
     * 说明：Fragment 动画
     *
     * @param ft
     */
    protected final FragmentTransaction setTransactionAnim(FragmentTransaction ft)
    {
        // The arguments are, in order, the enter, exit, pop-enter and pop-exit animations;
        // returning ft lets callers chain further calls.
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.alpha_out, R.anim.activity_show, R.anim.out_to_left);
        return ft;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 说明：Fragment启动Activity动画
     *
     * @param intent
     */
    protected final void startActivityFromFragment(Intent intent)
    {
        startActivity(intent);
        // Must follow startActivity so the override applies to that transition; it reuses the
        // first two animations of fragment transactions.
        mWeakActivity.get().overridePendingTransition(R.anim.in_from_right, R.anim.alpha_out);
    }

    /**
     * 说明：Fragment启动Activity动画
     *
     * @param intent
     */
    protected final void startActivityFromFragmentForResult(Intent intent, int requestCode)
    {
        startActivityForResult(intent, requestCode);
        mWeakActivity.get().overridePendingTransition(R.anim.in_from_right, R.anim.alpha_out);
    }

    /**
     * 初始化 Handler
     */
    protected void initHandler()
    {
        // handler
        mHandler = new FragmentHandler(this);
    }

    abstract protected void initView();

    abstract protected void initData();

    /**
     * Empty by default; subclasses override it to receive messages sent through mHandler while the
     * fragment is added.
     */
    protected void handleMessage(Message msg)
    {

    }

    /**
     * Also caches the adapter in mBluetoothAdapter. Returns false when the device has no adapter
     * or Bluetooth is off.
     */
    protected boolean isBLEEnabled()
    {
        BluetoothManager mBluetoothManager = (BluetoothManager) mWeakActivity.get().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return !(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the back button's cleanup, so a fragment closed any other way doesn't leave its
        // root in the host's view stack.
        if (mWeakActivity.get().getViewStack().contains(mRootView))
            mWeakActivity.get().getViewStack().remove(mRootView);

    }

    /**
     * fragment
     *
     * @param fragment
     * @param tag
     */
    protected void openFragment(Fragment fragment, String tag)
    {
        // Adds rather than replaces, so the current fragment stays underneath. The add is recorded
        // on the back stack without a name so that back removes it.
        FragmentManager fragmentManager = mWeakActivity.get().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        setTransactionAnim(ft);
        ft.add(R.id.layout_body, fragment, tag).addToBackStack(null).commit();
    }

    //清空fragment栈
    protected void clearFragment()
    {
        FragmentManager fragmentManager = mWeakActivity.get().getSupportFragmentManager();
        // popBackStack only queues a pop, so the count does not change during the loop and the
        // loop queues count minus two pops. With five entries, i runs 2, 3 and 4, leaving two
        // entries. With two or fewer entries nothing is popped.
        for (int i = 2; i < fragmentManager.getBackStackEntryCount(); i++)
        {
            fragmentManager.popBackStack();
        }
    }
}
