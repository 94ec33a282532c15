/*
 * Shows the paged comment list for one news item or activity and lets the user post comments or
 * replies, toggle the item's favorite state and share it to WeChat, Weibo or QQ Zone. initData
 * reads the business type, id, detail entity and cover image key from the arguments, then loads
 * the first page; refresh, load-more and a successful send all go back through fetchComment with
 * mStart as the offset. The detail entity is shared state: each fetch writes the total comment
 * count into it, collect flips its favorite status, and setFinishData returns it to the host
 * activity as the result on the back and close paths. When a CommentListener is set, tapped
 * comments go to it instead of this fragment's own input box.
 */
package com.valrario.bike.ui.ridetimeline;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrario.bike.R;
import com.valrario.bike.component.util.AppUtils;
import com.valrario.bike.component.view.dialog.builder.DialogBuilder2;
import com.valrario.bike.component.view.dialog.view.toast.ToastStyle;
import com.valrario.bike.service.ServiceManager;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.service.launcher.thirdpart.IShareListener;
import com.valrario.bike.service.launcher.thirdpart.QQService;
import com.valrario.bike.service.launcher.thirdpart.ShareType;
import com.valrario.bike.service.launcher.thirdpart.WeChatService;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.request.ridetimeline.CommentAddRequest;
import com.valrario.bike.transport.http.model.request.ridetimeline.CommentLstReq;
import com.valrario.bike.transport.http.model.request.ridetimeline.FavoriteSaveRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.SimpleData;
import com.valrario.bike.transport.http.model.response.home.ActivityDetail;
import com.valrario.bike.transport.http.model.response.home.NewsDetail;
import com.valrario.bike.transport.http.model.response.ridetimeline.Comment;
import com.valrario.bike.transport.http.model.response.ridetimeline.CommentLstResp;
import com.valrario.bike.ui.base.BaseActivity;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.main.WeiboShareActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BasePageFragment<Comment> implements View.OnClickListener,
        AdapterView.OnItemClickListener, IShareListener {

    /**
     * Lets an embedding screen take over replies; when set, onItemClick forwards the tapped
     * comment here and leaves the local input untouched.
     */
    public interface CommentListener {
        void replyComment(Comment comment);
    }

    private WeChatService mWeChatService;
    private QQService mQQService;

    /**
     * 微信分享监听是否已注册.
     */
    private boolean mWxRegister;
    /**
     * 微博分享监听是否已注册.
     */
    private boolean mWbRegister;

    /**
     * Business type from the arguments; it is compared with BusinessType.NEWS's desc to choose
     * between mNewsDetail and mActivityDetail, and equals is called on it directly, so it must be
     * present.
     */
    private String mBusiness;
    /**
     * Id of the news item or activity; -1 when the argument is missing.
     */
    private int mBusinessId;

    private CommentListener mListener;

    private EditText mEditText;

    /**
     * initData assigns only one of these two, chosen by mBusiness, so the other stays null; most
     * branches below test mNewsDetail for null to tell which kind is shown.
     */
    private NewsDetail mNewsDetail;
    private ActivityDetail mActivityDetail;

    private View mCommentLayout;
    private View mOriginalLayout;

    private ImageView mFavoriteImag;
    /**
     * Comment being replied to; null means the next send is a top-level comment.
     */
    private Comment mReplayComment;

    /**
     * Key looked up in ImageLoader's disk cache; every share path stops early unless the cover
     * image is cached there, because the cached file's local path is what gets shared.
     */
    private String mCoverPic;

    /**
     * Recreated on each share() call; the share handlers in onClick and shareToWeibo dismiss it,
     * so they rely on share() having opened it first.
     */
    private PopupWindow mSharePopup;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the list's header views, so the header count is subtracted to index
        // mData; with one header, tapping position 1 reads mData[0].
        final Comment comment = mData.get(position - mXlistview.getHeaderViewsCount());
        if (comment != null && mListener != null) {
            // Embedded under a record, the record's own comment box answers it.
            mListener.replyComment(comment);
        } else if (comment != null) {
            // Remembering the tapped comment makes the next send a reply to it; it is cleared
            // after a successful send, so later comments are top-level again.
            mReplayComment = comment;
            mEditText.setHint(getResources().getString(R.string.reply_comment, comment.getNickname()));
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            AppUtils.showSoftInput2(mWeakActivity.get(), mEditText);
        }
    }

    /**
     * Runs as the share-start callback and is also called directly from the QZone button; nothing
     * happens unless the cover image is in the disk cache.
     */
    @Override
    public void onStart(int arg0) {
        if (TextUtils.isEmpty(mCoverPic) || ImageLoader.getInstance().getDiskCache().get(mCoverPic) == null) {
            return;
        }
        String targetUrl;
        String title;

        if (mBusiness.equals(BusinessType.NEWS.getDesc())) {
            targetUrl = mNewsDetail.getShareUrl();
            title = mNewsDetail.getTitle();
        } else {
            targetUrl = mActivityDetail.getShareUrl();
            title = mActivityDetail.getActivityName();
        }

        // Code 1 shares to WeChat with the last flag false and code 2 with it true; any other
        // code, such as the Integer.MAX_VALUE passed by the QZone button, falls through to the QQ
        // Zone share.
        if (arg0 == 1) {
            mWeChatService.shareWebpage(targetUrl, title, "", "file://" +
                    ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath(), false);
        } else if (arg0 == 2) {
            mWeChatService.shareWebpage(targetUrl, title, "", "file://" +
                    ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath(), true);
        } else {
            new DialogBuilder2(mWeakActivity.get());
            final Bundle bundle = new Bundle();
            final ArrayList<String> list = new ArrayList<String>();
            // The Qzone share takes the cover as a local file path inside a one-element list,
            // alongside the title and target URL.
            list.add(ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath());
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("targetUrl", targetUrl);
            bundle.putStringArrayList("imageUrl", list);
            mQQService.doShareToQzone(bundle, mWeakActivity.get(), new IUiListener() {
                @Override
                public void onError(UiError arg0) {
                }

                @Override
                public void onComplete(Object arg0) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    public void onFinished(int arg0) {
        // Closes the progress dialog that onClick opens before a WeChat share.
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment also closes any share progress dialog still open.
        dismissDialog();
    }

    /**
     * 设置评论数据回调.
     */
    public void setIHandleCommentListener(CommentListener iHandleCommentListener) {
        this.mListener = iHandleCommentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.comment__layout_fragment, null);
        return mRootView;
    }

    @Override
    protected void initView() {

        mCommentLayout = mRootView.findViewById(R.id.comment_layout);
        mOriginalLayout = mRootView.findViewById(R.id.original_layout);

        mCommentLayout.setVisibility(View.GONE);
        mOriginalLayout.setVisibility(View.VISIBLE);

        initPageView(new CommentAdapter(mWeakActivity.get()));

        mXlistview.setOnItemClickListener(this);

        mEditText = (EditText) mRootView.findViewById(R.id.comment_edittext);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME send action posts a comment; returning false leaves the editor's
                // default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                }

                return false;
            }
        });


        mXlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a touch scroll or a fling discards the draft, hides the keyboard and
                // restores the default hint.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    commentDone();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mFavoriteImag = (ImageView) mRootView.findViewById(R.id.favorite_imageview);

        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives the entity with its
                // updated counts and favorite status.
                setFinishData();
                ((BaseActivity) mWeakActivity.get()).finish();
                ((BaseActivity) mWeakActivity.get()).overridePendingTransition(0, R.anim.alpha_out_from_top);
            }
        });

        mTopTitleView.setDivideGone();
    }

    /**
     * 发送评论.
     */
    private void sendComment() {
        final String content = mEditText.getText().toString();

        if (!TextUtils.isEmpty(content)) {
            final CommentAddRequest request = new CommentAddRequest();

            // Uses the same business type and id as fetchComment, so the new comment lands in the
            // list being shown.
            request.setItem(mBusiness);

            request.setItemId(mBusinessId);
            request.setContent(content);

            // A reply carries the target comment's id and author; zero for both marks a top-level
            // comment, which the adapter shows without the reply prefix.
            if (mReplayComment != null) {
                request.setParentId(mReplayComment.getCommentId());
                request.setToUserId(mReplayComment.getUserId());
            } else {
                request.setParentId(0);
                request.setToUserId(0);
            }

            // excute sends the request and parses the body as SimpleData; success and failure come
            // back through this UICallbackListener.
            mCommonService.excute(request, new TypeToken<SimpleData>() {
            }, new UICallbackListener(mWeakActivity.get()) {
                @Override
                public void handleSuccess(Object t) {
                    onResult((SimpleData) t);
                }

                public void onResult(SimpleData response) {
                    commentDone();
                    // Clearing the reply target here means the next send is top-level unless
                    // another comment is tapped.
                    mReplayComment = null;
                    final DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
                    builder.setToastStyle(ToastStyle.SUCCESS);
                    builder.setMessage(R.string.comment_success);
                    builder.create().show();

                    // Reloads from the first page so the new comment shows up.
                    mStart = 0;
                    fetchComment();
                }

                @Override
                public void handleError(ErrorCode errorCode) {
                    defaultHandleError(errorCode, request.getErrorRes());
                }
            });
        } else {
            // Empty input sends nothing and shows the comm_null message instead.
            final DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
            builder.setMessage(R.string.comm_null);
            builder.create().show();
        }
    }

    /**
     * 评论结束.
     */
    private void commentDone() {
        // Shared by a successful send and by scrolling; it resets the input text, keyboard and
        // hint but leaves mReplayComment as it is.
        mEditText.getEditableText().clear();
        AppUtils.hideSoftInputFromActivity(mWeakActivity.get());
        mEditText.setHint(getResources().getString(R.string.say_something));
    }

    @Override
    protected void initData() {

        mWeChatService = ServiceManager.getInstance().getService(WeChatService.class);
        // With the fragment as the WeChat service's listener, onStart and onFinished receive that
        // service's share callbacks.
        mWeChatService.setListener(this);
        mQQService = ServiceManager.getInstance().getService(QQService.class);

        mBusinessId = getArguments().getInt("business_id", -1);
        mBusiness = getArguments().getString("business");

        // Picks which entity to read from "business_entity"; any type other than NEWS is treated
        // as an activity.
        if (mBusiness.equals(BusinessType.NEWS.getDesc())) {
            mNewsDetail = (NewsDetail) getArguments().getSerializable("business_entity");
        } else {
            mActivityDetail = (ActivityDetail) getArguments().getSerializable("business_entity");
        }

        mCoverPic = getArguments().getString("cover_pic");

        // Draws the favorite icon from the entity's stored status, using mFavoriteImag found in
        // initView.
        setFavorite();
        fetchComment();
    }

    /**
     * 获取评论.
     */
    private void fetchComment() {

        final CommentLstReq request = new CommentLstReq();
        request.setItem(mBusiness);
        request.setItemId(mBusinessId);
        // mStart is the offset of the first comment to request: 0 for the first page, or the
        // number of rows already loaded when paging on.
        request.setStart(mStart);

        mCommonService.excute(request, new TypeToken<Data<CommentLstResp>>() {
        }, new UICallbackListener(mWeakActivity.get()) {
            @Override
            public void handleSuccess(Object t) {
                handleData((Data<CommentLstResp>) t);
            }

            public void handleData(Data<CommentLstResp> response) {

                // A success response is expected to carry data; getData() is read without a null
                // check.
                final List<Comment> list = response.getData().getList();
                final int hasNext = response.getData().getHasNext();

                // A fresh first page replaces the old rows; an empty one clears them.
                if (mStart == 0) {
                    mData.clear();
                }
                // A null or empty page adds nothing, so a load-more that returns no rows leaves
                // the list as it was.
                if (list != null && list.size() > 0) {
                    mData.addAll(list);
                }

                // The server's hasNext value is handed to the base class, which manages paging
                // from it.
                dealWithPage(hasNext);

                // Writing the server total into the entity keeps the count returned by
                // setFinishData current, including right after a send.
                if (mNewsDetail != null) {
                    mNewsDetail.setCommentNum(response.getData().getTotal());
                } else if (mActivityDetail != null) {
                    mActivityDetail.setCommentNum(response.getData().getTotal());
                }
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                // Stops the list's loading state so a failed refresh or load-more does not leave
                // it spinning.
                mXlistview.stopLoad();
                defaultHandleError(errorCode, request.getErrorRes());
            }
        });
    }

    @Override
    public void onRefresh() {
        mStart = 0;
        fetchComment();
    }

    @Override
    public void onLoadMore() {
        // The offset equals the rows already loaded; after 20 comments, the next request starts at
        // 20.
        mStart = mData.size();
        fetchComment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_layout:
                collect();
                break;
            case R.id.share_layout:
                share();
                break;
            case R.id.original_layout:
                AppUtils.hideSoftInputFromActivity(mWeakActivity.get());
                setFinishData();
                mWeakActivity.get().finish();
                mWeakActivity.get().overridePendingTransition(0, R.anim.alpha_out_from_top);
                break;
            case R.id.share_friend_imageview:
                // The WeChat observer is registered at most once; the flag also tells onDestroy
                // whether there is anything to unregister.
                if (!mWxRegister) {
                    registerWxShareObserver();
                    mWxRegister = true;
                }
                // The progress dialog opened here is closed by onFinished or by onResume.
                showDialog();
                mSharePopup.dismiss();
                mWeChatService.setShareTypeToFriend();
                mWeChatService.checkSupport();
                break;
            case R.id.share_timeline_imageview:
                if (!mWxRegister) {
                    registerWxShareObserver();
                    mWxRegister = true;
                }
                showDialog();
                mSharePopup.dismiss();
                mWeChatService.setShareTypeTimeLine();
                mWeChatService.checkSupport();
                break;
            case R.id.share_weibo_imageview:
                if (!mWbRegister) {
                    registerWbReceiver();
                    mWbRegister = true;
                }
                shareToWeibo();
                break;
            case R.id.qzone_layout:
                mSharePopup.dismiss();
                // Integer.MAX_VALUE is neither 1 nor 2, so onStart takes its QQ Zone branch.
                onStart(Integer.MAX_VALUE);
                break;
            default:
                break;
        }
    }


    /**
     * 跳转到分享微博页面.
     */
    private void shareToWeibo() {
        mSharePopup.dismiss();
        // The popup is closed first, so a missing cover image ends the share silently with the
        // popup gone.
        if (TextUtils.isEmpty(mCoverPic) || ImageLoader.getInstance().getDiskCache().get(mCoverPic) == null) {
            return;
        }

        final Intent intent = new Intent(mWeakActivity.get(), WeiboShareActivity.class);
        intent.putExtra("share_type", ShareType.WEBPAGE);

        if (mBusiness.equals(BusinessType.NEWS.getDesc())) {
            intent.putExtra("share_url", mNewsDetail.getShareUrl());
            intent.putExtra("share_text", mNewsDetail.getTitle());
        } else {
            // Activities pass their mobile URL to Weibo, while onStart shares an activity's share
            // URL.
            intent.putExtra("share_url", mActivityDetail.getMobileUrl());
            intent.putExtra("share_text", mActivityDetail.getActivityName());
        }

        intent.putExtra("share",
                ImageLoader.getInstance().getDiskCache().get(mCoverPic).getAbsolutePath());

        mWeakActivity.get().startActivity(intent);
        mWeakActivity.get().overridePendingTransition(-1, -1);
    }

    /**
     * 分享.
     */
    private void share() {
        // Builds a new share panel each time, with the save option hidden and QQ Zone shown; the
        // icons route their clicks to this fragment's onClick.
        final View view = LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.share_layout, null);

        view.findViewById(R.id.share_timeline_imageview).setOnClickListener(this);
        view.findViewById(R.id.share_weibo_imageview).setOnClickListener(this);
        view.findViewById(R.id.share_friend_imageview).setOnClickListener(this);
        view.findViewById(R.id.save_layout).setVisibility(View.GONE);
        view.findViewById(R.id.qzone_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.qzone_layout).setOnClickListener(this);

        mSharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mSharePopup.setTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions.
        mSharePopup.setBackgroundDrawable(new BitmapDrawable());
        mSharePopup.setOutsideTouchable(true);
        mSharePopup.showAtLocation((View) mRootView.findViewById(R.id.bottom_layout), Gravity.BOTTOM, 0, 0);
        // The mask shown behind the popup is hidden again by the dismiss listener, whichever way
        // the popup closes.
        mRootView.findViewById(R.id.mask_view).setVisibility(View.VISIBLE);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSharePopup.dismiss();
            }
        });

        mSharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mRootView.findViewById(R.id.mask_view).setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置返回数据.
     */
    private void setFinishData() {

        // Result code 1 carries the business type and the entity as updated here, under the same
        // keys used for the incoming arguments.
        final Intent intent = new Intent();

        intent.putExtra("business", mBusiness);

        if (mBusiness.equals(BusinessType.NEWS.getDesc())) {
            intent.putExtra("business_entity", mNewsDetail);
        } else {
            intent.putExtra("business_entity", mActivityDetail);
        }

        mWeakActivity.get().setResult(1, intent);
    }

    /**
     * 收藏 资讯或活动.
     */
    private void collect() {
        // Requests the opposite of the current favorite status: 0 becomes 1, any other value
        // becomes 0.
        final FavoriteSaveRequest request = new FavoriteSaveRequest();
        // A null mNewsDetail sends the request as an activity favorite and reads mActivityDetail.
        if (mNewsDetail != null) {
            request.setItem(BusinessType.NEWS.getDesc());
            if (mNewsDetail.getFavoriteStatus() == 0) {
                request.setFavorite(1);
            } else {
                request.setFavorite(0);
            }
        } else {
            request.setItem(BusinessType.ACTIVITY.getDesc());
            if (mActivityDetail.getFavoriteStatus() == 0) {
                request.setFavorite(1);
            } else {
                request.setFavorite(0);
            }
        }
        request.setItemId(mBusinessId);

        mCommonService.excute(request, new TypeToken<SimpleData>() {
        }, new UICallbackListener(mWeakActivity.get()) {
            @Override
            public void handleSuccess(Object t) {
                onResult((SimpleData) t);
            }

            public void onResult(SimpleData response) {
                // The local status flips only after the server accepts, using the same rule as the
                // request, and setFavorite then redraws the icon to match.
                if (mNewsDetail != null) {
                    if (mNewsDetail.getFavoriteStatus() == 0) {
                        mNewsDetail.setFavoriteStatus(1);
                        final DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
                        builder.setMessage(R.string.collected);
                        builder.setToastStyle(ToastStyle.SUCCESS);
                        builder.create().show();
                    } else {
                        mNewsDetail.setFavoriteStatus(0);
                        final DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
                        builder.setMessage(R.string.canceled);
                        builder.setToastStyle(ToastStyle.SUCCESS);
                        builder.create().show();
                    }
                } else {
                    if (mActivityDetail.getFavoriteStatus() == 0) {
                        mActivityDetail.setFavoriteStatus(1);
                        final DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
                        builder.setMessage(R.string.collected);
                        builder.setToastStyle(ToastStyle.SUCCESS);
                        builder.create().show();
                    } else {
                        mActivityDetail.setFavoriteStatus(0);
                        final DialogBuilder2 builder = new DialogBuilder2(mWeakActivity.get());
                        builder.setMessage(R.string.canceled);
                        builder.setToastStyle(ToastStyle.SUCCESS);
                        builder.create().show();
                    }
                }

                setFavorite();
            }

            @Override
            public void handleError(ErrorCode errorCode) {
                defaultHandleError(errorCode, request.getErrorRes());
            }
        });
    }

    /**
     * Status 0 shows circle_collection_a and any other value circle_collection_b; with neither
     * entity set the icon is left unchanged.
     */
    private void setFavorite() {
        if (mNewsDetail != null) {
            if (mNewsDetail.getFavoriteStatus() == 0) {
                mFavoriteImag.setImageResource(R.drawable.circle_collection_a);
            } else {
                mFavoriteImag.setImageResource(R.drawable.circle_collection_b);
            }
        } else if (mActivityDetail != null) {
            if (mActivityDetail.getFavoriteStatus() == 0) {
                mFavoriteImag.setImageResource(R.drawable.circle_collection_a);
            } else {
                mFavoriteImag.setImageResource(R.drawable.circle_collection_b);
            }
        }
    }

    /**
     * Same exit as the top bar's left button: the result is set, then the activity finishes with
     * the alpha_out_from_top animation.
     */
    public void onBackPressed() {
        setFinishData();
        mWeakActivity.get().finish();
        mWeakActivity.get().overridePendingTransition(0, R.anim.alpha_out_from_top);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flags set in onClick ensure only the observers and receivers that were actually
        // registered get unregistered.
        if (mWbRegister) {
            unRegisterWbReceiver();
        }
        if (mWxRegister) {
            unregisterWxShareObserver();
        }
    }
}
