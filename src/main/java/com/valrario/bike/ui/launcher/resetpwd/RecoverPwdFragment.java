/*
 * Second step of password recovery. It shows only the password section of the layout it shares
 * with RetrievePwdFragment, checks the two entered passwords with checkTwoPwds, and sends a
 * PwdResetRequest with the new password. The request also carries the phone and bike token from
 * AppState, which RetrievePwdFragment stores after SMS validation, so that step must run first.
 * The isRunning flag blocks a second submission until the success or error callback clears it.
 */
package com.valrario.bike.ui.launcher.resetpwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.view.edittext.ClearableEditText;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.HttpCommonService;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.launcher.login.PwdResetRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

public class RecoverPwdFragment extends BaseLoginFragment implements View.OnClickListener{

	private ClearableEditText mPassword;
	private ClearableEditText mPwd;
	private Button mNext;
	/**
	 * Set just before the reset request is sent and cleared in both callbacks; onClick ignores the
	 * confirm button while it is true.
	 */
	private boolean isRunning = false;

	private String newPwd , pwd;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.launcher_retrypwd_fragment, null);
		return mRootView;
	}
	
	@Override
	protected void initView() {
		// The layout is shared with the previous recovery step, so the phone and verification-code
		// sections are hidden here.
		mRootView.findViewById(R.id.phone_layout).setVisibility(View.GONE);
		mRootView.findViewById(R.id.verifycode_layout).setVisibility(View.GONE);
		mRootView.findViewById(R.id.pwd_layout).setVisibility(View.VISIBLE);
		
		mPassword = (ClearableEditText) mRootView.findViewById(R.id.pwd);
		mPwd = (ClearableEditText) mRootView.findViewById(R.id.register_pwd);
		mNext = (Button) mRootView.findViewById(R.id.register_next);
		mNext.setOnClickListener(this);
		initBackListen();
		
		setTitle(R.string.recover_pwd);
		mNext.setText(getResources().getString(R.string.sure));
		mTopTitleView.setDivideGone();
	}

	@Override
	protected void initData() {
		mRootView.findViewById(R.id.new_pwd_layout).setVisibility(View.VISIBLE);
		// Both fields are cleared and switched to masked password input; the second holds the
		// repeated password that checkTwoPwds compares with the first.
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPassword.setText("");
		mPwd.setText("");
		mPwd.setHint("重复新密码");
	    mPwd.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	
	/**
	 * Copies both field values into newPwd and pwd and returns the base class's checkTwoPwds
	 * verdict; nothing is sent when it is false.
	 */
	private boolean checkAccount() {
		newPwd = mPassword.getText().toString();
		pwd = mPwd.getText().toString();

		return checkTwoPwds(newPwd, pwd);
	}

	private void next(){
		final String newPwd = mPassword.getText().toString();
		mPwd.getText().toString();
		if (checkAccount()){
			showDialog();
			isRunning = true;
			PwdResetRequest request = new PwdResetRequest();
			// Phone and bike token are added only when AppState holds them.
			if (AppState.phone != null) {
				request.setPhone(AppState.phone);
			}
			if (AppState.bikeToken != null) {
				request.setBikeToken(AppState.bikeToken);
			}
			request.setNewPassword(newPwd);
			ServiceManager.getInstance().getService(HttpCommonService.class)
					.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>(){},new UICallbackListener(this) {
				@Override
				public void handleSuccess(Object object) {
					SimpleData resultData = (SimpleData) object;
					handleResponse(resultData);
				}
				
				public void handleResponse(SimpleData data){
					isRunning = false;
					// Only a code of 1 shows the success notice and clears the fragment; any other
					// code just dismisses the progress dialog and leaves the form for another try.
					if (data.getCode() == 1) {
						alterSuccess();
						clearFragment();
					}
					dismissDialog();
				}
				@Override
				public void handleError(ErrorCode ex) {
					isRunning = false;
					defaultHandleError(ex);
					dismissDialog();
				}
			});
		}

	} 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_next:
			if (!isRunning) {
				next();
			}
			break;
		default:
			break;
		}
	}

}
