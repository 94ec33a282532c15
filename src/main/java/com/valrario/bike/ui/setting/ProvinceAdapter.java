/*
 * Adapter that turns a list of Province items into area_item rows, each showing the province's
 * name. getView inflates a row only when no recycled view is passed in and stores a holder in the
 * row's tag. Later calls fetch that holder to set the text, which avoids repeated view lookups.
 */
package com.valrario.bike.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrario.bike.R;
import com.valrario.bike.transport.http.model.response.setting.Province;
import com.valrario.bike.ui.base.adapter.DefaultAdapter;

public class ProvinceAdapter extends DefaultAdapter<Province> {

	public ProvinceAdapter(Context context) {
		super(context);
	}

	/**
	 * Kept in the row's tag so that recycled rows reuse the TextView reference.
	 */
	class ProvinceViewHolder {
		TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Province province = mData.get(position);

		ProvinceViewHolder provinceViewHolder = null;

		if (convertView == null) {
			provinceViewHolder = new ProvinceViewHolder();

			convertView = mInflater.inflate(R.layout.area_item, parent, false);

			provinceViewHolder.nameView = (TextView) convertView
					.findViewById(R.id.area_name_textview);

			convertView.setTag(provinceViewHolder);
		} else {
			// A recycled row still holds the holder attached when it was first inflated.
			provinceViewHolder = (ProvinceViewHolder) convertView.getTag();
		}

		provinceViewHolder.nameView.setText(province.getName());

		return convertView;
	}
}
