/*
 * Binds Activity items to list rows, reusing each row's subviews through a holder kept as the view
 * tag. Each row shows name, cover picture and an optional divider, then a label pair and values
 * chosen by activity type, and a status text that is either a countdown or a lookup in a status
 * map parsed from a JSON string resource.
 */
package com.valrario.bike.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.transport.http.model.request.home.ActType;
import com.valrario.bike.transport.http.model.response.home.Activity;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

import java.util.HashMap;

public class ActivityListAdapter extends BaseListPicAdapter<Activity> {

    /**
     * Maps a status code, written as a decimal string key, to display text; parsed once per
     * adapter instance.
     */
    private HashMap<String, String> mStatus = JsonUtils.fromJson(mContext.getResources().getString(R.string.activity_status), new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
    });

    public ActivityListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityViewHolder holder = null;
        // A null convertView means a new row is inflated and its subviews are looked up once; a
        // recycled row reuses the holder from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_list_item_layout, parent, false);
            holder = new ActivityViewHolder();
            holder.divideLine = convertView.findViewById(R.id.divide_line);
            holder.coverPic = (ImageView) convertView.findViewById(R.id.coverpic_imageview);
            holder.name = (TextView) convertView.findViewById(R.id.name_textview);
            holder.targetPlace = (TextView) convertView.findViewById(R.id.target_place_textview);
            holder.keyType = (TextView) convertView.findViewById(R.id.key_type_textview);
            holder.prize = (TextView) convertView.findViewById(R.id.prize_prise_textview);
            holder.keyType2 = (TextView) convertView.findViewById(R.id.key_type2_textview);
            holder.status = (TextView) convertView.findViewById(R.id.status_textview);
            convertView.setTag(holder);
        } else {
            holder = (ActivityViewHolder) convertView.getTag();
        }

        Activity data = mData.get(position);
        holder.name.setText(data.getActivityName());
        // The image address is the cover path, a '!' and the configured suffix, e.g. cover "a.jpg"
        // with suffix "s" gives "a.jpg!s".
        setChatPhoto(data.getCoverPic() + "!" + AppConfig.getPicSuffix(), holder.coverPic);
        if (data.isShowDivide()) {
            holder.divideLine.setVisibility(View.VISIBLE);
        } else {
            holder.divideLine.setVisibility(View.GONE);
        }

        // Sport activities show a target distance in km and a prize; every other type shows an
        // address and a price prefixed with the yuan sign.
        if (data.getActType().equals(ActType.SPORT.getType())) {
            holder.keyType.setText(mContext.getResources().getString(R.string.target));
            holder.keyType2.setText(mContext.getResources().getString(R.string.prize));

            holder.targetPlace.setText(data.getTarget() + "km");
            holder.prize.setText(data.getPrize());
        } else {
            holder.keyType.setText(mContext.getResources().getString(R.string.place));
            holder.keyType2.setText(mContext.getResources().getString(R.string.price));

            holder.targetPlace.setText(data.getAddress());
            holder.prize.setText("￥" + data.getPrice());
        }
        // Status 0 shows the countdown text; any other status, e.g. 2, is looked up under the key
        // "2".
        if (data.getActivityStatus() == 0) {
            holder.status.setText(data.getCountdown());
        } else {
            holder.status.setText(mStatus.get(data.getActivityStatus() + ""));
        }
        return convertView;
    }


    /**
     * Caches a row's subviews so recycled rows skip findViewById.
     */
    class ActivityViewHolder {
        View divideLine;
        ImageView coverPic;
        TextView name;
        TextView targetPlace;
        TextView keyType;
        TextView prize;
        TextView keyType2;
        TextView status;
    }
}
