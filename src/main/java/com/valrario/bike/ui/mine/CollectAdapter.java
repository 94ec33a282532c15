/*
 * Renders each Favorite as a list row with its title, a "#"-prefixed tag line and a cover image.
 * Rows are recycled through a ViewHolder kept in the view's tag. The cover image is requested with
 * the app's image-style suffix, and the row divider is always hidden.
 */
package com.valrario.bike.ui.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.application.AppConfig;
import com.valrario.bike.transport.http.model.request.home.BusinessType;
import com.valrario.bike.transport.http.model.response.mine.Favorite;
import com.valrario.bike.ui.base.adapter.BaseListPicAdapter;

public class CollectAdapter extends BaseListPicAdapter<Favorite> {

	public CollectAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mData is the list held by the base adapter. It is indexed directly, so the position must
		// be in range.
		Favorite item = mData.get(position);
		ViewHolder holder;
		// A row is inflated only when there is no recycled view. Recycled views reuse their cached
		// holder and skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.recommend_item_layout, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.recommend_imageview);
			holder.titleView = (TextView) convertView.findViewById(R.id.recommend_title_textview);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.recommend_subtitle_textview);
			holder.dividerView = convertView.findViewById(R.id.divide_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleView.setText(item.getTitle());
		// getItem may be null here; such rows are treated as non-activity items. Activity items
		// show a fixed localized tag; other items show the server's tag name.
		if (BusinessType.ACTIVITY.getDesc().equals(item.getItem())) {
			holder.subtitleView.setText("#" + mContext.getResources().getString(R.string.activity));
		} else {
			holder.subtitleView.setText("#" + item.getItemTagName());
		}

		// The image address is the cover URL plus "!" plus the style. For example, cover "p.jpg"
		// and style "s1" give "p.jpg!s1".
		setChatPhoto(item.getCoverPic() + "!" + AppConfig.imageStyle(), holder.imageView);
		// Hidden on every bind, including recycled rows.
		holder.dividerView.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Caches the row's child views so that binding a recycled row needs no lookups.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView subtitleView;
		View dividerView;
	}
}
