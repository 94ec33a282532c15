/*
 * Shows the signed-in user's stored phone number, with one button that opens the phone-binding
 * screen and another that opens the password-change screen.
 */
package com.valrario.bike.ui.setting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.sharedpref.user.UserProfileDao;
import com.valrario.bike.transport.http.model.response.mine.info.User;
import com.valrario.bike.ui.base.fragment.BaseFragment;

public class ReplaceModifyFragment extends BaseFragment implements View.OnClickListener {
	
	private TextView mPhoneTv;
	private Button mReplacePhoneBtn;
	private Button mModifyPwdBtn;
	private UserProfileDao mUserDao;
	private User mUser;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_replace_modify, null);
		return mRootView;
	}

	@Override
	protected void initView() {
		mPhoneTv = (TextView) mRootView.findViewById(R.id.phone_textview);
		mReplacePhoneBtn = (Button) mRootView.findViewById(R.id.replace_phone_button);
		mModifyPwdBtn = (Button) mRootView.findViewById(R.id.modify_pwd_button);
		mReplacePhoneBtn.setOnClickListener(this);
		mModifyPwdBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mUserDao = new UserProfileDao(mWeakActivity.get());
		// Reads the User saved under the current user id from the profile store; the anonymous
		// TypeToken tells the store which type to rebuild.
		mUser = mUserDao.getDataOfObj(AppState.getInstance().getUserId(), new TypeToken<User>(){});
		// Fills the label from the local copy only; no network request is made here.
		mPhoneTv.setText(mUser.getPhone());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.replace_phone_button:
			// Both screens open without arguments; they are expected to load the user data
			// themselves.
			openFragment(new BindPhoneFragment(), null);
			break;
		case R.id.modify_pwd_button:
			openFragment(new ModifyPwdFragment(), null);
			break;
		default:
			break;
		}
	}

}
