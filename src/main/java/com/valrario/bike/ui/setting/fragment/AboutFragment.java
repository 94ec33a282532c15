/*
 * Shows the About screen: a back action in the title bar, a row that opens the protocol screen,
 * and three text views whose text is tinted and clickable from index 3 to the end. Each clickable
 * span starts AppWebviewActivity with a link string passed under the "url" extra. initView reads
 * mRootView, so it relies on onCreateView having inflated the layout first; initData has nothing
 * to load.
 */
package com.valrario.bike.ui.setting.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.ui.base.fragment.BaseHttpFragment;
import com.valrario.bike.ui.launcher.register.ProtocolActivity;
import com.valrario.bike.ui.mine.AppWebviewActivity;

public class AboutFragment extends BaseHttpFragment {
    private WebView mWebview;
    private TextView mWebsiteTv ;
    private TextView mStoreTv ;
    private TextView mWeiboTv ;

    public AboutFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the returned view is attached by
        // the fragment machinery; mRootView is kept so initView can look up child views.
        mRootView = inflater.inflate(R.layout.about_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before popping so it does not stay open over the
                // previous screen.
                AppUtils.hideSoftInput(mWeakActivity.get(), v);
                popFragment();
            }
        });

        // The protocol row opens ProtocolActivity from the hosting activity rather than swapping
        // fragments.
        mRootView.findViewById(R.id.protocol_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mWeakActivity.get(), ProtocolActivity.class);
                mWeakActivity.get().startActivity(intent);

            }
        });


        //我们的网站
        mWebsiteTv = (TextView)mRootView.findViewById(R.id.website_textview);

        // The first three characters stay plain, and the tint and the click span cover index 3 up
        // to the string's length: for a 12-character string, characters 3 to 11 are affected. The
        // resource must have at least three characters, or setSpan throws an
        // IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.website));
        spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 84, 174, 237)), 3, getResources().getString(R.string.website).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clicking the tinted part opens the in-app web view on the address held in
        // R.string.entire_site, not on the displayed text.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mWeakActivity.get(),AppWebviewActivity.class);
                intent.putExtra("url", getResources().getString(R.string.entire_site));
                mWeakActivity.get().startActivity(intent);
            }
        }, 3, getResources().getString(R.string.website).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what sends touches to the ClickableSpan; without it the text would
        // be coloured but clicks would do nothing.
        mWebsiteTv.setMovementMethod(LinkMovementMethod.getInstance());
        mWebsiteTv.setText(spannableString);

        //我们的商店
        mStoreTv = (TextView)mRootView.findViewById(R.id.store_textview);

        // Same pattern as the website row, using the shop text and opening R.string.shop_link.
        SpannableString spannableString2 = new SpannableString(getResources().getString(R.string.shop));
        spannableString2.setSpan(new ForegroundColorSpan(Color.argb(255, 84, 174, 237)), 3, getResources().getString(R.string.shop).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mWeakActivity.get(),AppWebviewActivity.class);
                intent.putExtra("url", getResources().getString(R.string.shop_link));
                mWeakActivity.get().startActivity(intent);
            }
        }, 3, getResources().getString(R.string.shop).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mStoreTv.setMovementMethod(LinkMovementMethod.getInstance());
        mStoreTv.setText(spannableString2);

        //我们的微博
        mWeiboTv = (TextView)mRootView.findViewById(R.id.weibo_textview);

        // Same pattern again for the third row, opening R.string.weibo_link.
        SpannableString spannableString3 = new SpannableString(getResources().getString(R.string.weibo));
        spannableString3.setSpan(new ForegroundColorSpan(Color.argb(255, 84, 174, 237)), 3, getResources().getString(R.string.weibo).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mWeakActivity.get(),AppWebviewActivity.class);
                intent.putExtra("url", getResources().getString(R.string.weibo_link));
                mWeakActivity.get().startActivity(intent);
            }
        }, 3, getResources().getString(R.string.weibo).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mWeiboTv.setMovementMethod(LinkMovementMethod.getInstance());
        mWeiboTv.setText(spannableString3);
    }

    /**
     * Nothing to load, because the whole screen is built from resources in initView.
     */
    @Override
    protected void initData() {

    }

}
