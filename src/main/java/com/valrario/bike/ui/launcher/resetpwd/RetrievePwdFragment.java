/*
 * First step of password recovery: it takes a phone number (prefilled from the last login),
 * requests an SMS code, then validates phone and code and, on success, stacks RecoverPwdFragment
 * over the login layout. Requesting a code starts a 60-second countdown on the code button and
 * sends the chosen country code without its leading plus sign; a failed request stops the
 * countdown and restores the button's original title. A successful validation stores the phone and
 * the returned bike token in AppState, which RecoverPwdFragment reads for its reset request. The
 * broadcast receiver registered in onCreate is unregistered in onDestroy.
 */
package com.valrario.bike.ui.launcher.resetpwd;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppState;
import com.valrario.bike.component.view.ChronometerButton;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.edittext.ClearableEditText;
import com.valrario.bike.persistence.sharedpref.user.UserLogInfoPref;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.launcher.login.SmsValidatePwdRequest;
import com.valrario.bike.transport.http.model.request.launcher.login.SmsValidateRegRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.launcher.login.BikeToken;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

public class RetrievePwdFragment extends BaseLoginFragment implements View.OnClickListener  {

	private ClearableEditText mPhoneNumber;
	private EditText mVerifyCode;
	private ChronometerButton mGetVerifyCode;
	private TextView mCountrytNo;
	private Button mNext;
	
	private String phoneNum , verifyCode , verifyBtnTitle ,pwd ;
	/**
	 * Countdown length in seconds, passed to the code button's setTime before each start.
	 */
	private final int BTN_DEFAULT_TIMELIMIT = 60;
	/**
	 * Dialing prefix including its plus sign; changeDistinctNo replaces it, and VerifyCodeRequest
	 * drops the first character, so "+86" is sent as "86".
	 */
	private String mDistinctNo = "+86";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBroacastReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.launcher_retrypwd_fragment, null);
		return mRootView;
	}
	
	@Override
	protected void initView() {
		mPhoneNumber = (ClearableEditText) mRootView.findViewById(R.id.register_username);
		mVerifyCode = (EditText) mRootView.findViewById(R.id.register_verifycode);
		mGetVerifyCode = (ChronometerButton) mRootView.findViewById(R.id.register_get_verifycode);
		// Captured before any countdown has run, so the error path can restore this title after
		// stopping the countdown.
		verifyBtnTitle = mGetVerifyCode.getText().toString();
		mNext = (Button) mRootView.findViewById(R.id.register_next);
		mGetVerifyCode.setOnClickListener(this);
		mNext.setOnClickListener(this);
		
		mPhoneNumber.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				int mPhoneLength= mPhoneNumber.getSelectionEnd() - mPhoneNumber.getSelectionStart();
				if(mPhoneLength == 11){
					getVerifyCode();
				}
			}
		});
		initBackListen();
		setTitle(R.string.retrieve_pwd);
		mCountrytNo = (TextView) mRootView.findViewById(R.id.country_no_textview);
		mCountrytNo.setOnClickListener(this);
		mTopTitleView.setDivideGone();
	}

	@Override
	protected void initData() {
		UserLogInfoPref pref = new UserLogInfoPref(getActivity().getApplicationContext());
		
		// Prefills the phone field with the last phone number kept by UserLogInfoPref.
		mPhoneNumber.setText(pref.getLastPhoneNum());
	}
	
	/**
	 * Only the phone is checked, since requesting a code needs no code yet.
	 */
	private boolean checkCode(){
		phoneNum = mPhoneNumber.getText().toString();
		return checkPhoneNum(phoneNum);
	}
	private boolean checkAccount(){
		phoneNum = mPhoneNumber.getText().toString();
		verifyCode = mVerifyCode.getText().toString();

		return checkPhoneNum(phoneNum) && checkVerifyCode(verifyCode);
	}	
	
	/**
	 * checkAccount must run first: it fills the phoneNum and verifyCode fields that the request
	 * and the success callback read.
	 */
	private void validate() {
		if (checkAccount()) {
			showDialog();
			final SmsValidatePwdRequest request = new SmsValidatePwdRequest();
			request.setPhone(phoneNum);
			request.setSmsVerifyCode(verifyCode);
			mCommonService.excute(request, new com.google.gson.reflect.TypeToken<Data<BikeToken>>() {
			}, new UICallbackListener(mWeakFragment.get()) {
				@Override
				public void handleSuccess(Object object) {
					@SuppressWarnings("unchecked")
					Data<BikeToken> data = (Data<BikeToken>) object;
					handleValidated(data);
				}

				public void handleValidated(Data<BikeToken> data) {
					// On code 1 the phone and bike token go into AppState before next() adds
					// RecoverPwdFragment, which reads them; the progress dialog is dismissed on
					// every outcome.
					if (data.getCode() == 1) {
						AppState.phone = phoneNum;
						AppState.bikeToken = data.getData()
								.getBikeToken();
						next();
					}
					dismissDialog();
				}

				@Override
				public void handleError(ErrorCode ex) {
					defaultHandleError(ex, request.getErrorRes());
					dismissDialog();
				}
			});
		}
	}
		 	
	private void next(){
		// The reset fragment is added on top of this one rather than replacing it, and the back
		// stack entry lets back return to this step.
		FragmentTransaction  transaction =  getActivity().getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.login_layout, new RecoverPwdFragment());
		transaction.addToBackStack(null);
		transaction.commit();  
	} 
	
	private void alert(){
		DialogBuilder2 dialog = new DialogBuilder2(mWeakActivity.get());
		dialog.setMessage(getResources().getString(R.string.verify_getfailed));
		dialog.build().show();
	}
	
	private void VerifyCodeRequest(){
		String number =mPhoneNumber.getText().toString().trim();
		SmsValidateRegRequest request = new SmsValidateRegRequest();
		request.setCountryCode(mDistinctNo.substring(1));
		request.setPhone(number);
		mCommonService.excute(request, new com.google.gson.reflect.TypeToken<SimpleData>(){},new UICallbackListener(mWeakFragment.get()) {
			@Override
			public void handleSuccess(Object object) {
				SimpleData resultData = (SimpleData) object;
				handleResponse(resultData);
			}
			
			// A successful send is only logged; the countdown started in getVerifyCode keeps
			// running.
			public void handleResponse(SimpleData data){
				Log.d("Test", "SmsValidateRequest handleSuccess"+data);
			}
			@Override
			public void handleError(ErrorCode ex) {
				defaultHandleError(ex);
				Log.d("Test", "SmsValidateRequet ErrorCode:"+ex);
				alert();
				mGetVerifyCode.stop();
				mGetVerifyCode.setText(verifyBtnTitle);
			}
		});
	}
	
	/**
	 * The phone is checked first, so an invalid number starts no countdown and sends nothing.
	 */
	private void getVerifyCode() {
		if (checkCode()) {
			mGetVerifyCode.setTime(BTN_DEFAULT_TIMELIMIT);
			mGetVerifyCode.start();
			VerifyCodeRequest();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_get_verifycode:
				getVerifyCode();		
				break;
			case R.id.country_no_textview:
				gotoCountryNoPage();
				break;
			case R.id.register_next:
				validate();
				break;
			default:
				break;
		}
	}
	@Override
	protected void changeDistinctNo(String distinctNo) {
		super.changeDistinctNo(distinctNo);
		mDistinctNo = distinctNo;		
		mCountrytNo.setText(mDistinctNo);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBroacastReceiver();		
	}
}
