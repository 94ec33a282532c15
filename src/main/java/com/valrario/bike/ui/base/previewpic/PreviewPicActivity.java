/*
 * Shows a swipeable full-screen gallery of images whose URLs come in the launching intent,
 * starting at a chosen index. onCreate builds a pager whose adapter makes one detail fragment per
 * URL. A page-change listener keeps the title counter, pagerPosition and curUrl in step with the
 * visible page. All fragments share one bitmap list owned by the adapter and indexed by page
 * position. The image loader's memory cache is cleared on entry and again on destroy.
 */
package com.valrario.bike.ui.base.previewpic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrario.bike.R;
import com.valrario.bike.component.view.PopupWindowsView;
import com.valrario.bike.component.view.gallery.HackyViewPager;
import com.valrario.bike.component.view.toptitle.TopTitleView;
import com.valrario.bike.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PreviewPicActivity extends BaseActivity {
    private static final String TAG = "PreviewPicActivity";

    public static final String EXTRA_IMAGE_URLS = "WebViewImageUrls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String STATE_POSITION = "STATE_POSITION";
    PopupWindowsView picChoicePopWindow;
    private HackyViewPager mPager;
    private int pagerPosition = 0;
    private TopTitleView mTopTitleView;
    private List<String> urls;
    private String curUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_pic_activity);
        ImageLoader.getInstance().clearMemoryCache();

        setSwipeEnable(false);// 不滑动退出
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        // The URL list extra must be present and the index must lie inside it, otherwise this
        // lookup throws before any view is set up.
        curUrl = urls.get(pagerPosition);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(),urls);
        mPager.setAdapter(adapter);

        // The indicator is one-based: index 2 in a list of 5 URLs formats the title with 3 and 5.
        CharSequence text = getString(R.string.viewpager_indicator,
                pagerPosition + 1, mPager.getAdapter().getCount());
        mTopTitleView = (TopTitleView) findViewById(R.id.top_title_view);
        mTopTitleView.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mTopTitleView.setTitle(text.toString());

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                CharSequence text = getString(R.string.viewpager_indicator,
                        arg0 + 1, mPager.getAdapter().getCount());
                mTopTitleView.setTitle(text.toString());
                pagerPosition = arg0;
                // curUrl follows the selected page, so it names the image now on screen.
                curUrl = urls.get(pagerPosition);
            }
        });
        // Moves the pager to the requested start page; the title for that page was already set
        // above.
        mPager.setCurrentItem(pagerPosition);
        mTopTitleView.setDivideGone();
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public List<String> urls;
        public ArrayList<Bitmap> bitmaps;

        public ImagePagerAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            this.urls = urls;
            // The list is pre-filled with one null per URL, so it has a slot for every page index
            // that getItem hands to a fragment.
            bitmaps = new ArrayList<Bitmap>();
            for (int i = 0; i < getCount(); i++) {
                bitmaps.add(null);
            }
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            ImageDetailFragment detailFragment = ImageDetailFragment.newInstance(urls.get(position));
            detailFragment.setRetainInstance(true);
            // Every fragment receives the same list along with its own page index, so bitmaps are
            // kept per position in one shared place.
            detailFragment.mImgList = bitmaps;
            detailFragment.mIndex = position;
            return detailFragment;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the current page is saved, under STATE_POSITION.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().getMemoryCache().clear();
    }
}
