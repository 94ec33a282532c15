/*
 * Binds Recommend items to a list with two row kinds picked by each item's type value: 0 for a
 * recommendation row with picture, title, tag and divider, and 1 for a plain centered TextView
 * showing a date. getViewTypeCount and getItemViewType make the list recycle rows only within the
 * same kind, so each branch of getView can cast a recycled row's tag to the holder of its kind.
 */
package com.valrario.bike.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.transport.http.model.response.home.Recommend;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

public class HomeDataAdapter extends BaseListPicAdapter<Recommend> {


    public HomeDataAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, here 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type value serves directly as the view type, so it has to be 0 or 1.
        return mData.get(position).getType().getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder recommendViewHolder = null;
        TextViewHolder textViewHolder = null;
        Recommend data = mData.get(position);
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = mInflater.inflate(R.layout.recommend_item_layout, parent, false);
                    recommendViewHolder = new RecommendViewHolder();
                    recommendViewHolder.coverImage = (ImageView) convertView.findViewById(R.id.recommend_imageview);
                    recommendViewHolder.title = (TextView) convertView.findViewById(R.id.recommend_title_textview);
                    recommendViewHolder.subtitle = (TextView) convertView.findViewById(R.id.recommend_subtitle_textview);
                    recommendViewHolder.divideLine = convertView.findViewById(R.id.divide_line);
                    convertView.setTag(recommendViewHolder);
                    break;
                case 1:
                    // The date row is built in code rather than inflated; its size, text and style
                    // are set during binding below.
                    convertView = new TextView(mContext);
                    ((TextView) convertView).setBackgroundColor(Color.WHITE);
                    textViewHolder = new TextViewHolder();
                    textViewHolder.textView = (TextView) convertView;
                    convertView.setTag(textViewHolder);
                    break;
            }

        } else {
            switch (type) {
                case 0:
                    // Recycled rows come only from the same view type, so the tag holds the holder
                    // made in the matching branch above.
                    recommendViewHolder = (RecommendViewHolder) convertView.getTag();
                    break;
                case 1:
                    textViewHolder = (TextViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                recommendViewHolder.title.setText(data.getTitle());
                // The subtitle is the tag name with a leading '#'; the picture address is the pic
                // path, a '!' and the configured suffix.
                recommendViewHolder.subtitle.setText("#" + data.getTagName());
                setChatPhoto(data.getPic() + "!" + AppConfig.getPicSuffix(), recommendViewHolder.coverImage);
                if (data.isShowDivide()) {
                    recommendViewHolder.divideLine.setVisibility(View.VISIBLE);
                } else {
                    recommendViewHolder.divideLine.setVisibility(View.GONE);
                }
                break;
            case 1:


                // Full width and a fixed height from a dimension resource; AbsListView params are
                // used because the row sits inside a list.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.date_divide_height));
                textViewHolder.textView.setGravity(Gravity.CENTER);
                textViewHolder.textView.setLayoutParams(layoutParams);
                textViewHolder.textView.setText(data.getDate());
                // Opaque gray text, sized in raw pixels because getDimensionPixelSize already
                // returns pixels.
                textViewHolder.textView.setTextColor(Color.argb(255, 146, 152, 157));
                textViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.dialog_button_size));
                break;
        }


        return convertView;
    }


    class RecommendViewHolder {
        ImageView coverImage;
        TextView title;
        TextView subtitle;
        View divideLine;
    }

    /**
     * The date row is itself the TextView, so this holder keeps just that view.
     */
    class TextViewHolder {
        TextView textView;
    }


}
