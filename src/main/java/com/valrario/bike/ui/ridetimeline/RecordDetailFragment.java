/*
 * Shows one ride record in detail and lets the user comment on it, reply to comments, like it,
 * favorite it and share it. The record id comes from the fragment arguments and is used for the
 * detail request, for the list fragment placed below, and for every comment, praise and favorite
 * request. The loaded detail is kept in mDetail, and the praise and favorite toggles change it in
 * place once the server accepts them, then redraw from it. Comment and praise lists are refreshed
 * by looking them up through the list fragment's child fragment manager. Reply mode is held in
 * mReplyComment, which is set by replyComment and cleared by a send, a scroll touch or
 * resetCommentMode.
 */
package com.valrario.bike.ui.ridetimeline;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.util.ScreenshotHelper;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.scrollview.CustomScrollView;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.request.ridetimeline.CommentAddRequest;
import com.valrario.bike.transport.http.model.request.ridetimeline.FavoriteSaveRequest;
import com.valrario.bike.transport.http.model.request.ridetimeline.PraiseSaveRequest;
import com.valrario.bike.transport.http.model.request.ridetimeline.RecordDetailRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.ridetimeline.Comment;
import com.valrario.bike.transport.http.model.response.ridetimeline.RecordDetailResp;
import com.valrario.bike.ui.base.fragment.BasePicFragment;
import com.valrario.bike.ui.base.previewpic.PreviewPicActivity;
import com.valrario.bike.ui.main.WeiboShareActivity;

import java.io.File;
import java.util.ArrayList;

public class RecordDetailFragment extends BasePicFragment implements View.OnClickListener, CommentFragment.CommentListener {
    /**
     * Tag of the DetailListFragment in this fragment's manager; its child manager holds the
     * "comment" and "praise" fragments that get refreshed after a send or a praise.
     */
    private static final String LIST_FRAGMENT = "list";
    /**
     * Values sent in favorite and praise requests; the loaded detail's favorite and praise status
     * are compared against 0 and 1 in the same sense.
     */
    private static final int CANCEL_FAVORITE = 0;
    private static final int FAVORITE = 1;
    public static final int CANCEL_PRAISE = 0;
    public static final int PRAISE = 1;

