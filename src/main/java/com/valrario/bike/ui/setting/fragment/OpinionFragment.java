/*
 * Lets the user type a suggestion and submit it from the title bar's right-hand action, while the
 * left-hand action leaves the screen and hides the keyboard. The text is checked locally, then
 * sent as a SuggestRequest through the shared service with a progress dialog shown. On success, a
 * confirmation dialog appears and the fragment is popped; on error, the base class handles the
 * error code.
 */
package com.valrario.bike.ui.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.setting.SuggestRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;

public class OpinionFragment extends BaseHttpFragment {
	private TextView mTvSuggest;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// initView looks up the suggestion field through mRootView, so it has to be set here.
		mRootView = inflater.inflate(R.layout.setting_opinion_layout_fragment, container, false);
		return mRootView;
	}

	@Override
	protected void initView() {
		mTvSuggest = (TextView) mRootView.findViewById(R.id.setting_opinion_suggest);
		mTopTitleView.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popFragment();
				// The keyboard is hidden using the clicked view after the pop.
				AppUtils.hideSoftInput(mWeakActivity.get(), v);
			}
		});
	}

	@Override
	protected void initData() {

	}

	private void send() {
		String suggest = mTvSuggest.getText().toString();
		// Built before the branch so the empty-input message and the success callback can both use
		// it.
		final DialogBuilder2 dialogBuilder = new DialogBuilder2(getActivity());
		// Whitespace-only input such as "   " counts as empty: it only shows an error, with no
		// request and no progress dialog.
		if(suggest.trim().isEmpty()){
			dialogBuilder.setMessage(R.string.setting_opinion_error_suggest_empty).build().show();
		}else{
			showDialog();
			SuggestRequest request = new SuggestRequest();
			// The untrimmed text is what gets sent.
			request.setContent(suggest);
			mCommonService.excute(request, mSimpleTypeToken, new UICallbackListener<SimpleData>(this) {
				@Override
				public void handleSuccess(SimpleData data) {
					// Each callback closes the progress dialog opened by showDialog before doing
					// anything else.
					dismissDialog();
					dialogBuilder.setMessage(R.string.setting_opinion_success).setStyle(ToastStyle.SUCCESS).build().show();
					popFragment();
				}

				@Override
				public void handleError(ErrorCode errorCode) {
					dismissDialog();
					defaultHandleError(errorCode);
				}
			});
		}
	}
}
