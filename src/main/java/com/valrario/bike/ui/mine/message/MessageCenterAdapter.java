/*
 * Binds each MessageCenterBean to a list row showing its content, a formatted creation time and an
 * avatar, reusing inflated rows through a ViewHolder stored in the row's tag so the child views
 * are looked up only once per row view.
 */
package com.valrario.bike.ui.mine.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.transport.http.model.response.bike.device.MessageCenterBean;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

/**
 * 消息中心Adapter
 */
public class MessageCenterAdapter extends BaseListPicAdapter<MessageCenterBean> {

	/** 消息种类区间 */
	private int mFrom;

	public MessageCenterAdapter(Context context) {
		super(context);
	}

	public MessageCenterAdapter(Context context, int from) {
		super(context);
		mFrom = from;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageCenterBean bean = mData.get(position);
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available; the row is inflated against the
		// parent for layout params but not attached, since the list attaches it itself.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_center_item, parent, false);
			viewHolder.headImageView = (ImageView) convertView.findViewById(R.id.head_imageview);
			viewHolder.desTextView = (TextView) convertView.findViewById(R.id.des_textview);
			viewHolder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitle_textview);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row still shows an earlier item, so every view below is rewritten for
			// this position.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.desTextView.setText(bean.getContent());
		// The createTime string is first parsed to epoch milliseconds, then formatted for display.
		viewHolder.subtitleTextView.setText(DateUtils.formatTimestamp(mContext, DateUtils.parseDateTimeToMillis(bean.getCreateTime())));
		// A null or empty photo falls back to the app icon; both branches set an image, so a
		// recycled row never keeps a previous item's avatar.
		if (bean.getPhoto() == null || bean.getPhoto().length() == 0) {
			viewHolder.headImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon));
		} else {
			setHeader(buildPhotoUrl(bean.getPhoto(), R.dimen.head_size_msg_center), viewHolder.headImageView, null, null);
		}
		return convertView;
	}

	/**
	 * Holds the three child views of one row, found once at inflation.
	 */
	class ViewHolder {
		ImageView headImageView;
		TextView desTextView;
		TextView subtitleTextView;
	}

}
