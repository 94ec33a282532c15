/*
 * Main-screen fragment base that reads and updates the cached user profile and opens the main
 * destinations. Each navigation method builds its target fragment, fills in any arguments and
 * hands it to moveAction. moveAction hides the keyboard and adds the target above this fragment in
 * the body container with the shared animation. The profile store is fetched lazily and kept for
 * later calls.
 */
package com.valrario.bike.ui.base.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.ComponentException;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetailDao;
import com.valrario.bike.ui.device.DeviceManageFragment;
import com.valrario.bike.ui.mine.UserInfoFragment;
import com.valrario.bike.ui.mine.chat.customer.ComposeMessageFragment;
import com.valrario.bike.ui.mine.friends.fragment.RankFragmentParent;
import com.valrario.bike.ui.setting.SettingFragment;

/**
 * 描述:公共Fragment处理
 */
public abstract class BaseMainFragment extends BaseSwipeFragment
{
    /**
     * Looked up on first use by getCache or setUserHeadImageCache, and kept afterwards.
     */
    private ProfileDetailDao mProfileDetailDao;

    protected ProfileDetail getCache() throws ComponentException
    {
        if (mProfileDetailDao == null)
        {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        return mProfileDetailDao.getUserData();
    }

    protected void setUserHeadImageCache(String imageUrl)
    {
        if (mProfileDetailDao == null)
        {
            mProfileDetailDao = ProfileDetailDao.getInstance(getActivity());
        }
        // Stores the new avatar address under the photo key of the cached profile.
        mProfileDetailDao.saveData("photo", imageUrl);
    }

    protected void toTodayRankFragment()
    {
        // Logs the home_top analytics event before navigating; toUserInfoFragment does the same
        // with home_head.
        uMengEvent("home_top");
        moveAction(new RankFragmentParent());
    }

    protected void toSettingFragment()
    {
        moveAction(new SettingFragment());
    }

    protected void toDeviceManageFrag()
    {
        // The list reads whose devices it shows from its "userId" argument: the user's own.
        DeviceManageFragment deviceFrag = new DeviceManageFragment();
        Bundle bundle = new Bundle();
        // parseInt throws NumberFormatException if the stored user id is empty or not a number.
        bundle.putInt("userId", Integer.parseInt(AppState.getInstance().getUserId()));
        deviceFrag.setArguments(bundle);
        moveAction(deviceFrag);
    }

    protected void toUserInfoFragment()
    {
        uMengEvent("home_head");
        moveAction(new UserInfoFragment());
    }

    protected void toCustomerFragment(String servicerId, String servicerName, String servicerPhoto, long servicerThreadId)
    {
        ComposeMessageFragment customerFrag = new ComposeMessageFragment();
        Bundle bundle = new Bundle();
        // The chat screen receives the servicer's id, name, photo and thread id under these keys.
        bundle.putString("uid", servicerId);
        bundle.putString("name", servicerName);
        bundle.putString("photo", servicerPhoto);
        bundle.putLong("thread_id", servicerThreadId);
        customerFrag.setArguments(bundle);
        moveAction(customerFrag);
    }

    protected void moveAction(BaseFragment baseFrag)
    {
        // Hides the keyboard first so it doesn't stay over the new screen. The add keeps this
        // fragment underneath, and the back-stack entry lets back remove the new one.
        toVanishKeyboard();
        FragmentManager manager = mWeakActivity.get().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.layout_body, baseFrag);
        transaction.addToBackStack(null);
        setTransactionAnim(transaction);
        transaction.commit();
    }
}
