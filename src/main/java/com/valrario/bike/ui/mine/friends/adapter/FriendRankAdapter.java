/*
 * List adapter for the friends ranking: each row shows rank number, avatar, nickname, distance, a
 * device-type icon and a progress bar measured against a distance limit. The limit is the value
 * from setRankLimit, or the default_rank_limit resource while that is 0. The rank number and the
 * bar's drawable both depend on the item's place in mData, with the first three places drawn
 * differently from the rest.
 */
package com.valrario.bike.ui.mine.friends.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

public class FriendRankAdapter extends BaseListPicAdapter<FriendBean> {

    /**
     * Loaded once in the constructor and used whenever mRankLimit is 0.
     */
    private int mDefaultLimit;
    /**
     * Starts at 0, which makes every limit check fall back to mDefaultLimit, so rows drawn before
     * setRankLimit use the default.
     */
    private int mRankLimit;

    public FriendRankAdapter(Context context) {
        super(context);
        mDefaultLimit = context.getResources().getInteger(R.integer.default_rank_limit);
    }

    public void setRankLimit(int rankLimit) {
        this.mRankLimit = rankLimit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FriendBean itemData = mData.get(position);

        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.friend_rank_item, parent, false);
            holder.rank = (TextView) convertView.findViewById(R.id.tvRank);
            holder.head = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.nickName = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.distance = (TextView) convertView.findViewById(R.id.tvDistance);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.indicate_pb);
            holder.deviceType = (ImageView) convertView.findViewById(R.id.device_type_imageview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The photo is turned into a URL sized by the head_size_rank dimension before loading.
        setHeader(buildPhotoUrl(itemData.getPhoto(), R.dimen.head_size_rank), holder.head, String.valueOf(itemData.getUserId()), itemData.getNickname());
        // Max is set on every bind, so a recycled row picks up the current limit.
        holder.progress.setMax(mRankLimit != 0 ? mRankLimit : mDefaultLimit);
        holder.nickName.setText(itemData.getNickname());
        // indexOf finds the first element equal to itemData, which gives position + 1 when all
        // items are distinct.
        holder.rank.setText(String.valueOf(mData.indexOf(itemData) + 1));
        holder.distance.setText(String.format(mContext.getResources().getString(R.string.rank_distance), itemData.getDistance()));
        setProgressBarColor(mData.indexOf(itemData) + 1, holder.progress, itemData.getDistance());
        // The float distance is truncated for the bar, e.g. 42.9 shows as 42, and a value above
        // the max draws a full bar.
        holder.progress.setProgress((int) itemData.getDistance());
        // Only the value 1 picks the bicycle icon; any other value shows the phone icon.
        if(itemData.getHas700Device() == 1) {
            holder.deviceType.setImageResource(R.drawable.ranking_bicycle);
        }else {
            holder.deviceType.setImageResource(R.drawable.ranking_phone);
        }
        return convertView;
    }

    /**
     * Picks one of four drawables from two tests: rank 3 or better, and distance at or above the
     * limit. With limit 50, rank 2 at 60 gets probar_le3_gt50_drawable, and rank 5 at 30 gets
     * probar_gt3_le50_drawable.
     */
    private void setProgressBarColor(int index, ProgressBar progressBar, float distance) {
        if (index <= 3) {
            if (distance >= (mRankLimit != 0 ? mRankLimit : mDefaultLimit))
                progressBar.setProgressDrawable(mContext.getResources()
                        .getDrawable(R.drawable.probar_le3_gt50_drawable));
            else
                progressBar.setProgressDrawable(mContext.getResources()
                        .getDrawable(R.drawable.probar_le3_le50_drawable));
        } else {
            if (distance >= (mRankLimit != 0 ? mRankLimit : mDefaultLimit))
                progressBar.setProgressDrawable(mContext.getResources()
                        .getDrawable(R.drawable.probar_gt3_gt50_drawable));
            else
                progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.probar_gt3_le50_drawable));
        }
    }

    class ViewHolder {
        ImageView head, deviceType;
        TextView nickName, rank, distance;
        ProgressBar progress;
    }

}
