/*
 * Shows a paged list of recommendations under three header views: an ad banner flipper, a row of
 * category shortcuts and a strip of live users. onCreateView inflates the root and the headers,
 * initView attaches the headers to the list, and initData sends the home request and starts a
 * single-thread scheduler that posts a banner advance to the UI thread every five seconds. A fling
 * on the banner cancels that schedule and slides by hand, and the end of each slide's animation
 * schedules it again if it was cancelled, then updates the banner title and indicator bars. Taps
 * on list rows or banner images open news or activity detail screens. onDestroy shuts down both
 * executors.
 */
package com.valrario.bike.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.component.view.ViewFlipperForListview;
import com.valrario.bike.service.base.listener.UICallbackListener;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.request.home.HomeV3DataRequest;
import com.valrario.bike.transport.http.model.response.base.code.ErrorCode;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.home.Ad;
import com.valrario.bike.transport.http.model.response.home.Live;
import com.valrario.bike.transport.http.model.response.home.NewHomeV3Data;
import com.valrario.bike.transport.http.model.response.home.Recommend;
import com.valrario.bike.ui.base.fragment.BasePageFragment;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends BasePageFragment<Recommend> implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Header inflated in onCreateView that holds the flipper, the title text and the indicator
     * row. It becomes the first header that initView adds to the list.
     */
    private View mHeadAdBanner;
    private View mHeadLiveOther;
    private View mHeadCategory;
    /**
     * Pinned category bar in the root layout. Only the scroll listener in initView changes its
     * visibility.
     */
    private View mCategoryLayout;
    /**
     * Holds one ImageView per Ad, and each view's tag is its Ad. The tap handler and both slide
     * methods read that tag to get the title and the target.
     */
    private ViewFlipperForListview mFlipper;
    /**
     * Holds one bar per flipper child at the same index. setIndicatorLine indexes into it using
     * the flipper's child count, so the two counts must match.
     */
    private LinearLayout mIndicatorLayout;
    private TextView mBannerName;

    private HorizontalScrollView mScrollView;
    private TextView mLiveNumTv;
    private LinearLayout mLiveLayout;
    private LinearLayout mActivityLayout;
    private LinearLayout mMapLayout;
    private LinearLayout mNewsLayout;

    /**
     * Inactive bars are white at alpha 102 of 255, about 40% opacity. The current bar below uses
     * full opacity.
     */
    private static final int INDICATOR_COLOR = Color.argb(102, 0xFF, 0xFF, 0xFF);
    private static final int CUR_INDICATOR_COLOR = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);

    /**
     * Sorts touches on the flipper into taps, which open the shown ad, and flings, which slide the
     * banner.
     */
    private GestureDetector mDetector;
    
    /**
     * Handle to the current auto-slide schedule. A fling cancels it, and the next slide's
     * animation end replaces it with a new schedule, so only the latest handle is ever checked.
     */
    private ScheduledFuture<?> mFuture;

    /**
     * Advances the banner to the next item on the UI thread.
     */
    public class AutoSlideTask implements Runnable {

        @Override
        public void run() {
            // The task runs on the scheduler thread, and view changes must happen on the UI
            // thread, so it posts the slide through mHandler.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    slideToLeft();
                }
                
            });
        }
        
    }

    /**
     * A single thread, so at most one auto-slide task runs at a time. onDestroy shuts it down.
     */
    private ScheduledExecutorService mService;
    /**
     * Fixed pool of five threads, created in initData and shut down in onDestroy.
     */
    ExecutorService mThreadPool;

    @Override
    public void onClick(View view) {

        Intent intent = new Intent();

        switch (view.getId()) {
        // Only the map shortcut has a case, and it shows a toast. Clicks on the other two
        // registered shortcuts reach the default branch and do nothing here.
        case R.id.ride_map_layout:
            Toast.makeText(mWeakActivity.get(), "敬请期待 ", Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List positions include header views. With three headers, position 3 maps to mData index
        // 0. Taps on headers or beyond the data return before any lookup.
        int index = position - mXlistview.getHeaderViewsCount();
        if (index < 0 || index >= mData.size()) {
            return;
        }
        Recommend data = mData.get(index);
        Intent intent = new Intent();
        // The item type string is compared with the BusinessType descriptors, and the match picks
        // the detail screen and the extra key that carries the item id.
        if (data.getItemType().equals(BusinessType.NEWS.getDesc())) {
            intent.setClass(mWeakActivity.get(), NewsDetailActivity.class);
            intent.putExtra("news_id", data.getItemId());

        } else if (data.getItemType().equals(BusinessType.ACTIVITY.getDesc())) {
            intent.setClass(mWeakActivity.get(), ActivityDetailActivity.class);
            intent.putExtra("activity_id", data.getItemId());

        }
        startActivityFromFragment(intent);
    }

    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The headers are inflated without a parent and kept in fields. initView and initHeader
        // depend on this having run, because they attach these views and search inside them.
        mRootView = inflater.inflate(R.layout.home_layout_fragment, null);
        mHeadAdBanner = inflater.inflate(R.layout.home_header_adbanner, null);
        mHeadCategory = inflater.inflate(R.layout.home__head_category, null);
        mHeadLiveOther = inflater.inflate(R.layout.home_head_live_other, null);
        return mRootView;
    }

    @Override
    protected void initView() {

        mCategoryLayout = mRootView.findViewById(R.id.category_layout);
        // initPageView receives the adapter, and mXlistview is used only after this call.
        initPageView(new HomeDataAdapter(mWeakActivity.get()));
        
        // The order of these calls fixes the header order: banner, then categories, then live
        // strip. getHeaderViewsCount in onItemClick counts them.
        mXlistview.addHeaderView(mHeadAdBanner);
        mXlistview.addHeaderView(mHeadCategory);
        mXlistview.addHeaderView(mHeadLiveOther);
        mXlistview.setPullLoadEnable(true);
        mXlistview.setPullRefreshEnable(true);
        mXlistview.setOnItemClickListener(this);
        mXlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Show the pinned category bar once the list has scrolled past the first headers
                if (firstVisibleItem >= 2) {
                    mCategoryLayout.setVisibility(View.VISIBLE);
                } else {
                    mCategoryLayout.setVisibility(View.GONE);
                }
            }
        });
        
        // Looks up the widgets inside the three detached headers and wires the shortcut clicks.
        // The headers only need to exist, not be on screen.
        initHeader();
    }
    
    private void initHeader() {
        
        mFlipper = (ViewFlipperForListview)mHeadAdBanner.findViewById(R.id.banner_flipper);
        mBannerName = (TextView)mHeadAdBanner.findViewById(R.id.banner_name_textview);
        mIndicatorLayout = (LinearLayout)mHeadAdBanner.findViewById(R.id.indicator_layout);

        mScrollView = (HorizontalScrollView)mHeadLiveOther.findViewById(R.id.live_scrollview);
        mLiveLayout = (LinearLayout)mHeadLiveOther.findViewById(R.id.live_detail_layout);
        mLiveNumTv = (TextView)mHeadLiveOther.findViewById(R.id.live_num_textview);

        mActivityLayout = (LinearLayout)mHeadCategory.findViewById(R.id.activities_layout);
        mMapLayout = (LinearLayout)mHeadCategory.findViewById(R.id.ride_map_layout);
        mNewsLayout = (LinearLayout)mHeadCategory.findViewById(R.id.news_layout);

        // All three shortcuts share this fragment's onClick, which tells them apart by view id.
        mActivityLayout.setOnClickListener(this);
        mMapLayout.setOnClickListener(this);
        mNewsLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        
        // initHandler is called before the scheduling below, and the scheduled task posts through
        // mHandler.
        initHandler();
        fetchHomeData();
        mThreadPool = Executors.newFixedThreadPool(5);
        
        mService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes one second after start and then one every five seconds. A
        // fixed-rate schedule measures the period from each start time, not from the end of the
        // previous run.
        mFuture = mService.scheduleAtFixedRate(new AutoSlideTask(),
                1, 5, TimeUnit.SECONDS);

        mDetector = new GestureDetector(mWeakActivity.get(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                
                // The tap opens the ad on display. With no children the current view is null, and
                // the tap is ignored.
                ImageView view = (ImageView) mFlipper.getCurrentView();
                if (view == null) {
                    return false;
                }
                // The tag is the Ad stored by initAdBanner.
                Ad ad = (Ad)view.getTag();
                
                Intent intent = new Intent();
                if (ad.getItemType().equals(BusinessType.NEWS.getDesc())) {
                    intent.setClass(mWeakActivity.get(), NewsDetailActivity.class);
                    intent.putExtra("news_id", ad.getItemId());

                } else if (ad.getItemType().equals(BusinessType.ACTIVITY.getDesc())) {
                    intent.setClass(mWeakActivity.get(), ActivityDetailActivity.class);
                    intent.putExtra("activity_id", ad.getItemId());

                }
                // When the ad type matches neither news nor activity, the intent has no component
                // and nothing starts.
                if (intent.getComponent() != null) {
                    startActivity(intent);
                }
                
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
            
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
                // The horizontal travel must exceed 100 px. For example, a swipe from x=400 to
                // x=250 gives 150, so it shows the next ad, and one from 250 to 400 gives -150, so
                // it shows the previous ad. Cancelling first keeps the timer from sliding during
                // the manual slide, and the animation end reschedules it.
                if (e1.getX() - e2.getX() > 100) {
                    mFuture.cancel(true);
                    slideToLeft();
                } else if (e1.getX() - e2.getX() < -100) {
                    mFuture.cancel(true);
                    slideToRight();
                } else {
                    // Short flings are not consumed.
                    return false;
                }
                return true;
            }


            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event lets the detector receive the rest of the
                // gesture, which it needs to report taps and flings.
                return true;
            }
        });

        mFlipper.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result becomes the touch result, so the flipper consumes a
                // gesture only when the detector handles it.
                return mDetector.onTouchEvent(event);
            }
            
        });
    }
    
    private void slideToLeft() {

        // Animations are reloaded on every slide, because slideToRight swaps in its own pair and
        // then sets the left pair again.
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(mWeakActivity.get(), R.anim.push_left_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mWeakActivity.get(), R.anim.push_left_out));
        mFlipper.showNext();                  //切换Item
        // The listener is attached right after showNext on the UI thread. The animation plays over
        // later frames, so its end callback still arrives.
        mFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {

                // Only a fling cancels the future, so after an automatic slide it keeps running.
                // After a manual slide a fresh schedule starts with a one-second delay.
                if(mFuture.isCancelled()){
                    mFuture = mService.scheduleAtFixedRate(new AutoSlideTask(),
                            1, 5, TimeUnit.SECONDS);
                }
                // The title and indicator are updated at the end of the animation from the child
                // now on display.
                mBannerName.setText(((Ad)mFlipper.getCurrentView().getTag()).getTitle());
                setIndicatorLine(mFlipper.getDisplayedChild());
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
            
        });
    }
    
    private void slideToRight() {

        mFlipper.setInAnimation(AnimationUtils.loadAnimation(mWeakActivity.get(), R.anim.push_right_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mWeakActivity.get(), R.anim.push_right_out));
        
        // Steps back one ad, and the listener below does the same follow-up work as slideToLeft.
        mFlipper.showPrevious();                  //切换Item
        mFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {

                if(mFuture.isCancelled()){
                    mFuture = mService.scheduleAtFixedRate(new AutoSlideTask(),
                            1, 5, TimeUnit.SECONDS);
                }
                mBannerName.setText(((Ad)mFlipper.getCurrentView().getTag()).getTitle());
                setIndicatorLine(mFlipper.getDisplayedChild());
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
            
        });
        // Sets the left-pushing pair on the flipper again right after this right slide is started.
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(mWeakActivity.get(), R.anim.push_left_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mWeakActivity.get(), R.anim.push_left_out));
    }

    private void setIndicatorLine(int curIndex) {

        // Walks every flipper child and colours the indicator bar at the same index. For example,
        // with three ads and curIndex 1, bar 1 turns opaque white and bars 0 and 2 turn
        // translucent.
        int size = mFlipper.getChildCount();
        for (int i = 0; i < size; i++) {
            if (i == curIndex) {
                mIndicatorLayout.getChildAt(i).setBackgroundColor(CUR_INDICATOR_COLOR);
            } else {
                mIndicatorLayout.getChildAt(i).setBackgroundColor(INDICATOR_COLOR);
            }
        }
    }
    
    /**
     * 获取列表数据
     */
    private void fetchHomeData() {
        HomeV3DataRequest request = new HomeV3DataRequest();
        // Asks for ten entries for today's date.
        request.setNum(10);
        request.setDate(DateUtils.todayDate());

        // The TypeToken keeps the generic response type at run time so the body can be parsed into
        // Data<ArrayData<NewHomeV3Data>>. Callbacks are tied to the fragment held in
        // mWeakFragment.
        mCommonService.excute(request, new TypeToken<Data<ArrayData<NewHomeV3Data>>>() {}, new UICallbackListener(mWeakFragment.get()) {

            @Override
            public void handleSuccess(Object t) {
                // This unchecked cast holds only because the result was parsed with the TypeToken
                // above.
                onDataLoaded((Data<ArrayData<NewHomeV3Data>>)t);
            }

            public void onDataLoaded(Data<ArrayData<NewHomeV3Data>> response) {

            }

            @Override
            public void handleError(ErrorCode errorCode) {

            }
        });
        
    }
    
    private void initLive(ArrayList<Live> lives) {
        // Builds one vertical column per live user, with the avatar above the nickname, and
        // inserts it at index i in mLiveLayout in list order.
        int liveNum = lives.size();

        for (int i = 0; i < liveNum; i++) {
            final Live live = lives.get(i);
            
            LinearLayout liveHeader = new LinearLayout(mWeakActivity.get());
            liveHeader.setId(i);
            liveHeader.setTag(lives.get(i));
            liveHeader.setOrientation(LinearLayout.VERTICAL);
            liveHeader.setGravity(Gravity.CENTER);
            
            liveHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // live is final so the click handler can read the nickname of its own entry.
                    Toast.makeText(mWeakActivity.get(), live.getNickname() + " living", Toast.LENGTH_SHORT).show();
                }
            });

            ImageView avaterImageView = new ImageView(mWeakActivity.get());
            setImage(live.getPic(), avaterImageView, mHeadOption);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.head_size_live),
                    getResources().getDimensionPixelSize(R.dimen.head_size_live));
            liveHeader.addView(avaterImageView, params);
            
            TextView nameTextView = new TextView(mWeakActivity.get());
            nameTextView.setTextColor(Color.argb(0xFF, 0x24, 0x26, 0x28));
            // getDimensionPixelSize already returns pixels, so the size is set in px units to
            // avoid scaling it a second time.
            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.medium_small_text_size));
            nameTextView.setText(live.getNickname());
            
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top margin separates the name from the avatar.
            params2.setMargins(0, getResources().getDimensionPixelSize(R.dimen.live_name_margin), 0, 0);
            liveHeader.addView(nameTextView, params2);
            
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every column gets the same left and right margin, so neighbouring columns are two
            // margins apart.
            params3.setMargins(getResources().getDimensionPixelSize(R.dimen.live_layout_margin), 
                            0, 
                            getResources().getDimensionPixelSize(R.dimen.live_layout_margin), 
                            0);
            
            mLiveLayout.addView(liveHeader, i, params3);
        }
    }
    
    private void initAdBanner(ArrayList<Ad> adList) {

        // A null or empty list adds no banners and no indicator bars.
        if (null != adList && adList.size() > 0) {

            int bannerNum = adList.size();
            ImageView imageView = null;
            Ad ad = null;
            
            for (int i = 0; i < bannerNum; i++) {
                
                imageView = new ImageView(mWeakActivity.get());

                ad = adList.get(i);
                setImage(ad.getAdImg(), imageView, mBgOprion);

                // The tag is read later by the tap handler and by both slide methods.
                imageView.setTag(ad);

                imageView.setId(i);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The image is inserted at index i, which keeps each banner aligned with the
                // indicator bar added below at the same index.
                mFlipper.addView(imageView, i);
                
                View view = new View(mWeakActivity.get());
                view.setId(i);
                view.setBackgroundColor(INDICATOR_COLOR);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.indicator_width),
                        getResources().getDimensionPixelSize(R.dimen.indicator_height));

                // The first bar has no left margin, and each later bar is offset by
                // indicator_line_margin.
                if (i != 0) {
                    params.setMargins(getResources().getDimensionPixelSize(R.dimen.indicator_line_margin), 
                            0, 0, 0);
                }
                mIndicatorLayout.addView(view, i, params);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh resets mStart to 0, and a load-more sets it to the number of items already
        // held, for example 20 after two pages of ten.
        mStart = 0;
        fetchHomeData();
    }

    @Override
    public void onLoadMore() {
        mStart = mData.size();
        fetchHomeData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            // shutdownNow cancels the pending slide schedule, so no new advances are queued after
            // the fragment is destroyed.
            mService.shutdownNow();
        }
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
        }
    }

}