    private ImageView mHeadImg;
    private TextView mNicknameTv;
    private TextView mTimeTv;
    private TextView mContentTv;
    private LinearLayout mForwardLayout;
    private ImageView mSharePicImg;
    private TextView mShareTypeTv;
    private TextView mShareTv;
    private LinearLayout mImgLayout;
    private TextView mPraiseTv;
    private TextView mCommentTv;
    private FrameLayout mListLayout;
    private CustomScrollView mScrollView;
    private LinearLayout mBackLayout;
    private LinearLayout mCollectLayout;
    private LinearLayout mShareLayout;
    private EditText mEditText;
    /**
     * Null until fetchDetail succeeds with data; praise and collect do nothing while it is null,
     * and their success callbacks flip its fields locally.
     */
    private RecordDetailResp mDetail;
    /**
     * Stays 0 when there are no arguments and becomes -1 when the bundle lacks "record_id".
     */
    private int mRecordId;
    private ImageView mFavoriteImg;
    /**
     * Non-null means reply mode: the next comment is sent with this comment's id as parent and its
     * author as target user.
     */
    private Comment mReplyComment;
    /**
     * Popup from the latest share() call, which the share target clicks dismiss.
     */
    private PopupWindow mSharePopup;
    /**
     * Set once the Weibo receiver is registered, so it is registered at most once and unregistered
     * in onDestroy only if it was registered.
     */
    private boolean mWbRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is used by initView for lookups and is captured as the image for the Weibo
        // share.
        mRootView = inflater.inflate(R.layout.record_detail_layout_fragment, container, false);
        return mRootView;
    }

    @Override
    protected void initView() {
        mScrollView = (CustomScrollView) mRootView.findViewById(R.id.detail_scrollview);
        // Any touch on the scroll view leaves reply mode; returning false lets the scroll view
        // still handle the touch and scroll.
        mScrollView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        resetCommentMode();
                        return false;
                    }
                }
        );
        mHeadImg = (ImageView) mRootView.findViewById(R.id.head_imageview);
        mNicknameTv = (TextView) mRootView.findViewById(R.id.nickname_textview);
        mTimeTv = (TextView) mRootView.findViewById(R.id.subtitle_textview);
        mContentTv = (TextView) mRootView.findViewById(R.id.content_textview);
        mForwardLayout = (LinearLayout) mRootView.findViewById(R.id.forward_layout);
        mSharePicImg = (ImageView) mRootView.findViewById(R.id.share_pic_imageview);
        mShareTv = (TextView) mRootView.findViewById(R.id.share_txt_textview);
        mShareTypeTv = (TextView) mRootView.findViewById(R.id.share_type_textview);
        mImgLayout = (LinearLayout) mRootView.findViewById(R.id.img_layout);
        mPraiseTv = (TextView) mRootView.findViewById(R.id.praise_textview);
        mCommentTv = (TextView) mRootView.findViewById(R.id.comment_textview);
        mListLayout = (FrameLayout) mRootView.findViewById(R.id.list_layout);
        mBackLayout = (LinearLayout) mRootView.findViewById(R.id.back_layout);
        mEditText = (EditText) mRootView.findViewById(R.id.comment_edittext);
        mCollectLayout = (LinearLayout) mRootView.findViewById(R.id.collect_layout);
        mShareLayout = (LinearLayout) mRootView.findViewById(R.id.share_layout);
        mFavoriteImg = (ImageView) mRootView.findViewById(R.id.favorite_imageview);

        // All four views are handled by the onClick switch below.
        mPraiseTv.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mCollectLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        // The keyboard's send action submits the comment; returning false leaves the editor's own
        // handling of the action in place.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                }
                return false;
            }
        });
    }

    /**
     * Acts only in reply mode: it drops the target, hides the keyboard and restores the plain
     * hint, while any typed text stays in the box.
     */
    public void resetCommentMode() {
        if (mReplyComment != null) {
            mReplyComment = null;
            AppUtils.hideSoftInputFromActivity(mWeakActivity.get());
            mEditText.setHint(getResources().getString(R.string.record_comment));
        }
    }

    /**
     * Builds a comment request for this record from the edit box text; an empty box only shows a
     * message dialog. On success it leaves reply mode, clears the box, hides the keyboard and
     * refreshes the comment list.
     */
    private void sendComment() {
        String content = mEditText.getText().toString();
        // Only an empty string is rejected; text made of spaces only is still sent.
        if (!TextUtils.isEmpty(content)) {
            final CommentAddRequest request = new CommentAddRequest();
            request.setItem(BusinessType.RECORD.getDesc());
            request.setItemId(mRecordId);
            request.setContent(content);
            // A reply points at the chosen comment as its parent and at that comment's author as
            // the receiver.
            if (mReplyComment != null) {
                request.setParentId(mReplyComment.getCommentId());
                request.setToUserId(mReplyComment.getUserId());
            } else {
                // Zero parent and zero target user mark a top-level comment on the record.
                request.setParentId(0);
                request.setToUserId(0);
            }
            mCommonService.excute(request, new TypeToken<SimpleData>() {
            }, new UICallbackListener(mWeakActivity.get()) {
                @Override
                public void handleSuccess(Object data) {
                    onCommentSaved((SimpleData)data);
                }

                public void onCommentSaved(SimpleData data) {
                    if (mReplyComment != null) {
                        mReplyComment = null;
                        mEditText.setHint(getResources().getString(R.string.record_comment));
                    }
                    mEditText.getEditableText().clear();
                    AppUtils.hideSoftInputFromActivity(mWeakActivity.get());
                    // Reaches the comment list through the list fragment's child manager, using
                    // the "comment" tag.
                    CommentFragment fragment = (CommentFragment)getFragmentManager().findFragmentByTag(LIST_FRAGMENT).getChildFragmentManager().findFragmentByTag("comment");
                    if (fragment != null) {
                        fragment.onRefresh();
                    }
                }

                @Override
                public void handleError(ErrorCode errorCode) {
                    // Reports the error with the message resource the request itself provides.
                    defaultHandleError(errorCode, request.getErrorRes());
                }
            });
        } else {
            DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
            builder.setMessage(R.string.comm_null);
            builder.create().show();
        }

    }

    @Override
    protected void initData() {
        // Reads the record id, starts loading the detail, then attaches the list fragment; the
        // list is added without waiting for the detail request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The default -1 applies when the bundle has no "record_id" key.
            mRecordId = bundle.getInt("record_id", -1);
        }

        fetchDetail();

        // The lower list fragment receives the same record id and calls back here through the
        // comment listener. A restored one is kept and only gets the listener again.
        DetailListFragment restored = (DetailListFragment) getFragmentManager().findFragmentByTag(LIST_FRAGMENT);
        if (restored != null) {
            restored.setIHandleCommentListener(this);
            return;
        }
        DetailListFragment fragment = new DetailListFragment();
        // The listener is set before the add, so the list can call back as soon as it is attached.
        fragment.setIHandleCommentListener(this);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("record_id", mRecordId);
        fragment.setArguments(bundle1);
        // commit schedules the add rather than running it at once, so a lookup by tag straight
        // after this line may not find the fragment yet.
        getFragmentManager().beginTransaction().add(R.id.list_layout, fragment, LIST_FRAGMENT).commit();
    }

    private void fetchDetail() {
        final RecordDetailRequest request = new RecordDetailRequest();
        request.setRecordId(mRecordId);
        // On success the response's data becomes mDetail and is drawn; a null payload stores null,
        // so praise and favorite stay inactive.
        mCommonService.excute(request, new TypeToken<Data<RecordDetailResp>>(){}, new UICallbackListener(mWeakActivity.get()) {
            @Override
            public void handleSuccess(Object data) {
                onDetailLoaded((Data<RecordDetailResp>)data);
            }

            public void onDetailLoaded(Data<RecordDetailResp> data) {
                mDetail =  data.getData();
                if (mDetail != null) {
                    initDetail(mDetail);
                }
            }
            @Override
            public void handleError(ErrorCode errorCode) {
                defaultHandleError(errorCode, request.getErrorRes());
            }

        });
    }

    private void initDetail(RecordDetailResp detail) {
        // Fills the header, then either the picture grid (type 0) or the forwarded share block
        // (any other type), then the praise, favorite and comment counts.
        setImage(detail.getPhoto(), mHeadImg, mHeadOption);
        mNicknameTv.setText(detail.getNickname());
        mTimeTv.setText(DateUtils.formatTimestamp(mWeakActivity.get(), detail.getCreateTime()));
        // The content view is only made visible when there is text; otherwise it keeps the
        // visibility it has in the layout.
        if (!TextUtils.isEmpty(detail.getContent())) {
            mContentTv.setVisibility(View.VISIBLE);
            mContentTv.setText(detail.getContent());
        }
        if (detail.getType() == 0) {
            if (!TextUtils.isEmpty(detail.getPics())) {
                // Pictures arrive as one comma-separated string, so "a,b,c" gives three entries;
                // String.split drops trailing empty entries, so "a,b," gives two.
                String[] pics = detail.getPics().split(",");
                initImgLayout(pics);
            }
        } else {
            // The forward block is shown even when the share object is null, but is then left
            // unfilled.
            mForwardLayout.setVisibility(View.VISIBLE);
            if (detail.getShare() != null) {
                setImage(detail.getShare().getSharePic(), mSharePicImg, mBgOprion);
                mShareTv.setText(detail.getShare().getShareText());
                mShareTypeTv.setText(getString(R.string.share_type, detail.getShare().getShareType()));
            }
        }
        setPraise(detail);
        setFavorite(detail);
        mCommentTv.setText(String.valueOf(detail.getCommentNum()));
    }

    private void setFavorite(RecordDetailResp detail) {
        // Favorite value 0 shows the "a" icon and any other value shows the "b" icon.
        if (detail.getFavorite() == CANCEL_FAVORITE) {
            mFavoriteImg.setImageResource(R.drawable.circle_collection_a);
        } else {
            mFavoriteImg.setImageResource(R.drawable.circle_collection_b);
        }
    }

    private void setPraise(RecordDetailResp detail) {
        // Shows the count and picks the icon from the status: 1 gives the "b" icon, any other
        // value the "a" icon.
        mPraiseTv.setText(String.valueOf(detail.getPraiseNum()));
        if (detail.getPraiseStatus() == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.circle_zan_b);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // natural size first; without bounds the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPraiseTv.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.circle_zan_a);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mPraiseTv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void initImgLayout(String[] pics) {
        // Full copy of the picture list, handed to the preview screen so it can page through every
        // picture.
        final ArrayList<String> imgList = new ArrayList();
        for (final String pic : pics) {
            imgList.add(pic);
        }
        mImgLayout.setVisibility(View.VISIBLE);
        // A single picture gets its own larger fixed size instead of the square grid cell.
        if (pics.length == 1) {
            final ImageView img = new ImageView(mWeakActivity.get());
            setImage(pics[0], img, mBgOprion);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.record_one_img_width)
                , getResources().getDimensionPixelSize(R.dimen.record_one_img_height));
            mImgLayout.addView(img, lp);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mWeakActivity.get(), PreviewPicActivity.class);
                    intent.putExtra("image", imgList.get(0));
                    intent.putExtra("image_index", 0);
                    intent.putStringArrayListExtra("WebViewImageUrls", imgList);
                    mWeakActivity.get().startActivity(intent);
                }
            });
        } else {
            // Several pictures are laid out in rows of three; for example 5 pictures give 5 / 3 =
            // 1 full row plus a remainder of 2, so two rows of 3 and 2.
            int pCount = pics.length; // 图片总数
            int horizontalLineCount = pCount / 3;
            // Fewer than three pictures while more than one: the loop fills exactly two cells in
            // one row.
            if (horizontalLineCount == 0) {
                LinearLayout layout = new LinearLayout(mWeakActivity.get());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < 2; i++) {
                    // Every cell except the first in its row gets a left margin.
                    addImgView(pics[i], i != 0, layout, imgList);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
                mImgLayout.addView(layout, lp);
            } else {
                // An exact multiple of three: 6 pictures give rows of indexes 0..2 and 3..5.
                if (pCount % 3 == 0) {
                    for (int row = 0; row < horizontalLineCount; row++) {
                        LinearLayout layout = new LinearLayout(mWeakActivity.get());
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        for (int col = row * 3; col < 3 * (row + 1); col++) {
                            addImgView(pics[col], col != row * 3, layout, imgList);
                        }
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);
                        // Each row, including the first, gets a top margin above it.
                        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.record_img_margin), 0, 0);
                        mImgLayout.addView(layout, lp);
                    }
                } else {
                    // One extra row holds the remainder.
                    int rowCount = horizontalLineCount + 1;
                    for (int row = 0; row < rowCount; row++) {
                        LinearLayout layout = new LinearLayout(mWeakActivity.get());
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        if (row == rowCount - 1) {
                            // The last row's end is 3 * (rowCount - 1) + pCount % 3, which equals
                            // pCount; for 5 pictures it runs from index 3 up to 4.
                            for (int col = row * 3; col < 3 * (rowCount - 1) + pCount % 3; col++) {
                                addImgView(pics[col], col != row * 3, layout, imgList);
                            }
                        } else {
                            for (int col = row * 3; col < 3 * (row + 1); col++) {
                                addImgView(pics[col], col != row * 3, layout, imgList);
                            }
                        }
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);
                        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.record_img_margin), 0, 0);
                        mImgLayout.addView(layout, lp);
                    }
                }
            }

        }

    }

    /**
     * Adds one square, center-cropped picture cell to a row, with a left margin when isMargin is
     * set. A tap opens the preview at this picture's position in the full list.
     */
    private void addImgView(final String pic, boolean isMargin, LinearLayout layout, final ArrayList<String> imgList) {
        ImageView img1 = new ImageView(mWeakActivity.get());
        setImage(pic, img1, mBgOprion);
        img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.record_img_size)
            , getResources().getDimensionPixelSize(R.dimen.record_img_size));
        if (isMargin) {
            lp.setMargins(getResources().getDimensionPixelSize(R.dimen.record_img_margin), 0, 0, 0);
        }
        layout.addView(img1, lp);
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mWeakActivity.get(), PreviewPicActivity.class);
                intent.putExtra("image", pic);
                // indexOf returns the first match, so if the same URL appears twice both cells
                // open the preview at the first one.
                intent.putExtra("image_index", imgList.indexOf(pic));
                intent.putStringArrayListExtra("WebViewImageUrls", imgList);
                mWeakActivity.get().startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Besides the views wired in initView, this also handles the three share targets that
        // share() wires to this fragment.
        switch (view.getId()) {
            case R.id.collect_layout:
                collect();
                break;
            case R.id.share_layout:
                share();
                break;
            case R.id.praise_textview:
                praise();
                break;
            case R.id.back_layout:
                mWeakActivity.get().finish();
                break;
            case R.id.share_friend_imageview:
            case R.id.share_timeline_imageview:
                // The record's text, to a WeChat friend or to the WeChat timeline.
                mSharePopup.dismiss();
                if (mDetail != null) {
                    // The boolean is true for a friend and false for the timeline, chosen from the
                    // clicked view.
                    ServiceManager.getInstance().getService(WeChatService.class).shareText(mDetail.getContent(),
                            view.getId() == R.id.share_friend_imageview);
                }
                break;
            case R.id.share_weibo_imageview:
                // The record as shown, as a picture, to Weibo; its answer comes back as a broadcast.
                mSharePopup.dismiss();
                // The receiver is registered on the first Weibo share only, and later shares reuse
                // it.
                if (!mWbRegister) {
                    registerWbReceiver();
                    mWbRegister = true;
                }
                // Captures the whole root view as a bitmap and hands it to ScreenshotHelper under
                // the name "share"; the intent then passes share.png from the app's external
                // "share" folder as the image to post.
                ScreenshotHelper.shareBitmap(ScreenshotHelper.captureView(mRootView), "share", mWeakActivity.get());
                Intent intent = new Intent(mWeakActivity.get(), WeiboShareActivity.class);
                intent.putExtra("share_type", ShareType.IMG);
                intent.putExtra("share", mWeakActivity.get().getExternalFilesDir("share") + File.separator + "share.png");
                mWeakActivity.get().startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The Weibo receiver is unregistered only if a share registered it.
        super.onDestroy();
        if (mWbRegister) {
            unRegisterWbReceiver();
        }
    }

    /**
     * Flips the user's like on this record: status 0 sends PRAISE, any other status sends
     * CANCEL_PRAISE, and the record's author is the target user. On success the status and count
     * flip locally, for example status 0 with 4 likes becomes status 1 with 5, then the praise
     * list is refreshed.
     */
    private void praise() {
        // the detail may not have been loaded yet
        if (mDetail == null) {
            return;
        }
        PraiseSaveRequest request = new PraiseSaveRequest();
        request.setItem(BusinessType.RECORD.getDesc());
        request.setItemId(mRecordId);
        request.setToUserId(mDetail.getUserId());
        if (mDetail.getPraiseStatus() == 0) {
            request.setPraise(PRAISE);
        } else {
            request.setPraise(CANCEL_PRAISE);
        }
        // A final copy, because the anonymous callback below can only capture final locals.
        final PraiseSaveRequest final_request = request;
        mCommonService.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener(mWeakActivity.get()) {
            @Override
            public void handleSuccess(Object data) {
                onPraiseSaved((SimpleData)data);
            }

            public void onPraiseSaved(SimpleData data) {
                // The flip reads mDetail at callback time, not the value the request was built
                // from.
                if (mDetail.getPraiseStatus() == 0) {
                    mDetail.setPraiseStatus(1);
                    mDetail.setPraiseNum(mDetail.getPraiseNum() + 1);
                } else {
                    mDetail.setPraiseStatus(0);
                    mDetail.setPraiseNum(mDetail.getPraiseNum() - 1);
                }
                setPraise(mDetail);
                // Reaches the praise list through the list fragment's child manager, using the
                // "praise" tag.
                final PraiseFragment fragment = (PraiseFragment) getFragmentManager().findFragmentByTag(LIST_FRAGMENT).getChildFragmentManager().findFragmentByTag("praise");
                if (fragment != null) {
                    fragment.onRefresh();
                }
            }
            @Override
            public void handleError(ErrorCode errorCode) {
                defaultHandleError(errorCode, final_request.getErrorRes());
            }
        });
    }

    private void share() {
        // Builds a new popup on each call and keeps it in mSharePopup so that a share target click
        // can dismiss it.
        View view = LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.share_layout, null);
        view.findViewById(R.id.share_timeline_imageview).setOnClickListener(this);
        view.findViewById(R.id.share_weibo_imageview).setOnClickListener(this);
        view.findViewById(R.id.share_friend_imageview).setOnClickListener(this);
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        PopupWindow popupWindow = mSharePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // The background drawable is set together with outside touchable so that a touch outside
        // the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Placed at the bottom right of the window with 30 and 144 pixel offsets; mShareLayout
        // only provides the window to show it in.
        popupWindow.showAtLocation(mShareLayout, Gravity.RIGHT | Gravity.BOTTOM, 30, 144);
    }

    /**
     * Flips the favorite state like praise() does, but with no count and no list to refresh: 0
     * sends FAVORITE, any other value sends CANCEL_FAVORITE, and success flips the local value and
     * redraws the icon.
     */
    private void collect() {
        // the detail may not have been loaded yet
        if (mDetail == null) {
            return;
        }
        FavoriteSaveRequest request = new FavoriteSaveRequest();
        request.setItem(BusinessType.RECORD.getDesc());
        request.setItemId(mRecordId);
        if (mDetail.getFavorite() == 0) {
            request.setFavorite(FAVORITE);
        } else {
            request.setFavorite(CANCEL_FAVORITE);
        }
        final FavoriteSaveRequest finalRequest = request;
        mCommonService.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener(mWeakActivity.get()) {

            @Override
            public void handleSuccess(Object data) {
                onFavoriteSaved((SimpleData)data);
            }

            public void onFavoriteSaved(SimpleData data) {
                if (mDetail.getFavorite() == 0) {
                    mDetail.setFavorite(1);
                } else {
                    mDetail.setFavorite(0);
                }
                setFavorite(mDetail);
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                defaultHandleError(errorCode, finalRequest.getErrorRes());
            }
        });
    }

    /**
     * Enters reply mode for the given comment: the hint names its author and the keyboard opens on
     * the edit box. The next send becomes a reply until a scroll touch or resetCommentMode cancels
     * it.
     */
    public void replyComment(Comment comment) {
        mEditText.setHint(getResources().getString(R.string.reply_comment, comment.getNickname()));
        mReplyComment = comment;
        AppUtils.showSoftInput2(mWeakActivity.get(), mEditText);
    }

    public void deleteComment(Comment comment) {
    }
}
