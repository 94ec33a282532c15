/*
 * Shows one day of rides: a header with the day's distance, duration and calories, and a list of
 * ride segments, all taken from the BikeData passed in the fragment arguments under "data".
 * initView finds the header totals view and sets up the list with the inner segment adapter, then
 * initData fills the header and hands the segment list to that adapter. The user id from
 * BikeDataActivity decides how each row labels its time, and whether tapping a row opens
 * RecordDoneActivity with that segment and the day's date.
 */
package com.valrario.bike.ui.data.fragment.info.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.response.bike.data.BikeData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.data.BikeSegment;
import com.valrario.bike.ui.base.adapter.DefaultAdapter;
import com.valrario.bike.ui.base.fragment.BasePageFragment;
import com.valrario.bike.ui.data.BikeDataActivity;
import com.valrario.bike.ui.data.view.BikeDataInfoLayout;
import com.valrario.bike.ui.stopwatch.gps.RecordDoneActivity;

import java.util.ArrayList;

public class BikeDataByDayDetailFragment extends BasePageFragment<BikeSegment>
        implements AdapterView.OnItemClickListener {

    private BikeDataInfoLayout mTotalInfoView;
    private int mUserId;
    private BikeDayInfo mDayInfo;
    private String mDay;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.bike_data_sub_layout_fragment, container, false);
        // The header is inflated without a parent; its totals view is looked up later in initView.
        mHeader = inflater.inflate(R.layout.bike_data_header, null);
        return mRootView;
    }

    @Override
    protected void initView() {
        mTotalInfoView = (BikeDataInfoLayout) mHeader.findViewById(R.id.bike_data_info);
        initPageView(new BikeSegmentAdapter(mWeakActivity.get()));
        // Paging and pull-to-refresh are off because every segment arrives at once in the
        // arguments, which is also why onRefresh and onLoadMore do nothing.
        mXlistview.setPullLoadEnable(false);
        mXlistview.setPullRefreshEnable(false);
        mXlistview.setOnItemClickListener(this);
        mTopTitleView.setVisibility(View.GONE);
        mRootView.findViewById(R.id.bike_data_info_tab).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

        // Assumes the hosting activity is a BikeDataActivity; the cast throws otherwise.
        mUserId = ((BikeDataActivity) mWeakActivity.get()).getUserId();

        // Needs a BikeData stored under "data"; with no arguments or no such entry the dereference
        // below throws a NullPointerException.
        BikeData data = (BikeData) getArguments().getSerializable("data");

        mDay = data.getDate();
        mData = data.getList();
        // A null segment list becomes an empty one, so the adapter's size and item lookups still
        // work for a day with no rides.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        // 展示顶部信息
        mDayInfo = data.getInfo();

        // With no day totals the header shows zero distance, duration and calories; this step uses
        // mTotalInfoView found in initView, so initView must run before initData.
        if (mDayInfo == null) {
            mTotalInfoView.setKmValue("0");
            mTotalInfoView.setHourValue(0L);
            mTotalInfoView.setKCalValue("0");
        } else {
            mTotalInfoView.setKmValue(mDayInfo.getDistance());
            mTotalInfoView.setHourValue(mDayInfo.getTimeLen());
            mTotalInfoView.setKCalValue(mDayInfo.getCalori());
        }

        mTotalInfoView.showLeftRightImage();
        mTotalInfoView.buildDescText();
        mAdapter.bindData(mData);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only when the user id is -1 does a tap open the detail screen, and rows 0 and 1 never
        // do. The tapped position counts header views, so it is shifted by the header count to
        // index mData: with two header views, position 2 maps to segment 0.
        if (mUserId == -1 && position != 0 && position != 1) {
            uMengEvent("ride_single");
            position -= mXlistview.getHeaderViewsCount();
            BikeSegment segment = mData.get(position);
            Intent intent = new Intent(mWeakActivity.get(), RecordDoneActivity.class);
            intent.putExtra("day", mDay);
            intent.putExtra("segment", segment);
            mWeakActivity.get().startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Draws one row per segment. Inside this class mData is the field inherited from
     * DefaultAdapter, which hides the fragment's field of the same name, so rows come from the
     * list given to bindData.
     */
    public class BikeSegmentAdapter extends DefaultAdapter<BikeSegment> {

        public BikeSegmentAdapter(Context activity) {
            super(activity);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SegmentViewHolder holder;
            if (convertView == null) {
                holder = new SegmentViewHolder();
                convertView = LayoutInflater.from(mWeakActivity.get()).inflate(R.layout.bike_data_day_segment_item_layout, parent, false);
                holder.background = convertView.findViewById(R.id.bike_data_day_segment_background);
                holder.timeImage = (ImageView) convertView.findViewById(R.id.bike_data_day_segment_time_image);
                holder.kmText = (TextView) convertView.findViewById(R.id.bike_data_day_segment_km);
                holder.kcalText = (TextView) convertView.findViewById(R.id.bike_data_day_segment_kcal);
                holder.speedText = (TextView) convertView.findViewById(R.id.bike_data_day_segment_speed);
                holder.timeText = (TextView) convertView.findViewById(R.id.bike_data_day_segment_time);
                holder.abnormalImage = (ImageView) convertView.findViewById(R.id.bike_data_abnormal);
                convertView.setTag(holder);
            } else {
                holder = (SegmentViewHolder) convertView.getTag();
            }

            BikeSegment segment = mData.get(position);

            // Drops the seconds by cutting at the last colon, e.g. "08:15:30" becomes "08:15";
            // both times need at least one colon.
            String startTime = segment.getStartTime().substring(0, segment.getStartTime().lastIndexOf(":"));
            String endTime = segment.getEndTime().substring(0, segment.getEndTime().lastIndexOf(":"));
            String distance = segment.getDistance();
            String speed = segment.getAvgSpeed();
            String kcal = segment.getCalori();

            // Parsing and printing through Float normalises the text, e.g. "5" shows as "5.0" and
            // "05.20" as "5.2"; text that is not a number throws NumberFormatException.
            holder.kmText.setText(String.valueOf(Float.valueOf(distance)));
            holder.speedText.setText(String.valueOf(Float.valueOf(speed)));
            holder.kcalText.setText(String.valueOf(kcal));
            // An isValid of 0 marks the ride as abnormal; both branches set visibility so a
            // recycled row does not keep an old marker.
            if (segment.getIsValid() == 0) {
                holder.abnormalImage.setVisibility(View.VISIBLE);
            } else {
                holder.abnormalImage.setVisibility(View.GONE);
            }
            // 显示出当前时间段是上午 下午 傍晚 还是晚上
            String hour = startTime.split(":")[0];
            // Background bands by start hour: 5-10 uses the am drawable, 11-17 the pm drawable,
            // and 18-24 and 0-4 the night drawable. For "19:40" the hour is 19, so night is used.
            // An hour outside 0-24 sets nothing, and a recycled row keeps its last background.
            if (Integer.valueOf(hour) >= 5 && Integer.valueOf(hour) < 11) {
                holder.background.setBackgroundResource(R.drawable.day_am_selector);
            } else if (Integer.valueOf(hour) >= 11 && Integer.valueOf(hour) < 18) {
                holder.background.setBackgroundResource(R.drawable.day_pm_selector);
            } else if (Integer.valueOf(hour) >= 18 && Integer.valueOf(hour) <= 24) {
                holder.background.setBackgroundResource(R.drawable.day_night_selector);
            } else if (Integer.valueOf(hour) >= 0 && Integer.valueOf(hour) < 5) {
                holder.background.setBackgroundResource(R.drawable.day_night_selector);  // 凌晨--也用晚上代替
            }
            // 显示时间段
            if (mUserId != -1) {
                if (Integer.valueOf(hour) >= 0 && Integer.valueOf(hour) < 5) {
                    holder.timeText.setText(mContext.getResources().getString(R.string.before_dawn));  //凌晨
                } else if (Integer.valueOf(hour) >= 5 && Integer.valueOf(hour) < 8) {
                    holder.timeText.setText(mContext.getResources().getString(R.string.morning));  //清晨
                } else if (Integer.valueOf(hour) >= 8 && Integer.valueOf(hour) < 11) {
                    holder.timeText.setText(mContext.getResources().getString(R.string.am));  //上午
                } else if (Integer.valueOf(hour) >= 11 && Integer.valueOf(hour) < 13) {
                    holder.timeText.setText(mContext.getResources().getString(R.string.noon));  //中午
                } else if (Integer.valueOf(hour) >= 13 && Integer.valueOf(hour) < 18) {
                    holder.timeText.setText(mContext.getResources().getString(R.string.pm));  //下午
                } else if (Integer.valueOf(hour) >= 18 && Integer.valueOf(hour) < 21) {
                    holder.timeText.setText(mContext.getResources().getString(R.string.evening));  //傍晚
                } else if (Integer.valueOf(hour) >= 21 && Integer.valueOf(hour) <= 24) {
                    holder.timeText.setText(mContext.getResources().getString(R.string.late_night));  //深夜
                }
            } else {
                // For user id -1 the exact range is shown, e.g. "08:15-09:02".
                holder.timeText.setText(startTime + "-" + endTime);
            }
            // 显示是小自行车还是手机
            String esn = segment.getEsn();
            // Calling equals on the literal means a null esn gets the bicycle icon rather than
            // throwing.
            if ("gps".equals(esn)) {
                holder.timeImage.setImageResource(R.drawable.ranking_phone);//小手机
            } else {
                holder.timeImage.setImageResource(R.drawable.ranking_bicycle);//小自行车
            }
            return convertView;
        }

        class SegmentViewHolder {
            TextView kmText;
            TextView kcalText;
            TextView speedText;
            TextView timeText;
            ImageView timeImage;
            ImageView abnormalImage;
            View background;
        }
    }

}
