/*
 * Shows a two-tab panel for one ride record, a comment list and a praise list, swapped inside
 * content_lyt by a child FragmentManager. initData reads record_id from the arguments, passes the
 * same bundle with the business keys added to a new CommentFragment, and adds it under the comment
 * tag unless the manager already holds one from a restored state. A tap on a tab header runs
 * changeView only when that tab is not the current one, as tracked by mIsComment. changeView
 * restyles both headers and hides one child while showing the other or creating it. The comment
 * listener has to be set through setIHandleCommentListener before initData runs, because it is
 * handed to the child there.
 */
package com.valrario.bike.ui.ridetimeline;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.ui.base.fragment.BaseFragment;

public class DetailListFragment extends BaseFragment implements View.OnClickListener {

    private View mCommentLine;
    private View mPraiseLine;
    private TextView mCommentTv;
    private TextView mPraiseTv;

    /**
     * True while the comment tab is selected. It starts true because initData shows the comment
     * list first, and onClick checks it so that a tap on the tab already selected does nothing.
     */
    private boolean mIsComment = true;

    private RelativeLayout mCommentLayout;

    private RelativeLayout mPraiseLayout;

    private FragmentManager mFragmentManager;
    public static final int COMMENT = 0;
    /**
     * Tags under which the two child fragments are added, so findFragmentByTag can find them again
     * after a tab switch or a restore.
     */
    public static final String COMMENTFG = "comment";
    public static final int PRAISE = 1;
    public static final String PRAISEFG = "praise";

    private CommentFragment.CommentListener mListener;

    /**
     * Record id read from the arguments, or -1 when the key is absent. It is kept so that a
     * PraiseFragment created later gets the same id.
     */
    private int mRecordId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSetContent = false;
        mRootView = inflater.inflate(R.layout.detail_list_layout_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mCommentLayout = (RelativeLayout) mRootView.findViewById(R.id.comment_layout);
        mPraiseLayout = (RelativeLayout) mRootView.findViewById(R.id.praise_layout);

        mCommentTv = (TextView) mRootView.findViewById(R.id.comment_textview);
        mPraiseTv = (TextView) mRootView.findViewById(R.id.praise_textview);

        mCommentLine = mRootView.findViewById(R.id.comment_line);
        mPraiseLine = mRootView.findViewById(R.id.praise_line);

        // Both tab containers report to onClick, which tells them apart by view id.
        mCommentLayout.setOnClickListener(this);
        mPraiseLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A child manager, so the tab fragments belong to this fragment and are restored with it.
        mFragmentManager = getChildFragmentManager();
        CommentFragment commentFragment = new CommentFragment();
        commentFragment.setIHandleCommentListener(mListener);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default -1 is used when the caller gave no record_id.
            mRecordId = bundle.getInt("record_id", -1);
            // CommentFragment reads the item it lists from "business" and "business_id".
            bundle.putString("business", BusinessType.RECORD.getDesc());
            bundle.putInt("business_id", mRecordId);
            // The same Bundle object is passed on, so the caller's arguments now also hold the two
            // added keys.
            commentFragment.setArguments(bundle);
        }
        // After a recreation the child manager may already hold a comment fragment. Adding a
        // second one would stack two lists in content_lyt, so the restored instance only gets the
        // listener again.
        Fragment restoredFragment = mFragmentManager.findFragmentByTag(COMMENTFG);
        if (restoredFragment == null) {
            mFragmentManager.beginTransaction().add(R.id.content_lyt, commentFragment, COMMENTFG).commit();
        } else if (restoredFragment instanceof CommentFragment) {
            ((CommentFragment) restoredFragment).setIHandleCommentListener(mListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Example: with the comment tab shown (mIsComment true), a praise tap switches tabs and
        // sets the flag to false. A second praise tap then changes nothing.
        switch (v.getId()) {
            case R.id.comment_layout:
                if (!mIsComment) {
                    changeView(v);
                    mIsComment = true;
                }
                break;
            case R.id.praise_layout:
                if (mIsComment) {
                    changeView(v);
                    mIsComment = false;
                }
                break;
            default:
                break;
        }
    }

    private void changeView(View view) {
        // Both children are looked up by tag on every call rather than kept as fields, so
        // instances restored by the manager are found too. The praise fragment is null until its
        // tab is first opened.
        Fragment commentFragment = mFragmentManager.findFragmentByTag(COMMENTFG);
        Fragment praiseFragment = mFragmentManager.findFragmentByTag(PRAISEFG);
        // All hide, show and add steps go into this one transaction, committed at the end, so the
        // swap is applied as a single step.
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        if (view.getId() == R.id.comment_layout) {
            // The selected tab gets the highlight color on its text and underline. The underline
            // takes the checked_height dimension and is pinned to the bottom of its
            // RelativeLayout.
            mCommentTv.setTextColor(Color.argb(255, 240, 190, 0));
            mCommentLine.setBackgroundColor(Color.argb(255, 240, 190, 0));
            RelativeLayout.LayoutParams checkLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.checked_height));
            checkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mCommentLine.setLayoutParams(checkLayoutParams);

            // The other tab gets the unselected color, and its underline gets the uncheck_height
            // dimension with the same bottom rule.
            mPraiseTv.setTextColor(Color.argb(255, 146, 152, 157));
            mPraiseLine.setBackgroundColor(Color.argb(255, 146, 152, 157));
            RelativeLayout.LayoutParams unCheckLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.uncheck_height));
            unCheckLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mPraiseLine.setLayoutParams(unCheckLayoutParams);

            if (praiseFragment != null) {
                ft.hide(praiseFragment);
            }
            if (commentFragment != null) {
                ft.show(commentFragment);
            } else {
                // Reached only when the manager has no fragment tagged comment. The new instance
                // gets the stored listener.
                CommentFragment newFragment = new CommentFragment();
                newFragment.setIHandleCommentListener(mListener);
                ft.add(R.id.content_lyt, newFragment, COMMENTFG);
            }
        } else {
            mPraiseTv.setTextColor(Color.argb(255, 240, 190, 0));
            mPraiseLine.setBackgroundColor(Color.argb(255, 240, 190, 0));
            RelativeLayout.LayoutParams checkLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.checked_height));
            checkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mPraiseLine.setLayoutParams(checkLayoutParams);

            mCommentTv.setTextColor(Color.argb(255, 146, 152, 157));
            mCommentLine.setBackgroundColor(Color.argb(255, 146, 152, 157));
            RelativeLayout.LayoutParams unCheckLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.uncheck_height));
            unCheckLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mCommentLine.setLayoutParams(unCheckLayoutParams);

            if (commentFragment != null) {
                ft.hide(commentFragment);
            }
            // The praise list is created on the first switch to its tab. After that it is only
            // shown and hidden, so the rows it has loaded stay.
            if (praiseFragment != null) {
                ft.show(praiseFragment);
            } else {
                PraiseFragment newFragment = new PraiseFragment();
                // PraiseFragment reads record_id in its initData, so a fresh bundle carries
                // mRecordId.
                Bundle bundle = new Bundle();
                bundle.putInt("record_id", mRecordId);
                newFragment.setArguments(bundle);
                ft.add(R.id.content_lyt, newFragment, PRAISEFG);
            }
        }
        ft.commit();
    }

    /**
     * Must be called before this fragment's initData so that the first CommentFragment gets the
     * listener. changeView also uses it for a comment fragment that it creates.
     */
    public void setIHandleCommentListener(CommentFragment.CommentListener commentListener) {
        this.mListener = commentListener;
    }
}
