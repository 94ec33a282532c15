/*
 * Lets the user pick a gender before the fill-data page. initData preselects a radio button from
 * the saved profile's gender, where "F" selects female and anything else male. The group listener
 * keeps mGender as "M" or "F", and the next button writes it into a ProfileDetail, saves that,
 * then opens the fill-data page.
 */
package com.valrario.bike.ui.launcher.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrario.bike.R;
import com.valrario.bike.persistence.sharedpref.user.ProfileDetail;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

public class SelectSexFragment extends BaseLoginFragment{
	
	private RadioGroup mSexGroup;
	private String mGender = "M";
	/**
	 * Starts empty; only its gender is filled in before each save.
	 */
	private ProfileDetail mProfileDetail = new ProfileDetail();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.select_sex_layout_fragment, null);
		return mRootView;
	}
	
	@Override
	protected void initView() {
		initBackListen();
		mRootView.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cacheProfile();
				gotoFillDataPage();
			}
		});
		mSexGroup = (RadioGroup) mRootView.findViewById(R.id.sex_radiogroup);
		mSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the male button counts as female.
				if(R.id.male_button == checkedId){
					mGender = "M";
				}else{
					mGender = "F";
				}
			}
		});
		
		mTopTitleView.setDivideGone();
	}

	@Override
	protected void initData() {
		String gender = getProfile().gender;
		if(gender.equals("F")){
			// mGender is assigned directly alongside the checked button, so it matches the saved
			// value even if the group listener does not fire.
			mGender = "F";
			((RadioButton)mRootView.findViewById(R.id.female_button)).setChecked(true);
		}else{
			mGender = "M";
			((RadioButton)mRootView.findViewById(R.id.male_button)).setChecked(true);
		}
			
	}
	
	private void cacheProfile(){
		mProfileDetail.gender = mGender;
		saveProfile(mProfileDetail);
	}

}
