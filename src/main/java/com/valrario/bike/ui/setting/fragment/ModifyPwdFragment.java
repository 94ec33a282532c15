/*
 * Changes the signed-in user's password using a form with old, new and confirmation fields. The
 * right title button runs save, which checks the fields in a fixed order and shows only the first
 * failure in a dialog. When every check passes, save sends PwdUpdateRequest behind a progress
 * dialog and pops the screen on success. The left title button pops the screen and hides the
 * keyboard.
 */
package com.valrario.bike.ui.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.StringUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.launcher.login.PwdUpdateRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;

/**
 * 修改密码
 */
public class ModifyPwdFragment extends BaseHttpFragment implements View.OnClickListener {

	private TextView mTvOldPwd;
	private TextView mTvNewPwd;
	private TextView mTvNewPwdConfirm;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.setting_pwd_layout_fragment, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		mTvOldPwd = (TextView) mRootView.findViewById(R.id.setting_pwd_old);
		mTvNewPwd = (TextView) mRootView.findViewById(R.id.setting_pwd_new);
		mTvNewPwdConfirm = (TextView) mRootView.findViewById(R.id.setting_pwd_new_comfirm);

		mTopTitleView.setRightOnClickListener(this);
		mTopTitleView.setLeftOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	/**
	 * Length checks use the trimmed text, but the request sends the values as typed: for example,
	 * "  abc  " trims to 3 characters and fails the 6 to 20 range. The new password must also
	 * match the confirmation and differ from the old one.
	 */
	private void save() {
		String oldPwd = mTvOldPwd.getText().toString();
		String newPwd = mTvNewPwd.getText().toString();
		String confirmPwd = mTvNewPwdConfirm.getText().toString();

		// One dialog builder serves both the validation messages and the success message in the
		// callback, which is why it is declared final.
		final DialogBuilder2 dialog = new DialogBuilder2(mWeakActivity.get());
		if (oldPwd.trim().isEmpty()) {
			dialog.setMessage(R.string.setting_pwd_error_old_empty).create().show();
		} else if (!StringUtils.isLengthInRange(oldPwd.trim(), 6, 20)) {
			dialog.setMessage(getResources().getString(R.string.setting_pwd_error_old_format_wrong));
			dialog.create().show();
		} else if (newPwd.trim().isEmpty()) {
			dialog.setMessage(R.string.setting_pwd_error_new_empty).create().show();
		} else if (!StringUtils.isLengthInRange(newPwd.trim(), 6, 20)) {
			dialog.setMessage(getResources().getString(R.string.setting_pwd_error_new_format_wrong));
			dialog.create().show();
		} else if (confirmPwd.trim().isEmpty()) {
			dialog.setMessage(R.string.setting_pwd_error_new_comfirm_empty).create().show();
		} else if (!StringUtils.isLengthInRange(confirmPwd.trim(), 6, 20)) {
			dialog.setMessage(getResources().getString(R.string.setting_pwd_error_new_comfirm_format_wrong));
			dialog.create().show();
		} else if (!newPwd.trim().equals(confirmPwd)) {
			dialog.setMessage(R.string.setting_pwd_error_new_not_equal).create().show();
		} else if (oldPwd.trim().equals(newPwd)) {
			dialog.setMessage(R.string.setting_pwd_error_new_old_equal).create().show();
		} else {
			showDialog();
			final PwdUpdateRequest request = new PwdUpdateRequest();
			request.setNewPassword(newPwd);
			request.setPassword(oldPwd);
			mCommonService.excute(request, new TypeToken<SimpleData>() {
			}, new UICallbackListener<SimpleData>(this) {
				@Override
				public void handleSuccess(SimpleData data) {
					handleSaveResult(data);
				}

				public void handleSaveResult(SimpleData data) {
					// The success message is shown before popping; it is built on the activity,
					// not on this fragment's view.
					dismissDialog();
					dialog.setMessage(R.string.setting_pwd_success).create().show();
					popFragment();
				}

				@Override
				public void handleError(ErrorCode errorCode) {
					// On error the screen stays open with the typed values, so the user can try
					// again.
					defaultHandleError(errorCode, request.getErrorRes());
					dismissDialog();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The ids are those of the title bar's left and right layouts, the only views given this
		// listener in initView.
		switch (v.getId()) {
		case R.id.top_title_left_layout: {
			popFragment();
			AppUtils.hideSoftInput(mWeakActivity.get(), v);
		}
			break;
		case R.id.top_title_right_layout: {
			save();
		}
			break;

		default:
			break;
		}
	}
}
