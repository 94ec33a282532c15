/*
 * Screen that offers to bind a device: the next button passes mType to gotoBindDevice and the
 * first text view opens gotoKnowBike. A result with request code 200 and a true "success" extra
 * moves on to the profile page.
 */
package com.valrario.bike.ui.launcher.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.ui.launcher.base.BaseLoginFragment;

public class RegisterTobindFragment extends BaseLoginFragment {

	private Button mNext;
	private TextView title,content1,content2;
	private TextView mGetKnow;
	/**
	 * Never reassigned in this class, so it stays 100 and setSign always takes its first branch.
	 */
	private int mType = 100;
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.launcher_tobind_fragment, null);
        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The null check comes before the extras are read, and the base class still receives every
    	// result.
    	if(requestCode == 200 && data != null && data.getExtras().getBoolean("success")){
    		gotoFillProfilePage();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void initView() {
    	title = (TextView)mRootView.findViewById(R.id.title);
    	content1 = (TextView)mRootView.findViewById(R.id.content1);
    	content2 = (TextView)mRootView.findViewById(R.id.content2);
    	mNext = (Button) mRootView.findViewById(R.id.register_next);
    	mNext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				gotoBindDevice(mType);
			}
    		
    	});
    	mGetKnow = (TextView)mRootView.findViewById(R.id.first_textview);
    	mGetKnow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoKnowBike();
			}
		});
        initBackListen();
    }

    @Override
    protected void initData() {
    	setSign();
    }
    
    private void setSign(){
    	// Type 100 hides the first content line and shows the second. Any other type would hide
    	// both lines and relabel the button with the bind text.
    	if(mType == 100){
    		content1.setVisibility(View.INVISIBLE);
    		content2.setVisibility(View.VISIBLE);
    	}else{
    		content1.setVisibility(View.INVISIBLE);
    		content2.setVisibility(View.INVISIBLE);
    		mNext.setText(getActivity().getResources().getText(R.string.bind_text));
    	}
    }
    
}
