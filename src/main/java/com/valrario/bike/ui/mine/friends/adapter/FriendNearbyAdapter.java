/*
 * List adapter for nearby friends: each row shows a FriendBean's avatar, nickname, signature and
 * distance, reusing row views through a holder kept in the view tag.
 */
package com.valrario.bike.ui.mine.friends.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.response.mine.friends.FriendBean;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

public class FriendNearbyAdapter extends BaseListPicAdapter<FriendBean> {

	public FriendNearbyAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reads from the base adapter's mData, so position must be within its size.
		FriendBean itemData = mData.get(position);

		ViewHolder holder;
		// findViewById runs only when a row is first inflated; recycled rows get their holder back
		// from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.friend_nearby_item, parent, false);
			holder.head = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.nickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.signature = (TextView) convertView.findViewById(R.id.tvSignature);
			holder.distance = (TextView) convertView.findViewById(R.id.tvDistance);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The raw photo value goes to setHeader, unlike FriendRankAdapter, which first passes it
		// through buildPhotoUrl.
		setHeader(itemData.getPhoto(), holder.head, String.valueOf(itemData.getUserId()), itemData.getNickname());
		holder.nickName.setText(itemData.getNickname());
		holder.signature.setText(itemData.getSignature());
		// The distance resource is a format string whose placeholder the friend's distance fills.
		holder.distance.setText(String.format(mContext.getResources().getString(R.string.distance), itemData.getDistance()));
        holder.subtitle.setText(String.format(mContext.getResources().getString(R.string.time), itemData.getDistance()));
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView nickName, signature, distance, subtitle;
	}
}
